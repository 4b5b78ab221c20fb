// Stand-in for the outside org.renvivel.dfs library (not available): an editable combo box that remembers
// the texts entered in it, newest first.
package org.renvivel.dfs.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.MutableComboBoxModel;

public class RecallingComboBox extends JComboBox {
    private int max = Integer.MAX_VALUE;
    private boolean quiet = false;

    /** @param max the number of texts remembered */
    public RecallingComboBox(boolean editable, int max) {
        super(new DefaultComboBoxModel());
        setEditable(editable);
        this.max = max;
    }

    public RecallingComboBox(ComboBoxModel model) {
        super(model);
        setEditable(true);
    }

    /** The text being edited, or the selected entry when not editable; never null. */
    public String getText() {
        Object o = isEditable() ? getEditor().getItem() : getSelectedItem();
        return o == null ? "" : o.toString();
    }

    public void setText(String text) {
        if (isEditable()) getEditor().setItem(text);
        else setSelectedItem(text);
    }

    /**
     * Keeps the recorder the editor's last listener, so it hears Enter before the look and feel does;
     * it also hears the editor lose focus, when Swing takes typed text as the selected item.
     */
    public void configureEditor(ComboBoxEditor editor, Object item) {
        super.configureEditor(editor, item);
        editor.removeActionListener(recorder);
        editor.addActionListener(recorder);
        editor.getEditorComponent().removeFocusListener(recorder);
        editor.getEditorComponent().addFocusListener(recorder);
    }

    /**
     * Enter in the editor, or typed text left by moving the focus (as to a button beside it): the
     * text is stored and selected quietly; on Enter the combo box then fires once.
     */
    private final Recorder recorder = new Recorder();

    private class Recorder extends FocusAdapter implements ActionListener {
        public void focusLost(FocusEvent e) {
            actionPerformed(null);
        }

        public void actionPerformed(ActionEvent e) {
            String text = getText();
            if (text.length() == 0 || text.equals(getSelectedItem()) && getSelectedIndex() == 0) return;
            quiet = true;
            try {
                if (getModel() instanceof MutableComboBoxModel) {
                    MutableComboBoxModel m = (MutableComboBoxModel) getModel();
                    m.removeElement(text);
                    m.insertElementAt(text, 0);
                    while (m.getSize() > max) m.removeElementAt(max);
                }
                getModel().setSelectedItem(text);
            } finally {
                quiet = false;
            }
        }
    }

    protected void fireActionEvent() {
        if (!quiet) super.fireActionEvent();
    }
}
