package org.renvivel.gasgano.gui;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractListModel;

import org.renvivel.gasgano.datamodel.filesystem.DFSFile;

/*
 * A list model that encapsulates a Vector holding files, tagged with a label.
 * An empty model shows a single placeholder entry with the empty title.
 */


public class FileListModel extends AbstractListModel
{
  /**
   * Null after emptyList or when built from a null vector. Every reader treats null the same as
   * empty.
   */
  private Vector files;
  private String emptyTitle = "No files under this catagory";
  private String label = "Files";

  /**
   * Create a FileListModel from an enumeration of DFSFiles
   */
  public FileListModel (Enumeration f)
  {
    // A null enumeration gives an empty model. Every element must be a DFSFile or the cast fails.
    files = new Vector ();

    while ((f != null) && (f.hasMoreElements ()))
      {
        DFSFile dfsFile = (DFSFile)f.nextElement ();
        files.addElement (dfsFile);
      }
  }

  public FileListModel (Vector f,
                        String lbl,
                        String et)
  {
    // Keeps the caller's vector itself. A null label or title keeps the default.
    files = f;
    if (et != null)
      {
        emptyTitle = et;
      }
    if (lbl != null)
      {
        label = lbl;
      }
      
  }

  /**
   * @return the text used as the title of the list
   */
  public String getLabel ()
  {
    return label;
  }

  /**
   * @return the number of files in the model, or 1 for the placeholder
   * entry when the model is empty.
   */
  public int getSize ()
  {
    // Never 0, so the list always has a row for the placeholder.
    int rc;

    if ((files == null) || (files.size () == 0))
      {
        rc = 1;
      } 
    else
      {
        rc = files.size ();
      }

    return rc;
  }

  /*
   * Check if the list has any elements
   */
  public boolean isEmpty ()
  {
    boolean rc = true;
    if ((files == null) || (files.size () == 0))
      {
        rc = true;
      }
    else
      {
        rc = false;
      }
    return rc;
  }


  /**
   * Empties the list. 
   */
  public void emptyList ()
  {
    int len = 0;
    if (!isEmpty ())
      {
        len = files.size ();
        // Afterwards the model still reports one row, the placeholder. len stays 0 when it was
        // already empty.
        files = null;
      }
    // hide everything
    fireIntervalRemoved (this, 0, len);
  }

  /**
   * The string displayed in 'blank' lists
   */
  public String getEmptyMessage ()
  {
    return emptyTitle;
  }

  /**
   * The file at i, or the empty title if there are no files
   */
  public Object getElementAt (int i)
  {
    Object rc;

    if ((files == null) || (files.size () == 0))
      {
        // Any index returns the title when there are no files.
        rc = emptyTitle;
      } 
    else
      {
        rc = files.elementAt (i);
      }

    return rc;
  }
}
