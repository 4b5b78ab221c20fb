/*
 * Lets the user build a list of path strings by adding files and whole directory trees through a
 * file chooser, and by removing selected entries. Button clicks reach actionPerformed, which calls
 * addFile or deleteSelectedFiles. Both read the current entries through getFileList, build a new
 * vector and hand it to setFileList, which replaces the displayed data. A chosen directory is
 * expanded by getAllTheDirectories and rec_traverse into itself plus every nested directory not
 * named with a leading dot. The emergencyBrake flag they share cancels the whole expansion once
 * more than maxRecursiveDirs directories are found.
 */
package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.renvivel.dfs.gui.SwingFileChooser;

public class FileListChooser extends JPanel implements ActionListener
{

  /**
   * The vector last given to the list as its data; getFileList reads the list model, not this
   * field.
   */
  private Vector        currentList   = null;
  private JButton       deleteButton  = null;
  private JButton       addButton     = null;
  private final static String deleteLabel = "Remove Selected Files";
  private final static String addLabel    = "Add File";
  private JFileChooser  fileChooser   = null;
  private JList         fileList      = null;

  // Maximum number of directories to add if a user selects over a tree
  private boolean emergencyBrake      = false; // recursion trap
  /**
   * rec_traverse adds a directory and then tests size > this limit, so a tree of up to 100
   * directories is accepted and the 101st aborts it.
   */
  private int     maxRecursiveDirs    = 100;


  /**
   * Demonstration that edits three sample paths in an OK/Cancel dialog and prints the result; on
   * Cancel the vector that was passed in is printed instead.
   */
  public static void main (String[] args)
  {
    JFrame f = new JFrame ("FileListChooser");
    FileListChooser fc = new FileListChooser ();
    Vector vec = new Vector ();
    vec.addElement (new String ("/data/raw"));
    vec.addElement (new String ("/data/raw/1999-05-06"));
    vec.addElement (new String ("/data/reduced"));

    fc.setFileList (vec);
    if (JOptionPane.showConfirmDialog (f, fc, 
                                       "Edit directory set", 
                                       JOptionPane.OK_CANCEL_OPTION, 
                                       JOptionPane.PLAIN_MESSAGE) ==
                                       JOptionPane.OK_OPTION)
    {
      vec = fc.getFileList ();
    }
    for (int i=0; i < vec.size (); i++)
      {
        System.out.println (vec.elementAt (i).toString ());
      }
    System.exit (0);
  }

  public FileListChooser ()
  {
    currentList = new Vector ();

    // Files and directories can both be picked, several at a time; addFile turns multi-selection
    // on again because setFileChooser may install a different chooser.
    fileChooser = new SwingFileChooser ();
    fileChooser.addActionListener (this);
    fileChooser.setFileSelectionMode (JFileChooser.FILES_AND_DIRECTORIES);
    fileChooser.setApproveButtonText (addLabel);
    fileChooser.setMultiSelectionEnabled (true);
    fileChooser.setDragEnabled (true);

    fileList = new JList ();
    fileList.setListData (currentList);


    // Make and fill the layout
    setLayout (new BorderLayout ());

    // A button's action command defaults to its label text, which is what actionPerformed compares
    // against.
    deleteButton = new JButton (deleteLabel);
    deleteButton.addActionListener (this);

    JPanel buttonPanel = new JPanel (new BorderLayout ());
    buttonPanel.setBorder (new EmptyBorder (5, 5, 0, 5));
    buttonPanel.add (deleteButton, BorderLayout.EAST);

    addButton = new JButton (addLabel);
    addButton.addActionListener (this);
    buttonPanel.add (addButton, BorderLayout.WEST);

    JPanel listPanel = new JPanel (new BorderLayout ());
    listPanel.add (new JLabel ("Data Directories and Files:"), 
                   BorderLayout.NORTH);

    listPanel.add (new JScrollPane (fileList, 
                                    JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                   JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS),
                   BorderLayout.CENTER);
    listPanel.add (buttonPanel, BorderLayout.SOUTH);
    listPanel.setBorder (new CompoundBorder (new LineBorder (Color.black, 1),
                                             new EmptyBorder (5, 10, 5, 10)));
    listPanel.setPreferredSize (new Dimension (450, 200));
    add (listPanel, BorderLayout.CENTER);
  }

  /**
   * The given vector becomes the list's data, and each entry is shown by its toString; installing
   * new data also drops the current selection.
   */
  public void setFileList (Vector files)
  {
    currentList = files;
    fileList.setListData (currentList);
  }


  /**
   * Returns a fresh vector holding the toString form of each displayed entry, with empty strings
   * skipped, so File and String entries both come back as path strings.
   */
  public Vector getFileList ()
  {
    ListModel lm = fileList.getModel ();
    Vector rc = new Vector (lm.getSize ());
    String filePath;
    for (int i=0; i < lm.getSize (); i++)
      {
        filePath = lm.getElementAt (i).toString ();
        if ((filePath != null) && (filePath.length () > 0))
          {
            rc.addElement (filePath);
          }
      }
    return rc;
  }


  public void setFileChooser (JFileChooser fc)
  {
    fileChooser = fc;
  }


  public JFileChooser getFileChooser ()
  {
    return fileChooser;
  }


