/*
 * Swing action, named by its constructor text, that runs the display's copy of selected files.
 */
package org.renvivel.gasgano;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CopySelectedFilesAltAction extends AbstractAction {

  /** Reference to the GasganoDisplay object. */
  private final GasganoDisplay gd;

  CopySelectedFilesAltAction(GasganoDisplay gd, String c) {
    super(c);
    this.gd = gd;
  }
  
  public void actionPerformed(ActionEvent e) {
    // This false argument is the only difference from CopySelectedFilesAction.
    gd.copySelectedFiles(false);
  }
}
