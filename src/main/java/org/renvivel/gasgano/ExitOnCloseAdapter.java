/*
 * Window listener that ends the whole JVM when the user closes the window.
 */
package org.renvivel.gasgano;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitOnCloseAdapter extends WindowAdapter {

  /** Reference to the GasganoDisplay object. */
  private final GasganoDisplay gd;

  ExitOnCloseAdapter(GasganoDisplay gd) {
    this.gd = gd;
  }

  /** Exit. */
  public void windowClosing(WindowEvent e) {
    // Status 0 is returned on every close request.
    System.exit(0);
  }
}
