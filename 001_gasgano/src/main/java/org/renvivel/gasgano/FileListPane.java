package org.renvivel.gasgano;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A list of tabbed lists, one list for each possible catagory. The FileListPane
 * is a ListSelectionListener and will report selection changes up. It makes
 * sure only one of the tabbed panes has a selection exists by clearing the
 * selection in all tabbed panes except the one a selection is made in.
 *
 * @see FileListModel
 */
public class FileListPane extends JTabbedPane
  implements ListSelectionListener {

  //--
  private static class MyCellRenderer extends JTextField
    implements ListCellRenderer{

    /**
     * The owning pane; the renderer reads its fileLists and chosenFew.
     */
    private FileListPane pane;
    Font font;
    Color backColor;

    public MyCellRenderer(FileListPane fp, Color back) {
      pane = fp;
      pane = fp;

      this.setBorder(new EmptyBorder(0,0,0,0));

      backColor = back;
    }

    /*
     * Called each time a row is returned in the list.
     */
    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {

      String txt = value.toString();
      font = this.getFont();
      // Reset to plain on every call, because the same component is reused for every row.
      setFont(new Font(font.getName(), Font.PLAIN, font.getSize()));

      this.setBackground(Color.white);

      // Check if the value is in the list of active objects. Use same index
      // as the list this rule will be applied to.
      int idx = pane.fileLists.indexOf(list);

      // Rows present in the active set for this list are shown in bold.
      if (pane.chosenFew[idx].contains(value)) {
        setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
      }

      if (isSelected) {
        this.setBackground(backColor);
      }
      this.setText(txt);
      return this;
    }
  }
  //-- End inner class
  //==================================================

    /**
     * A vector of ListSelectionListeners to be notified of selection changes.
     */
    private Vector selectionListeners;

    /**
     * Vector containing a reference to each FileList, one list per each
     * possible catagory of files (e.g. RAW, CALIB and REDUCED).
     */
    private Vector fileLists;

    /**
     * Flag indictating that the selection event is the result of toggling
     * the selection state of one of the JLists.
     */
    private boolean clearSelection;

    /**
     * One vector of active elements per list, by tab position; four slots are allocated.
     */
    private Vector[] chosenFew;


    /**
     * Constructs empty file list.
     */
    public FileListPane() {
        super();
        clearSelection = false;
        selectionListeners = new Vector();
        fileLists = new Vector();

        // Start with empty vectors, so nothing is bold until setActiveElements is called.
        chosenFew = new Vector[4];
        for (int i = 0; i < 4; i++) {
          chosenFew[i] = new Vector();
        }
    }

    /**
     * Add a tabbed list for a catagory of files.
     */
    public void addList(FileListModel flm) {
        JList fileList = new JList(flm);
        fileList.addListSelectionListener(this);

        // Make active objects bold
        Color theColor = fileList.getSelectionBackground();
        // The selection background is captured here and reused by the renderer for selected rows.
        fileList.setCellRenderer(new MyCellRenderer(this, theColor));

        // The list and its tab are added together, so a list's index in fileLists equals its tab
        // index, as long as no other tabs are added.
        fileLists.addElement(fileList);
        add(new JScrollPane(fileList), flm.getLabel());
    }

    /**
     * Remove this listmodel.
     */
    public void removeList(FileListModel flm) {
        JList aList = null;
        // Find the list with this model
        for (int i=fileLists.size()-1; i >= 0; i--) {
          aList = (JList)fileLists.elementAt(i);
          if (aList.getModel() == flm) {
            fileLists.removeElementAt(i);
            removeTabAt(i);
          }
        }
    }

    /**
     * Empty all lists.
     */
    public void emptyLists() {
        for (Enumeration e = fileLists.elements(); e.hasMoreElements(); ) {
            ((FileListModel)((JList)e.nextElement()).getModel()).emptyList();
        }
    }

    /**
     * Get the list model associated with the specified tabbed pane.
     */
    public FileListModel getListModel(int whichList) {
        JList aList = (JList)fileLists.elementAt(whichList);
        return (FileListModel)aList.getModel();
    }


    /**
     * Set the list model of the JList at this tab index.
     */
    public void setListModel(FileListModel model, int tabNo) {
      JList tmpList = (JList)fileLists.elementAt(tabNo);
      tmpList.setModel(model);
    }

    /**
     * Get the list of all JLists.
     */
    public Vector getLists(){
      return fileLists;
    }

    public void valueChanged(ListSelectionEvent lse) {
        Object list = lse.getSource();
        JList aList = null;
        FileListModel flm = null;
        boolean notifylisteners = false;

        // Clearing another list's selection fires this method again synchronously. The flag makes
        // those nested calls return immediately.
        if (clearSelection) return;

        // One of the JLists changed the selection state. Two things needs
        // to happen. One, any previous selection state in other tab panes has to be cleared.
        for (Enumeration e = fileLists.elements();
             e.hasMoreElements();) {
          aList = (JList)e.nextElement();
          if (list == aList) {
            // A selection in a list that only shows its empty-message row is not broadcast.
            notifylisteners = !((FileListModel)aList.getModel()).isEmpty();
          } else {
            // Every list other than the source is cleared, so at most one tab holds a selection.
            clearSelection = true;          // Don't respond to our own clearing
            aList.clearSelection();
          }
        }
        // Reset after the loop so the next user-driven change is handled.
        clearSelection = false;             // Back to normal even for us here
        if (notifylisteners) {

          // Two - broadcast the change
          for (Enumeration ee = selectionListeners.elements();
               ee.hasMoreElements();) {
            ((ListSelectionListener)ee.nextElement()).valueChanged(lse);
          }
        }
    }

    public void addListSelectionListener(ListSelectionListener lsl) {
        // Adding the same listener twice registers it once, so it is notified once per change.
        if (!selectionListeners.contains(lsl)) {
            selectionListeners.addElement(lsl);
        }
    }

    public void removeListSelectionListener(ListSelectionListener lsl) {
        selectionListeners.removeElement(lsl);
    }

    /**
     * Set the current active elements (i.e. elements that can be changed to
     * another state with the current toolset).
     */
    public void setActiveElements(Vector theOnes[]) {
      // theOnes must have at least four entries. Each vector is stored by reference, not copied.
      for (int i = 0; i < 4; i++) {
        chosenFew[i] = theOnes[i];
      }
    }

}       // END: class FileListPane
