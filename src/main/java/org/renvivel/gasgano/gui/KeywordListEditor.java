package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * Simple GUI to edit a keyword list in the form of a
 * text file containing a list of keywords.<br>
 * The KeywordListEditor is backed by the KeywordTable
 * class.
 * <p>This class can act as a GUI front end for the KeywordTable
 * class to enable users to view and edit keyword lists.
 * The main method in this class runs it as a standalone program
 * taking the filename of the keyword list as the only argument.
 * The edit panel can also be placed in different GUI containers,
 * such as the KeywordListEditorFrame.
 *
 * @see KeywordTable
 * @see KeywordListEditorFrame
 */
public class KeywordListEditor extends JPanel
  implements ActionListener, CellEditorListener, MouseListener {


  private KeywordTable kwTable = null;
  private JTable table = null;
  private JButton   insertRow = null;
  private JButton   deleteRow = null;
  private boolean readOnlyMode = false;

  private static final String insertRowLabel = "Insert Row";
  private static final String deleteRowLabel = "Delete Row";

  /**
   * Create a new KeywordListEditor.
   * The table should be associated with a file path.
   * @param kwt An existing KeywordTable object to edit
   */
  public KeywordListEditor(KeywordTable kwt) {
    super(new BorderLayout());
    kwTable = kwt;
    table = new JTable(kwTable);

    // Turn off cell selection in the table.
    table.setCellSelectionEnabled(false);
    //Listen for changes to the table so the keyword
    // list can be saved to a file when editing
    // has finished.
    TableCellEditor tce = table.getDefaultEditor(table.getColumnClass(0));
    // Listening on the default editors of both columns means an edit in either column is written
    // to the file when it stops.
    tce.addCellEditorListener(this);
    tce = table.getDefaultEditor(table.getColumnClass(1));
    tce.addCellEditorListener(this);

    // Setup add and delete row buttons
    insertRow = new JButton(insertRowLabel);
    // This button has a mouse listener instead of an action listener: mousePressed chooses above
    // or below by mouse button. Activating it from the keyboard inserts nothing.
    insertRow.addMouseListener(this);
    deleteRow = new JButton(deleteRowLabel);
    deleteRow.addActionListener(this);
    // Setup the insert/delete button pane
    // (Put both in their own pane so that
    // the size is smaller.
    JPanel lowerPanel = new JPanel();
    lowerPanel.add(insertRow);
    lowerPanel.add(deleteRow);

    // initialise this panel, which holds the table and the buttons

    add(new JScrollPane(table), BorderLayout.CENTER);
    add(lowerPanel, BorderLayout.SOUTH);
    // Disable "Delete Row" button if there are no rows
    deleteRow.setEnabled(kwTable.getRowCount() == 0 ? false : true);
  }

  /**
   * Disable or enable editing the keyword table.
   * By default, the keyword table is edittable.
   * @param readOnly true if the keyword table should not be edittable.
   */
  public void setReadOnly(boolean readOnly){
    // Read-only only suppresses writing to the file. Inserts, deletes and cell edits still change
    // the table in memory.
    readOnlyMode = readOnly;
  }

  /**
   * True if editing is disabled for the keyword table.
   * This method returns true if setReadOnly(true) was called.
   * By default, the keyword table is edittable.
   */
  public boolean isReadOnly(){
    return readOnlyMode;
  }

  /** Start the example standalone keyword editor.
   */
  public static void main(String[] args) {
      // load the keyword table
      if (args.length < 1) {
          System.out.println("usage: <keyword file>");
          System.exit(0);
      }
      JFrame frame = new JFrame("Example keyword list: " + args[0]);
      KeywordTable kwt = new KeywordTable(args[0]);
      // A read failure is only reported; the editor still opens on whatever the table holds.
      if(!kwt.readFile()){
        System.out.println("Error reading in file: " + args[0]);
      }

      KeywordListEditor editor = new KeywordListEditor(kwt);
      frame.addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e) { System.exit(0); }
      });
      frame.getContentPane().add(editor);
      frame.setSize(400,300);
      frame.setVisible(true);
  }

  /**
   *
   * @return A reference to the KeywordTable object this editor is using
   */
  public KeywordTable getKeywordTable(){
    return kwTable;
  }

  /**
   * Listen for button presses
   */
  public void actionPerformed(ActionEvent a) {
    if(a.getSource() == deleteRow){
      deleteSelectedRow();
    }
  }


 /**
  * Stop editing the currently edited cell.
  * Editing will be finished so that the current value will
  * be used.
  */
  public void finishEditing(){
    if (table.isEditing()) {
      // The selected row is read before editing stops and then selected again, so the edited row
      // stays selected.
      int row = table.getSelectedRow();
      TableCellEditor comp = table.getCellEditor();
      // Only DefaultCellEditor instances are stopped; any other editor type is left editing.
      if (comp != null && comp instanceof DefaultCellEditor) {
        ((DefaultCellEditor) comp).stopCellEditing();
      }
      table.getSelectionModel().setSelectionInterval(row, row);
    }
  }

  private void deleteSelectedRow(){
    finishEditing();

    int selRow = table.getSelectedRow();
    // Row count before the removal. For example, with 5 rows and row 4 selected, row 3 becomes
    // selected. With row 2 selected, row 2 stays selected and now holds the row that moved up.
    // With a single row, selRow becomes -1 and the selection is cleared.
    int rowCountNow = table.getRowCount();

    //If there's no selected row, delete the last one.
    if(selRow < 0) selRow = table.getRowCount()-1;
    // An empty table gives -1 here, so nothing is removed or written.
    if(selRow > -1){
      kwTable.removeRow(selRow);
      if(!isReadOnly() && !kwTable.writeFile()){
        userMessage("Error saving file: "+ kwTable.getTablePath());
      }
      // Select an appropriate row
      if(selRow >= (rowCountNow-1))
         selRow = rowCountNow-2;
      if(selRow >  -1){
        final int row = selRow;
        // Select the row later on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
              table.getSelectionModel().setSelectionInterval(row,row);
            }
          }
        );
      }
      else{
        table.clearSelection();
      }
    }
    deleteRow.setEnabled(kwTable.getRowCount() == 0 ? false : true);
  }

  /**
   * insert a blank row above or below the current one.
   * @param after If true, insert row below, else insert above.
   */
  private void insertBlankRow(boolean after){
    finishEditing();

    // With no rows, selRow is -1, the row goes in at index 0 and index 0 is selected. With 3 rows
    // and row 1 selected, inserting above puts the new row at 1 and moves the selection to 2;
    // inserting below puts it at 2. Either way the originally selected row stays selected.
    int selRow = table.getSelectedRow();
    //If there's no selected row, insert after the current last one.
    if(selRow < 0) selRow = table.getRowCount()-1;
    if(selRow < 0) after = true;
    if(after)
      kwTable.insertRow(selRow + 1);
    else{
      kwTable.insertRow(selRow);
      ++selRow;
    }
    // Set the selection later on the event dispatch thread.
    final int row = selRow;
    SwingUtilities.invokeLater(new Runnable(){
        public void run(){
          table.getSelectionModel().setSelectionInterval(row,row);
        }
      }
    );

    if(!isReadOnly() && !kwTable.writeFile()){
      userMessage("Error saving file: "+ kwTable.getTablePath());
    }
    deleteRow.setEnabled(kwTable.getRowCount() == 0 ? false : true);
  }

  /**
   * Nothing is done when cell editing is canceled.
   */
  public void editingCanceled(ChangeEvent e){
  }

  /**
   * Once a cell stops editing, save the results.
   */
  public void editingStopped(ChangeEvent e){
    // Every finished cell edit rewrites the whole file.
    if(!isReadOnly() && !kwTable.writeFile()){
      userMessage("Error saving file: "+ kwTable.getTablePath());
    }
  }

  public void mouseClicked(MouseEvent e){}

  public void mouseEntered(MouseEvent e){}

  public void mouseExited(MouseEvent e){}

  /**
   * Right button inserts a row above the selection, left button below it.
   */
  public void mousePressed(MouseEvent e){
    // The masks are tested independently, so a press that reports both buttons inserts one row
    // above and one below.
    if ((e.getModifiers() & e.BUTTON3_MASK) != 0){
       insertBlankRow(false);
    }
    if ((e.getModifiers() & e.BUTTON1_MASK) != 0){
       insertBlankRow(true);
    }
  }

  public void mouseReleased(MouseEvent e){}

  /**
   * Convenience method for throwing up a JOptionPane.showMessageDialog().
   * @param msg The message displayed in the dialog.
   */
  public void userMessage(String msg) {
       JOptionPane.showMessageDialog(this, msg);
  }

}
