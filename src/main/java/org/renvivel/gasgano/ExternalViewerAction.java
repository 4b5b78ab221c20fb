/*
 * Swing action that forwards each trigger to the display's tree control panel, which opens the
 * external viewer.
 */
package org.renvivel.gasgano;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ExternalViewerAction extends AbstractAction {

  /** Reference to the GasganoDisplay object. */
  private final GasganoDisplay gd;

  ExternalViewerAction(GasganoDisplay gd, String c) {
    super(c);
    this.gd = gd;
  }
  
  public void actionPerformed(ActionEvent e) {
    // Goes through the display's treeControlPanel field, so that field must be set before the
    // action fires.
    gd.treeControlPanel.callExternalViewer();
  }
}
