package org.renvivel.gasgano;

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

/**
 *  This widget allows a user to construct a list of files by adding
 *  and removing elements from the list. For example, it can be used to select
 *  a set of directories under which the rest of the files in the file system
 *  will be browsed.
 */
public class FileListChooser extends JPanel implements ActionListener {

  /**
   * The list shown in fileList; replaced, not edited in place, by setFileList.
   */
  private Vector currentList;

  private JButton deleteButton;
  private JButton addButton;
  /**
   * These labels double as action commands; actionPerformed compares against these exact String
   * instances.
   */
  private static final String deleteLabel = "Remove Selected Files";
  private static final String addLabel = "Add File";

  private JFileChooser fileChooser;

  private JList fileList;


  /**
   * Filename filter for directories
   */
  protected class DirsOnlyFilter implements FilenameFilter {

    /**
     * Select directories, but not those starting with "."
     */
    public boolean accept(File dir , String nam) {
      boolean retVal = false;

      // Names starting with "." are rejected before any file-system check, so hidden directories
      // and their subtrees are never traversed.
      if (nam.startsWith(".")) {
        return false;
      }
      File entry = new File(dir.toString() + File.separator + nam);

      if (entry.isDirectory()) {
        retVal = true;
      }
      return retVal;
    }
  }

  /**
   * Filled by rec_traverse and read back by addFile; cleared at the start of each
   * getAllTheDirectories call.
   */
  private Vector allTheDirs = new Vector();
  /**
   * Set by rec_traverse once the limit is passed; getAllTheDirectories resets it so the next
   * selection starts clean.
   */
  private boolean emergencyBrake = false;
  /**
   * Limit for one selection. The brake trips when the 101st directory is added, so up to 100 are
   * accepted.
   */
  private int maxRecursiveDirs = 100;

  /*
   * Test driver
   */
  public static void main(String args[]) {

    JFrame app = new JFrame("FileListChooser");

    FileListChooser fp = new FileListChooser();

    Vector startDirs = new Vector();
    startDirs.addElement(new String("/data/raw"));
    startDirs.addElement(new String("/data/raw/1999-05-06"));
    startDirs.addElement(new String("/data/reduced"));

    fp.setFileList(startDirs);

    int retVal = JOptionPane.showConfirmDialog(app, fp, "Edit directory set",
                                               JOptionPane.OK_CANCEL_OPTION,
                                               JOptionPane.PLAIN_MESSAGE);

    // On cancel, startDirs keeps the three initial entries and those are printed.
    if (retVal == JOptionPane.OK_OPTION) {
      startDirs = fp.getFileList();
    }

    for (int i=0; i < startDirs.size(); i++) {
      System.out.println(startDirs.elementAt(i).toString());
    }

    System.exit(0);
  }

  public FileListChooser() {
    currentList = new Vector();

    // Construct file chooser
    fileChooser = new JFileChooser();
    // Events from the chooser also reach actionPerformed, which only reacts to the two label
    // commands.
    fileChooser.addActionListener(this);
    fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    fileChooser.setApproveButtonText(addLabel);
    fileChooser.setMultiSelectionEnabled(true);

    // List of all elements
    fileList = new JList();
    fileList.setListData(currentList);

    //----------------------------------------------------------------------
    // Layout main panel with controls for adding and deleting files

    this.setLayout(new BorderLayout());
    deleteButton = new JButton(deleteLabel);
    deleteButton.addActionListener(this);
    JPanel cPanel = new JPanel(new BorderLayout());
    cPanel.setBorder(new EmptyBorder(5, 5, 0, 5));
    cPanel.add(deleteButton, BorderLayout.EAST);
    addButton = new JButton(addLabel);
    cPanel.add(addButton, BorderLayout.WEST);
    addButton.addActionListener(this);

    // Layout panel for directoy list with add remove options spelled out
    JPanel dirsPanel = new JPanel(new BorderLayout());
    dirsPanel.add(new JLabel("Data Directories and Files:"),
                  BorderLayout.NORTH);
    dirsPanel.add(new JScrollPane(fileList,
                                  JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                  JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS),
                  BorderLayout.CENTER);
    dirsPanel.add(cPanel, BorderLayout.SOUTH);
    dirsPanel.setBorder(new CompoundBorder(new LineBorder(Color.black, 1),
                                           new EmptyBorder(5,10, 5, 10)));

    dirsPanel.setPreferredSize(new Dimension(450, 200));

    add(dirsPanel, BorderLayout.CENTER);
  }

  /**
   * Set the list of files.
   */
  public void setFileList(Vector newList) {
    // The caller's vector is stored and shown as is; getFileList returns a new vector built from
    // the list model.
    currentList = newList;
    fileList.setListData(currentList);
  }

  /**
   * Return the list of files currently being browsed.  Note that it is possible
   * the list contains some entries that are not valid files.
   */
  public Vector getFileList() {
    ListModel model = fileList.getModel();
    String filename;
    Vector vec = new Vector(model.getSize());
    // Entries are converted with toString, and empty names are dropped, so the result holds only
    // non-empty Strings.
    for (int i = 0; i < model.getSize(); i++) {
      filename = model.getElementAt(i).toString();
      if ((filename != null) && (filename.length() > 0)) {
        vec.addElement(filename);
      }
    }
    return vec;
  }

