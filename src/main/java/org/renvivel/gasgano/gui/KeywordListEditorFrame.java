package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.dfs.gui.SwingFileChooser;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.properties.PropertyDB;

/**
 *
 * Frame for listing the contents of a
 * a KeywordListEditor
 *
 * Simple GUI to edit a keyword list in the form of a
 * text file containing a list of keywords.<br>
 * The program KeywordListEditorFrame
 * can act as a GUI front end for the KeywordTable
 * class to enable users to view and edit keyword lists.
 * It runs as a standalone program taking
 * the filename of the keyword list as the optional argument.
 * <br><code>java KeywordListEditorFrame [keyword list file]</code>
 *
 * <p>Title: KeywordListEditorFrame</p>
 * <p>Description:  A GUI for editing keyword lists</p>
 *
 * @see KeywordTable
 */

public class KeywordListEditorFrame extends JFrame implements ActionListener {
  private KeywordListEditor editorPanel = null;
  private KeywordTable kwTable = null;

  private static final String newItem = "New";
  private static final String openItem = "Open";
  private static final String saveAsItem = "Save As";
  private static final String quitItem = "Quit";

  private JFileChooser fileChooser = null;

  /**
   * Start the example standalone keyword editor.
   */
  public static void main(String[] args) {
    KeywordListEditorFrame myApp = null;
    if (args.length > 0){
      myApp = new KeywordListEditorFrame(args[0]);
    } else {
      myApp = new KeywordListEditorFrame();
    }
    // Exit the program when closeEditor hides the window.
    myApp.addComponentListener(new ComponentAdapter() {
      public void componentHidden(ComponentEvent e) {
        System.exit(0);
      }
    });
    myApp.pack();
    myApp.setVisible(true);
  }

  /**
   * Create an editor with no keyword list file loaded.
   */
  public KeywordListEditorFrame() {
    kwTable = new KeywordTable();
    init();
    setTitle("Keyword List Editor (no file loaded)");
  }

  /**
   *
   * @param kwFile The full path to a keyword list file
   */
  public KeywordListEditorFrame(String kwFile) {
    kwTable = new KeywordTable(kwFile);
    init();
    setTitle("Keyword List Editor: " + kwFile);
  }

