// Stand-in for the outside org.renvivel.dfs library (not available): a list of unique entries, optionally
// kept sorted, that several combo boxes can show at once (see gui.SharedListComboBoxModel).
package org.renvivel.dfs.util;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SharedList {
    private final Vector items;
    private final Vector listeners = new Vector(); // weak, so a closed dialog's model can go
    private boolean sortList = false;

    public SharedList() { this(10); }

    public SharedList(int initialCapacity) { items = new Vector(initialCapacity); }

    public void setSortList(boolean sort) {
        sortList = sort;
        changed();
    }

    /** Adds the entry unless it is null or already there. */
    public void add(Object o) {
        if (o == null || items.contains(o)) return;
        items.add(o);
        changed();
    }

    public int size() { return items.size(); }

    public Object get(int i) { return items.get(i); }

    /** The listener is held weakly: the caller keeps it alive. */
    public void addChangeListener(ChangeListener l) { listeners.add(new WeakReference(l)); }

    private void changed() {
        if (sortList) {
            Collections.sort(items, new Comparator() {
                public int compare(Object a, Object b) { return a.toString().compareTo(b.toString()); }
            });
        }
        for (int i = listeners.size() - 1; i >= 0; i--) {
            ChangeListener l = (ChangeListener) ((WeakReference) listeners.get(i)).get();
            if (l == null) listeners.remove(i);
            else l.stateChanged(new ChangeEvent(this));
        }
    }
}
