package org.renvivel.gasgano;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * A list of files describing the current selection of files.
 */

public class FileListModel extends AbstractListModel {

    /**
     * The list of all files in the model.
     */
    private Vector files;

    /**
     * The title displayed when the file list is empty. For example 'No files
     * in directory'
     */
    private String emptyTitle = "No files under this catagory";

    /**
     * The label/title of this list.
     */
    private String label = "Files";

    /**
     * A null enumeration yields an empty model. Every element must be a DFSFile, or the cast
     * fails.
     */
    public FileListModel(Enumeration list) {
        files = new Vector();

        DFSFile tmp = null;
        while (null != list && list.hasMoreElements()) {
            tmp = (DFSFile) list.nextElement();
            files.addElement(tmp);
        }
    }

    public FileListModel(Vector list,
                         String theLabel,
                         String theEmptyTitle) {
        // The given vector is kept, not copied; a null vector behaves as an empty list.
        files = list;
        if (null != theEmptyTitle) emptyTitle = theEmptyTitle;
        if (null != theLabel) label = theLabel;
    }

    /**
     * Get the label of this list.
     */
    public String getLabel() { return label; }

    /**
     * The size is the number of elements in the list UNLESS the list is
     * empty. If the list is empty the return value is 1. That is because we
     * use the ListModel entry "0" to display a message telling the user that
     * there are no files.
     */
    public int getSize() {
        // With 0 files, 1 is returned, so the list shows a single row holding emptyTitle.
        int retVal = 1;
        if  (null != files && 0 != files.size()) {
            retVal = files.size();
        }
        return retVal;
    }

    /**
     * True if there is no files yet.
     */
    public boolean isEmpty() {
        boolean retVal = true;
        if  (null != files && 0 != files.size()) {
            retVal = false;
        }
        return retVal;
    }

    /**
     * Empty the list of all elements.
     */
    public void emptyList() {
        int removed = 0;
        if (!isEmpty()) {
            removed = files.size();
            // The vector is dropped rather than cleared, so a vector passed to the constructor is
            // left untouched. Afterwards the model reports empty.
            files = null;
        }
        // Fired only when files were removed; the interval is inclusive.
        if (removed > 0) fireIntervalRemoved(this, 0, removed - 1);
    }

    /**
     * The message to display if there are no elements in this list. For example
     * 'No raw files in directory'
     */
    public String getEmptyMessage() {
        return emptyTitle;
    }

    /**
     * Return the element at index.
     */
    public Object getElementAt(int index) {
        Object retVal = null;
        if  (null != files && 0 != files.size()) {
            retVal = files.elementAt(index);
        } else {
            // When empty, every index returns the empty message, matching the single row reported
            // by getSize.
            retVal = emptyTitle;
        }
        return retVal;
    }

}       // END: class FileListModel