  private void init(){
    // Closing is routed through closeEditor, which may refuse. The window is hidden, not disposed.
    // When started from main, hiding it ends the program.
    this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    editorPanel = new KeywordListEditor(kwTable);
    getContentPane().add(editorPanel, BorderLayout.CENTER);
    addMenu();
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        closeEditor();
      }
    });
  }

  private void addMenu(){
    MenuBar mb = new MenuBar();
    Menu m = new Menu("File");
    MenuItem mi = null;
    mi = new MenuItem(openItem);
    mi.addActionListener(this);
    m.add(mi);
    mi = new MenuItem(newItem);
    mi.addActionListener(this);
    m.add(mi);
    mi = new MenuItem(saveAsItem);
    mi.addActionListener(this);
    m.add(mi);
    mi = new MenuItem(quitItem);
    mi.addActionListener(this);
    m.add(mi);

    mb.add(m);
    setMenuBar(mb);
  }

  /**
   * Cleanly finish any editing done to the keyword List
   * after getting confirmation from the user when necessary.
   */
  public void closeEditor(){
    editorPanel.finishEditing();
    // No question is asked when the table has a file path, since edits are written as they are
    // made, or when nothing was edited. Only an edited list without a file asks for confirmation.
    if(kwTable.getTablePath() != null || !kwTable.isEdited() ||
        (kwTable.isEdited() && userQuestion("The keyword list is not saved to a file.\nAre you sure you want to close the editor?","Warning"))
    ){
      kwTable.resetEditFlag();
      setVisible(false);
    }
  }

  /**
   * Listen for menu selections
   */
  public void actionPerformed(ActionEvent a) {
    // Identity comparison works only because each item's action command defaults to its label,
    // which is the same constant String object. A label built any other way would match nothing.
    if(a.getActionCommand() ==quitItem){
      closeEditor();
    }
    else if(a.getActionCommand() ==saveAsItem){
      saveAsFile();
    }
    else if(a.getActionCommand() == openItem){
      openFile();
    }
    else if(a.getActionCommand() ==newItem){
      newFile();
    }
  }

  private JFileChooser getFileChooser(){
    // The chooser is built once, starting in KEYWORDLIST_DIR. Later calls only rescan its
    // directory so new files appear.
    if (fileChooser == null) {
      DFSDataModel.getDataModel ();
      String kwDir = PropertyDB.getInstance().getProperty("KEYWORDLIST_DIR");
      fileChooser = new SwingFileChooser(kwDir);
    }
    else {
      fileChooser.rescanCurrentDirectory();
    }
    return fileChooser;
  }

  private void openFile(){
    JFileChooser openChooser = getFileChooser();
    openChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    openChooser.setDialogType(JFileChooser.OPEN_DIALOG);
    openChooser.setDialogTitle("Select keyword list file");
    openChooser.setApproveButtonText("Load");
    openChooser.setMultiSelectionEnabled(false);
    int retVal = openChooser.showOpenDialog(this);

    if (retVal == JFileChooser.APPROVE_OPTION &&
      openChooser.getSelectedFile()!=null ){
      String selectedFile = openChooser.getSelectedFile().getPath();
      // The title changes to the chosen file even when reading reports errors.
      if(!kwTable.readFile(selectedFile))
        userMessage("Errors reading: " + selectedFile);
      setTitle("Keyword List Editor: " + selectedFile);
      kwTable.resetEditFlag();
    }
  }
  private void newFile(){
    editorPanel.finishEditing();
    // An edited list without a file is cleared only after the user confirms, as on closing.
    if(kwTable.getTablePath() == null && kwTable.isEdited() &&
        !userQuestion("The keyword list is not saved to a file.\nAre you sure you want to start a new one?","Warning")){
      return;
    }
    // Rows are removed from the last down so the remaining indexes stay valid. The old list is
    // cleared before the save dialog, so cancelling leaves one blank row, or the list's own file
    // read again, so that the next edit does not overwrite that file with the blank row.
    for(int i=kwTable.getRowCount()-1;i>=0;--i){
      kwTable.removeRow(i);
    }
    // A new list starts with one blank row for the user to edit.
    kwTable.insertRow(0);
    if(!writeToNewFile("Enter new keyword list name", "OK") && kwTable.getTablePath() != null){
      kwTable.readFile();
    }
    kwTable.resetEditFlag();
  }

  private void saveAsFile(){
    editorPanel.finishEditing();
    if(writeToNewFile("Save keyword list in file", "Save")){
      kwTable.resetEditFlag();
    }
  }

  /**
   *
   * @param dialogTitle Title of file save dialog
   * @param approveButton Label for the button that says ok
   * @return true if the list was written
   */
  private boolean writeToNewFile(String dialogTitle, String approveButton){
    boolean written = false;
    JFileChooser saveChooser = getFileChooser();
    saveChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    saveChooser.setDialogType(JFileChooser.SAVE_DIALOG);
    saveChooser.setDialogTitle(dialogTitle);
    saveChooser.setApproveButtonText(approveButton);
    saveChooser.setMultiSelectionEnabled(false);
    int retVal = saveChooser.showSaveDialog(this);

    if (retVal == JFileChooser.APPROVE_OPTION &&
      saveChooser.getSelectedFile()!=null ){
      String selectedFile = saveChooser.getSelectedFile().getPath();
      File newFile = new File(selectedFile);
      boolean save = true;
      try{
        // The overwrite question appears only for an existing file. Declining leaves save true, so
        // nothing is written and no error is shown.
        if(!newFile.exists() ||
           (JOptionPane.showConfirmDialog(this,
             "Overwrite "+selectedFile+"?",
             selectedFile+" exists",
             JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)){
          save = kwTable.writeFile(selectedFile);
          written = save;
        }
      }
      catch(SecurityException e){
        save = false;
      }
      if(!save){
        userMessage("Errors writing: " + selectedFile);
      }
      else if(kwTable.getTablePath() !=null){
        setTitle("Keyword List Editor: " + kwTable.getTablePath());
      }
    }
    return written;
  }

  /**
   * Convenience method for throwing up a JOptionPane.showMessageDialog().
   * @param msg The message displayed in the dialog.
   */
  public void userMessage(String msg) {
    JOptionPane.showMessageDialog(this, msg);
  }
  public boolean userQuestion(String msg, String title){
    return JOptionPane.showConfirmDialog(this,
             msg,
             title,
             JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
  }


}
