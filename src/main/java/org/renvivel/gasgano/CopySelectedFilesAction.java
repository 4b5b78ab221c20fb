/*
 * Swing action that, when triggered, asks the shared GasganoDisplay to copy the currently selected
 * files.
 */
package org.renvivel.gasgano;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CopySelectedFilesAction extends AbstractAction {

  /** Reference to the GasganoDisplay object. */
  private final GasganoDisplay gd;

  CopySelectedFilesAction(GasganoDisplay gd, String c) {
    super(c);
    this.gd = gd;
  }
  
  public void actionPerformed(ActionEvent e) {
    // Passes true, while CopySelectedFilesAltAction runs the same copy with false.
    gd.copySelectedFiles(true);
  }
}