  /**
   * Set the file chooser to be used when selecting files to add to the list.
   */
  public void setFileChooser(JFileChooser mk) {
    fileChooser = mk;
  }

  /**
   * Get the underlaying file chooser.
   */
  public JFileChooser getFileChooser() {
    return fileChooser;
  }

  public void actionPerformed(ActionEvent evt) {
    // This is a reference comparison, so it matches only when the command is the same String
    // object as the label. A button's default action command is its own text, so both buttons
    // match.
    if (evt.getActionCommand() == addLabel) {
      addFile();
    } else if (evt.getActionCommand() == deleteLabel) {
      deleteSelectedFiles();
    }
  }

  /**
   * Delete the selected files from the list.
   */
  private void deleteSelectedFiles() {
    // get current list and remove stuff
    ListModel model = fileList.getModel();
    String filename;
    Vector vec = new Vector(model.getSize());
    // Rebuilds the list from the unselected rows; empty names are dropped here as well.
    for (int i = 0; i < model.getSize(); i++) {
      filename = model.getElementAt(i).toString();
      if (!fileList.isSelectedIndex(i)) {
        if ((filename != null) && (filename.length() > 0)) {
          vec.addElement(filename);
        }
      }
    }
    setFileList(vec);
  }

  /**
   * Add a file/directory.
   */
  private void addFile() {

    JFileChooser mk = getFileChooser();

    int retVal = mk.showOpenDialog(this);

    if (retVal == JFileChooser.APPROVE_OPTION) {

      File[] fileArray = null;

      // Every selected entry is read. A plain file adds just itself; a directory expands
      // below.
      File[] selected = mk.getSelectedFiles();
      if (selected.length == 0) {
        selected = new File[] { mk.getSelectedFile() };
      }
      Vector chosen = new Vector();
      for (int j = 0; j < selected.length; j++) {
        if (selected[j].isDirectory()) {
          // A directory expands to itself plus every subdirectory below it. If the limit is
          // exceeded, nothing is added for that directory.
          if (getAllTheDirectories(selected[j])) {
            chosen.addAll(allTheDirs);
          }
          // Otherwise too many dirs were selected
        } else {
          chosen.addElement(selected[j]);
        }
      }
      fileArray = new File[chosen.size()];
      chosen.copyInto(fileArray);

      Vector list = getFileList();
      String filename = null;
      for (int i = 0; i < fileArray.length; i++) {
        if (fileArray[i] != null) {
          filename = null;
          filename = fileArray[i].getPath();
          // Duplicates are detected by path string. A path already listed is skipped, so re-adding
          // a directory only adds subdirectories not yet present.
          if (!list.contains(filename)) {
            list.addElement(filename);
          }
        }
      }
      setFileList(list);
    }
  }

  /**
   * Build a list of the directories and all directories underneath. Note
   * the list includes the directory "root" itself. On return the variable
   * "allTheDirs" has the list of files.
   */
  private boolean getAllTheDirectories(File root) {

    // Clear the result of any previous selection before traversing.
    allTheDirs.removeAllElements();
    rec_traverse(root);

    // Was the directory selected too big?
    if (emergencyBrake) {
      String msg = new StringBuffer("Too many directories under ")
        .append(root).append(".\nSelection aborted").toString();
      Application.userMessage(this, msg);
      // On abort, no partial list is kept and the brake is reset for the next call.
      allTheDirs.removeAllElements();
      emergencyBrake = false;
      return false;
    }
    return true;
  }

  /**
   * Recursive traversal with emergency brake. The emergency brake is triggered
   * when the
   * number of directories selected exceeds the number listed in the variable
   * maxRecursiveDirs. It's a very crude way of dealing with system overloading
   * when the user selects a very big root directory.
   */
  private void rec_traverse(File dir) {
    File  current;
    File  entry;
    String  entryname;
    int i;

    current = dir;                     // current directory

    // Are we permitted to list the files?
    if (current.list() == null ) return;

    // Stop the traverser once too many directories have been collected
    if (emergencyBrake) return;

    // Add the current directory to the list we are to show in the GUI
    allTheDirs.addElement(current);

    // The directory is added before the check, so the list holds maxRecursiveDirs + 1 entries when
    // the brake trips. getAllTheDirectories then discards them.
    if (allTheDirs.size() > maxRecursiveDirs) {
      emergencyBrake = true;
      return;
    }

    // Get directories in the current directory
    String[] dirs = current.list(new DirsOnlyFilter());
    // A second listing can still return null, e.g. if the directory vanished or lost permissions
    // since the first check.
    if (dirs == null) return;

    // Recursive traverse all subdirectories
    for (i = 0; i < dirs.length; i++) {
      try {
        // Children are built under the canonical path of the parent. If the path cannot be
        // resolved, that child is skipped and the rest continue.
        entryname = current.getCanonicalPath() + File.separator + dirs[i];
        entry = new File(entryname);
      } catch (IOException ex) {
        continue;
      }
      // Recursion depth follows directory nesting; the brake bounds the total number of
      // directories visited.
      rec_traverse(entry);
    }
    return;
  }
}     // End: class FileListChooser
