/*
 * Swing action that asks the shared GasganoDisplay to tar the currently selected files.
 */
package org.renvivel.gasgano;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class TarFilesAction extends AbstractAction {

  /** Reference to the GasganoDisplay object. */
  private final GasganoDisplay gd;

  TarFilesAction(GasganoDisplay gd, String c) {
    super(c);
    this.gd = gd;
  }
  
  public void actionPerformed(ActionEvent e) {
    // The display decides which files are selected, and this action holds no selection of its own.
    gd.tarSelectedFiles();
  }
}
