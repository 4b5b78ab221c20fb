/*
 * Swing action that hands the selected files to the display's command routine with fixed
 * arguments.
 */
package org.renvivel.gasgano;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectedFilesToCommandAction extends AbstractAction {

  /** Reference to the GasganoDisplay object. */
  private final GasganoDisplay gd;

  SelectedFilesToCommandAction(GasganoDisplay gd, String c) {
    super(c);
    this.gd = gd;
  }
  
  public void actionPerformed(ActionEvent e) {
    // The event is ignored, so every trigger passes the same null and the flags true, false,
    // false.
    gd.selectedFilesToCommand(null, true, false, false);
  }
}
