package org.renvivel.gasgano;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PopupMouseAdapter extends MouseAdapter {

  /** Reference to the GasganoDisplay object. */
  private final GasganoDisplay gd;

  PopupMouseAdapter(GasganoDisplay gd) {
    this.gd = gd;
  }

  /** Mouse activity. Open the popup menu when appropriate. */
  public void mousePressed(MouseEvent e){
    processEvent(e);
  }
  
  /** Mouse activity. Open the popup menu when appropriate. */
  public void mouseReleased(MouseEvent e){
    processEvent(e);
  }
  
  private void processEvent(MouseEvent e) {
    // Both press and release are checked because platforms differ in which event is the popup
    // trigger.
    if(e.isPopupTrigger()) {
      // The popup menu will be relative to the associated component.
      // Get the row index.
      // If this row is selected, then open the menu on this location
      int row = gd.fsTree.rowAtPoint(new Point(e.getX(), e.getY()));
      
      // rowAtPoint gives a negative row outside any row. The menu opens only over an already
      // selected row, so a right click never changes the selection.
      if((row >= 0)&&(gd.fsTree.isRowSelected(row)))
        gd.selectedFilesPopupMenu.show(e.getComponent(),e.getX(),e.getY());
    }
  }
}
