package org.renvivel.gasgano.properties;

import javax.swing.table.AbstractTableModel;

/**
 * The model for the GasProp table.
 */

abstract public class PropertyTableModel extends AbstractTableModel{
    
    /**
     * Inner debug flag
     */    
    private boolean debug;
    
    /**
     * Get debug flag status
     */    
    public boolean isDebug() {
        return debug;
    }

    /**
     * Set debug flag
     */    
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Get the column count for the PropertyTable.
     * 
     * @return the number of columns
     */        
    public int getColumnCount() {
        return 0;
    }

    /**
     * Get the row count for the PropertyTable.
     * 
     * @return the number of rows
     */        
    public int getRowCount() {
        return 0;
    }
    
    
    abstract public void removeRow(int r);
    
    abstract public void insertRow(int r);
    
    
    public Object getValueAt(int r, int c) {
        return null;
    }
    
    /**
     * Only forwards to AbstractTableModel, which notifies the registered listeners.
     */
    public void fireTableDataChanged() {
        super.fireTableDataChanged();
    }

}
