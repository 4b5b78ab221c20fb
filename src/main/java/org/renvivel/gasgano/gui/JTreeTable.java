package org.renvivel.gasgano.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A table whose rows are the visible rows of a tree. The column whose class is
 * TreeTableModel draws the tree; the other columns show the model's values of the node
 * in that row. The tree's selection model is the master of the selection: the table uses
 * its row selection, and a row selected in the table selects the tree path of that row.
 */
public class JTreeTable extends JTable {

    /** The tree drawn in the tree column. */
    protected JTree tree;

    private TreeTableModel treeTableModel;

    private ListToTreeSelectionModelWrapper selectionWrapper;

    private AbstractTableModel tableModel;

    private boolean refreshPending = false;

    public JTreeTable(TreeTableModel treeTableModel) {
        super();
        this.treeTableModel = treeTableModel;
        TreeTableCellRenderer renderer = new TreeTableCellRenderer(treeTableModel);
        tree = renderer;
        tableModel = new AbstractTableModel() {
            public int getRowCount() {
                return tree.getRowCount();
            }
            public int getColumnCount() {
                return JTreeTable.this.treeTableModel.getColumnCount();
            }
            public String getColumnName(int column) {
                return JTreeTable.this.treeTableModel.getColumnName(column);
            }
            public Class getColumnClass(int column) {
                return JTreeTable.this.treeTableModel.getColumnClass(column);
            }
            public Object getValueAt(int row, int column) {
                Object node = nodeForRow(row);
                return node == null ? null : JTreeTable.this.treeTableModel.getValueAt(node, column);
            }
            public boolean isCellEditable(int row, int column) {
                Object node = nodeForRow(row);
                return node != null && JTreeTable.this.treeTableModel.isCellEditable(node, column);
            }
            public void setValueAt(Object value, int row, int column) {
                Object node = nodeForRow(row);
                if (node != null) {
                    JTreeTable.this.treeTableModel.setValueAt(value, node, column);
                }
            }
        };
        super.setModel(tableModel);

        selectionWrapper = new ListToTreeSelectionModelWrapper();
        tree.setSelectionModel(selectionWrapper);
        setSelectionModel(selectionWrapper.getListSelectionModel());

        setDefaultRenderer(TreeTableModel.class, renderer);
        setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
        tree.setRowHeight(getRowHeight());

        // The tree has taken in a structure change only after all its listeners have run, so
        // the table follows later on the event thread.
        treeTableModel.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) { refreshLater(); }
            public void treeNodesInserted(TreeModelEvent e) { refreshLater(); }
            public void treeNodesRemoved(TreeModelEvent e) { refreshLater(); }
            public void treeStructureChanged(TreeModelEvent e) { refreshLater(); }
        });
    }

    public JTree getTree() {
        return tree;
    }

    /** The tree rows always have the height of the table rows. */
    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
        if (tree != null && tree.getRowHeight() != rowHeight) {
            tree.setRowHeight(rowHeight);
        }
    }

    private Object nodeForRow(int row) {
        TreePath path = tree.getPathForRow(row);
        return path == null ? null : path.getLastPathComponent();
    }

    /**
     * Tells the table that its rows have changed. Doing so clears the table selection,
     * which is not handed to the tree but set again from the tree's selection.
     */
    void refresh() {
        refreshPending = false;
        selectionWrapper.updating = true;
        try {
            tableModel.fireTableDataChanged();
        } finally {
            selectionWrapper.updating = false;
        }
        selectionWrapper.resetRowSelection();
    }

    private void refreshLater() {
        if (!refreshPending) {
            refreshPending = true;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    refresh();
                }
            });
        }
    }

    /**
     * The tree, drawn one row at a time as the renderer of the tree column. Expanding or
     * collapsing a node refreshes the table once the tree's own listeners have run.
     */
    class TreeTableCellRenderer extends JTree implements TableCellRenderer {

        private int visibleRow;

        TreeTableCellRenderer(TreeTableModel model) {
            super(model);
        }

        public void fireTreeExpanded(TreePath path) {
            super.fireTreeExpanded(path);
            refresh();
        }

        public void fireTreeCollapsed(TreePath path) {
            super.fireTreeCollapsed(path);
            refresh();
        }

        /** The tree is as tall as the table; paint() shifts it to the row being drawn. */
        public void setBounds(int x, int y, int w, int h) {
            super.setBounds(x, 0, w, JTreeTable.this.getHeight());
        }

        public void paint(Graphics g) {
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            visibleRow = row;
            return this;
        }
    }

    /**
     * Never edits: a mouse click in the tree column left of the node, where the tree draws
     * its handles, or a click as often as the tree's toggle count, expands or collapses the
     * node of that row.
     */
    class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {

        public Component getTableCellEditorComponent(JTable table, Object value,
                                                     boolean isSelected, int row, int column) {
            return tree;
        }

        public Object getCellEditorValue() {
            return null;
        }

        public boolean isCellEditable(EventObject e) {
            if (e instanceof MouseEvent) {
                MouseEvent me = (MouseEvent) e;
                int row = rowAtPoint(me.getPoint());
                int column = columnAtPoint(me.getPoint());
                Rectangle bounds = tree.getRowBounds(row);
                if (row >= 0 && column >= 0 && bounds != null
                    && !treeTableModel.isLeaf(nodeForRow(row))
                    && (me.getX() - getCellRect(row, column, true).x < bounds.x
                        || me.getClickCount() == tree.getToggleClickCount())) {
                    if (tree.isExpanded(row)) {
                        tree.collapseRow(row);
                    } else {
                        tree.expandRow(row);
                    }
                }
            }
            return false;
        }
    }

    /**
     * The tree's selection model. Its row selection is the table's selection model: a
     * change of the tree selection selects the rows of the selected paths, and a change of
     * the table's row selection selects the paths of the selected rows.
     */
    public class ListToTreeSelectionModelWrapper extends DefaultTreeSelectionModel
        implements ListSelectionListener {

        /** Set while one side is being updated from the other. */
        boolean updating = false;

        public ListToTreeSelectionModelWrapper() {
            listSelectionModel.addListSelectionListener(this);
        }

        ListSelectionModel getListSelectionModel() {
            return listSelectionModel;
        }

        /** The table follows the tree's selection mode. */
        public void setSelectionMode(int mode) {
            super.setSelectionMode(mode);
            listSelectionModel.setSelectionMode(
                mode == TreeSelectionModel.SINGLE_TREE_SELECTION ? ListSelectionModel.SINGLE_SELECTION
                : mode == TreeSelectionModel.CONTIGUOUS_TREE_SELECTION
                    ? ListSelectionModel.SINGLE_INTERVAL_SELECTION
                    : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }

        public void resetRowSelection() {
            if (!updating) {
                updating = true;
                try {
                    super.resetRowSelection();
                } finally {
                    updating = false;
                }
            }
        }

        public void valueChanged(ListSelectionEvent e) {
            if (updating) {
                return;
            }
            updating = true;
            try {
                List paths = new ArrayList();
                int min = listSelectionModel.getMinSelectionIndex();
                int max = listSelectionModel.getMaxSelectionIndex();
                for (int row = Math.max(min, 0); row <= max; row++) {
                    TreePath path = tree.getPathForRow(row);
                    if (path != null && listSelectionModel.isSelectedIndex(row)) {
                        paths.add(path);
                    }
                }
                setSelectionPaths((TreePath[]) paths.toArray(new TreePath[paths.size()]));
            } finally {
                updating = false;
            }
        }
    }
}
