package org.renvivel.gasgano.gui;

import javax.swing.tree.TreeModel;

/**
 *  This interface defines the methods a tree model needs to implement
 *  to also provide table columns.
 */
public interface TreeTableModel extends TreeModel {
    int getColumnCount();
    String getColumnName(int column);
    Class getColumnClass(int column);
    Object getValueAt(Object node, int column);
    boolean isCellEditable(Object node, int column);
    void setValueAt(Object aValue, Object node, int column);
}
