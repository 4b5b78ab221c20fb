package org.renvivel.gasgano.properties;

import javax.swing.table.AbstractTableModel;

/**
 * A generic wrapper class of TableModel.
 * A PropertyTableModel extends an underlying 
 * TableModel implementation to provide denser 
 * methods for specific purposes. <p>
 * 
 * This class extends an implementation of AbstractTableModel.
 * Classes should extend this one instead of
 * AbstractTableModel if remove() and insert() methods can 
 * be implemented in terms of Swing Table events.
 * Boilerplate 
 * method implementations are provided to ease keeping the object model
 * consistent with the data representation in views. 
 */
public abstract class PropertyTableModel 
  extends AbstractTableModel {
  
  /**
   * Debug flag
   */
  private boolean debug;
  
  /**
   * Method removeRow removes a row
   * 
   * @param i 
   */
  public abstract void removeRow(int i);
  
  /**
   * Method insertRow
   * 
   * @param i 
   */
  public abstract void insertRow(int i);

  /**
   * Method isDebug
   * 
   * @return boolean 
   */
  public boolean isDebug() {
    return debug;
  }

  /**
   * Method setDebug
   * 
   * @param b 
   */
  public void setDebug(boolean b) {
    debug = b;
  }
  
  /**
   * Method fireTableDataChanged
   */
  public  void fireTableDataChanged() {
    // Subclasses call this after changing their data so that attached views reread every row and
    // column.
    super.fireTableDataChanged();
  }
  
  // -----------------------------------------------------------
  //
  //                   TABLE MODEL IMPLEMENTATION - START
  //
  // -----------------------------------------------------------

  /**
   * Default column count
   * 
   * @return int 
   */
  public int getColumnCount() {
    // With these defaults the table has zero columns and zero rows until a subclass overrides
    // them.
    return 0;
  }

  /**
   * Default row count
   * 
   * @return int 
   */
  public int getRowCount() {
    return 0;
  }

  /**
   * Default cell value
   * 
   * @param rowIndex
   * @param columnIndex
   * 
   * @return Object 
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    // Returns null for any index without a bounds check, so a subclass that reports rows must
    // override this.
    return null;
  }
  
  // -----------------------------------------------------------
  //
  //                   TABLE MODEL IMPLEMENTATION - END
  //
  // -----------------------------------------------------------
  
} // end public abstract class PropertyTableModel
