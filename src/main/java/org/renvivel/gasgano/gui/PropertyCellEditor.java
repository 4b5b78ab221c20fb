package org.renvivel.gasgano.gui;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Edits the String cells of the property tables in a text field. Stopping or cancelling
 * when no cell is being edited tells nobody and changes nothing.
 */
public class PropertyCellEditor extends DefaultCellEditor {

    public PropertyCellEditor() {
        super(new JTextField());
    }
}