  public void actionPerformed (ActionEvent a)
  {
    if      (a.getActionCommand () == addLabel)
      {
        addFile ();
      }
    else if (a.getActionCommand () == deleteLabel)
      {
        deleteSelectedFiles ();
      }
  }

  /**
   * Keeps each unselected, non-empty entry and installs the result; for example, entries a, b, c
   * with b selected leave a, c.
   */
  private void deleteSelectedFiles ()
  {
    ListModel lm = fileList.getModel ();
    Vector files = new Vector (lm.getSize ());
    String filePath;

    for (int i=0; i < lm.getSize (); i++)
      {
        filePath = lm.getElementAt (i).toString ();
        if (!fileList.isSelectedIndex (i) && 
            (filePath != null) && 
            (filePath.length () > 0))
          {
            files.addElement (filePath);
          }
      }

    setFileList (files);
  }


  /**
   * Returns with no change if the dialog is cancelled. A picked directory contributes itself and
   * all nested directories, or nothing if the tree is too large; a picked file contributes itself.
   */
  private void addFile ()
  {
    File[] selectedFiles = null;
    JFileChooser fChooser = getFileChooser ();
    fChooser.setMultiSelectionEnabled (true);

    if (fChooser.showOpenDialog (this) == JFileChooser.APPROVE_OPTION)
      {
        selectedFiles = fChooser.getSelectedFiles ();
      }
    else
      {
        return;
      }

    // The list is re-read and reinstalled after each picked item, so a path already listed, even
    // from an earlier item in the same pick, is not appended twice when its string matches
    // exactly.
    for (int f=0; f < selectedFiles.length; f++)
      {

        File[] fileSet;

        // If someone selects a directory, get all its subdirs
        if (selectedFiles[f].isDirectory ())
          {
            Vector allTheDirs = new Vector ();
            // A false result means the tree went over the limit; the user has already been told.
            if (getAllTheDirectories (selectedFiles[f], allTheDirs))
              {
                fileSet = new File[allTheDirs.size ()];
                allTheDirs.copyInto (fileSet);
              }
            else // Dir selection aborted
              {
                fileSet = new File[0];
              }
          }
        else
          {
            fileSet = new File[1];
            fileSet[0] = selectedFiles[f];
          }

        // Add the files one at a time to the file list
        ListModel lm = null;
        Vector    files = getFileList ();
        String    selectedFile = null;

        for (int i=0; i < fileSet.length; i++)
        {
          if (fileSet[i] != null)
            {
              selectedFile = fileSet[i].getPath ();

              if (!files.contains (selectedFile))
                {
                  files.addElement (selectedFile);
                }
            }
        }

        setFileList (files);
      }
  }
  

  /**
   * Clears the output vector and fills it with rec_traverse. On overflow it shows a message,
   * empties the vector and resets emergencyBrake so the next selection starts clean.
   */
  private boolean getAllTheDirectories (File father, Vector allTheDirs)
  {
    allTheDirs.removeAllElements ();

    rec_traverse (father, allTheDirs);

    // If selected tree too large, blow it away
    if (emergencyBrake)
      {
        GUIUtils.userMessage (this, "Too many directories under "+father+
                              ".\nSelection aborted");
        allTheDirs.removeAllElements ();
        emergencyBrake = false;
        return false;
      }
    else
      {
        return true;
      }
  }

  /**
   * Depth-first and pre-order. It returns at once if father cannot be listed (not a directory, or
   * unreadable) or the brake is set. Otherwise it appends father, sets the brake when the count
   * passes the limit, and recurses into each accepted subdirectory. Children are built from the
   * canonical path: for a chosen /x whose canonical form is /y, the root is stored as /x and its
   * child c as /y/c.
   */
  private void rec_traverse (File father, Vector allTheDirs)
  {
    File tmpFile = null;
    String[] childrenFiles = null;
    String[] childrenDirs  = null;

    // Make sure we can use the file, if not, leave.
    childrenFiles = father.list ();
    if ((childrenFiles == null) || emergencyBrake)
      {
        return;
      }


    // add the father before we iterate over the children
    allTheDirs.addElement (father);

    if (allTheDirs.size () > maxRecursiveDirs) // tripped an emergency
      {
        emergencyBrake = true;
        return;
      }


    // Get all the directories under the father
    childrenDirs = father.list (new DirsOnlyFilter ());
    if (childrenDirs == null)
      {
        return;
      }

    for (int i=0; i < childrenDirs.length; i++)
      {
        // A failed canonical-path lookup skips only that child.
        try
          {
            tmpFile = new File (father.getCanonicalPath () + File.separator + 
                                childrenDirs[i]);
          }
        catch (IOException ioe)
          {
            continue; // --- bad path, move on ---
          }

        rec_traverse (tmpFile, allTheDirs);
      }
  }
    

  /**
   * Protected filter class that only allows directories to pass and ignores
   * files and directories starting with a "."
   */
  protected class DirsOnlyFilter implements FilenameFilter
    {
      public boolean accept (File dir, String name)
        {
          // The name test runs first, so dot-named entries are rejected without touching the file
          // system.
          if (name.startsWith ("."))
            {
              return false; // --- not accepted (base on filename first) ---
            }
          if ((new File (dir.toString () + File.separator + name)).isDirectory ())
            {
              return true; // --- file is a directory, accept ---
            }
          else
            {
              return false; // -- not a directory, don't accept ---
            }
        }
    };


}
