package org.renvivel.gasgano.datamodel.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Draws the header cells through the renderer it wraps. That renderer is one component
 * shared by all cells, so the colours are set on every cell.
 */
public class FitsKeywordDisplayRenderer implements TableCellRenderer {

    private TableCellRenderer renderer;

    public FitsKeywordDisplayRenderer(TableCellRenderer renderer) {
        this.renderer = renderer;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        Component c = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                                                             row, column);
        c.setForeground(isSelected ? table.getSelectionForeground() : Color.black);
        c.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return c;
    }
}
