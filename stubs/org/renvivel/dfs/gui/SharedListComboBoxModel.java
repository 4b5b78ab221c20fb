// Stand-in for the outside org.renvivel.dfs library (not available): a combo box model showing a SharedList
// as it is now.
package org.renvivel.dfs.gui;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import org.renvivel.dfs.util.SharedList;

public class SharedListComboBoxModel extends AbstractListModel implements ComboBoxModel, ChangeListener {
    private final SharedList list;
    private Object selected;

    public SharedListComboBoxModel(SharedList list) {
        this.list = list;
        list.addChangeListener(this);
    }

    public int getSize() { return list.size(); }

    public Object getElementAt(int i) { return list.get(i); }

    public Object getSelectedItem() { return selected; }

    public void setSelectedItem(Object o) {
        selected = o;
        fireContentsChanged(this, -1, -1);
    }

    public void stateChanged(ChangeEvent e) { fireContentsChanged(this, 0, Math.max(0, getSize() - 1)); }
}
