package org.renvivel.gasgano.gui;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Base of the tree table models: keeps the tree model listeners and tells them of
 * structure changes. Only the tree column is editable, so that the table hands the
 * clicks in it on to the tree; values are never set.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel {

    private EventListenerList listenerList = new EventListenerList();

    public void addTreeModelListener(TreeModelListener l) {
        listenerList.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listenerList.remove(TreeModelListener.class, l);
    }

    public boolean isCellEditable(Object node, int column) {
        return getColumnClass(column) == TreeTableModel.class;
    }

    public void setValueAt(Object aValue, Object node, int column) {
    }

    /**
     * Tells the listeners, last added first, that the tree below the given path has changed.
     */
    protected void fireTreeStructureChanged(Object source, Object[] path,
                                            int[] childIndices, Object[] children) {
        Object[] listeners = listenerList.getListenerList();
        TreeModelEvent e = new TreeModelEvent(source, path, childIndices, children);
        for (int i = listeners.length - 1; i > 0; i -= 2) {
            ((TreeModelListener) listeners[i]).treeStructureChanged(e);
        }
    }
}
