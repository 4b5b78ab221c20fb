package org.renvivel.gasgano.gui;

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

/*
 * A tabbed pane holding one file list per tab.
 */

public class FileListPane extends JTabbedPane implements ListSelectionListener
{

  /**
   * How a cell will look depends on which list it's from. Entries that are
   * in the list's chosen few are shown in bold.
   */
  private class MyCellRenderer extends JTextField implements ListCellRenderer
  {

    Font   font;
    Color  backColor;

    public MyCellRenderer (Color back)
    {
      super ();
      font = null;
      backColor = null;
      setBorder (new EmptyBorder (0, 0, 0, 0));
      backColor = back;
    }

    public Component getListCellRendererComponent (JList   list,
                                                   Object  value,
                                                   int     index,
                                                   boolean isSelected,
                                                   boolean cellHasFocus)
    {

      String s = value.toString ();

      // The font is re-read on every call and reset to plain first, because this one component
      // draws every cell.
      font = getFont (); 

      // set a base for the font
      setFont (new Font (font.getName (), Font.PLAIN, font.getSize ()));

      // base is white
      setBackground (Color.white);


      // if you're marked as a member of a chosen few, set your font to bold
      if (chosenFew[fileLists.indexOf (list)].contains (value))
        {
          // change the font attributes to bold
          setFont (new Font (font.getName (), Font.BOLD, font.getSize ()));
        }


 
      // Only the selected row gets the selection colour captured when the renderer was built. All
      // other rows stay white.
      if (isSelected)
        {
          setBackground (backColor);
        }
 
      // String of self
      setText (s);

      return this;
    }
 }

  private Vector selectionListeners = null;
  private Vector fileLists = null;
  private boolean clearSelection = false;
  private Vector[] chosenFew = null;


  public FileListPane ()
  {
    super ();
    selectionListeners = new Vector ();
    fileLists = new Vector ();
    // One vector per list, indexed by the list's position in fileLists. The renderer therefore
    // handles at most four lists.
    chosenFew = new Vector[4];

    for (int i = 0; i < 4; i++)
      {
        chosenFew[i] = new Vector ();
      }

  }

  /**
   * Adds a file list to the group of file lists
   */
  public void   addList (FileListModel m)
  {
    // The list's position in fileLists picks its chosenFew vector. The tab title comes from the
    // model's label.
    JList newList = new JList (m);
    newList.addListSelectionListener (this);
    newList.setCellRenderer (new MyCellRenderer (newList.getSelectionBackground ()));
    fileLists.addElement (newList);
    this.add (new JScrollPane (newList), m.getLabel ());
  }


  /**
   * Remove a file list
   *
   * @param m The model for the list
   */
  public void removeList (FileListModel m)
  {
    // Walks backwards so removals don't shift entries still to be checked. Assumes tab i holds
    // list i.
    for (int i = fileLists.size ()-1; i >= 0; i--)
      {
        if (((JList)fileLists.elementAt (i)).getModel () == m)
          {
            fileLists.removeElementAt (i);
            removeTabAt (i);
          }
      }
  }
  
  /**
   * Removes the file list contents.
   */
  public void emptyLists ()
  {
    JList jl;
    
    for (Enumeration e = fileLists.elements (); e.hasMoreElements (); )
      {
        jl = (JList)e.nextElement ();
        ((FileListModel)jl.getModel ()).emptyList ();
      }

  }

  public FileListModel getListModel (int listIndex)
  {
    JList jl = (JList)fileLists.elementAt (listIndex);
    return (FileListModel)jl.getModel ();
  }

  public void setListModel (FileListModel model,
                            int index)
  {
    JList jl = (JList)fileLists.elementAt (index);
    jl.setModel (model);
  }

  /**
   * the file lists held by this pane
   */
  public Vector getLists ()
  {
    return fileLists;
  }


  /**
   * triggered if a file in one of the lists is selected.
   * Broadcast to listeners.
   */
  public void valueChanged(ListSelectionEvent evt)
  {
    // Clearing the other lists fires this method again. The flag makes those nested calls return
    // at once.
    if (clearSelection)
      {
        return;
      }

    Object src = evt.getSource ();
    FileListModel modl = null;
    boolean fileSelected = false;

    clearSelection = true;
    for (Enumeration e = fileLists.elements (); e.hasMoreElements (); )
      {

        JList jl = (JList)e.nextElement ();

        // Un-select files in other list
        if (src != jl)
          {
            jl.clearSelection ();
          }
        else
          {
            modl = (FileListModel)jl.getModel ();
            // A click on an empty list's placeholder row is not passed on.
            fileSelected = !modl.isEmpty ();
          }
      }
    clearSelection = false;

    // Rebroadcast if a file was really selected
    if (fileSelected)
      {
        for (Enumeration e = selectionListeners.elements (); e.hasMoreElements (); )
          {
            ListSelectionListener lsl = (ListSelectionListener)e.nextElement ();
            // Listeners get the original event, whose source is the clicked JList.
            lsl.valueChanged (evt);
          }
      }
  }


  public void addListSelectionListener (ListSelectionListener l)
  {
    // Registering the same listener twice has no effect.
    if (!selectionListeners.contains (l))
      {
        selectionListeners.addElement (l);
      }
  }

  public void removeListSelectionListener (ListSelectionListener l)
  {
    selectionListeners.removeElement (l);
  }


  /**
   * Set the 'chosen' entries of each list. Entries that match an item in
   * the corresponding vector are shown in bold.
   *
   * @param chosenFew One vector of chosen entries per list
   *
   */
  public void setActiveElements (Vector[] chosenFew)
  {
    // Copies exactly four references. The array needs at least four entries, and the vectors are
    // shared, not copied.
    for (int i = 0; i < 4; i++)
      {
        this.chosenFew[i] = chosenFew[i];
      }
  }

}
