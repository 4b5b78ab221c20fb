/*
 * Lets the user pick one keyword expression from an expression table, editing it in an
 * ExpressionBuilder and duplicating or deleting rows. Table selection drives the editor:
 * valueChanged first commits the builder's text into the previous row through commitEdits, then
 * loads the new row, while selectedExpression and selectedIdx track it. OK, Duplicate and Delete
 * each write the table back to its file. OK and Cancel close the dialog, and getSelectedExpression
 * or getSelectedFilter then report the choice, or null after Cancel.
 */
package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.renvivel.gasgano.datamodel.ExprFilter;
import org.renvivel.gasgano.datamodel.OBComponentFilter;
import org.renvivel.gasgano.keyword.EqKeywordExpr;
import org.renvivel.gasgano.keyword.ExpressionTable;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.KeywordExpression;

/** 
 * This component defines a dialog box that lets the user
 * edit, duplicate, delete and select keyword expressions
 * stored in an expression table.
 */
public class FilterBuilder extends JDialog implements ActionListener,
                                                      ListSelectionListener
{
  // The expression builder!
  private ExpressionBuilder exprBuilder=null;

  // A table of keyword expressions
  private JScrollPane tableView=null;
  private JTable table=null;

  private JSplitPane mainPane=null;
  private JPanel lowerPanel=null;
  private JPanel   exprPanel=null;

  /**
   * Expression of the selected row, or null; after OK it is the dialog's result.
   */
  private KeywordExpression selectedExpression;

  /**
   * Row of selectedExpression, or -1 when there is none.
   */
  private int selectedIdx = -1;

  /**
   * Placeholder shown in the builder when no usable expression is selected.
   */
  private KeywordExpression emptyExpr;

  // Buttons acting on the selected expression
  private JButton selectExpr = null;
  private JButton deleteExpr = null;
  private JButton copyExpr = null;
  private JButton cancelExpr = null;
  // The table model & reference to file path
  private ExpressionTable exprTable=null;

  /**
   * Open the builder on a table file and print out the selection
   * @param args Command line argument.
   */
  public static void main(String[] args){
    String tablePath = null;

    if (args.length < 1) 
      {
        System.out.println("usage: <path to rule table>");
        System.exit(0);
      } 
    else 
      {
        tablePath = args[0];
      }

    // An unreadable file gives an empty table bound to the same path, so OK on that table writes
    // the first expression there.
    ExpressionTable rt = ExpressionTable.readFile (tablePath);
    if (rt == null) 
      {
        System.out.println("Failed to read/locate: " + tablePath +
                           " starting with an empty table.");
        rt = new ExpressionTable (tablePath);
      }

    // A hidden frame owns the dialog: the expression editors are placed beside their owner, which
    // is given the dialog's place.
    Frame owner = new Frame ();
    FilterBuilder s = new FilterBuilder (owner,
                                         "Filter Builder :"+tablePath,
                                         true, rt);

    s.addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
          {
            System.exit(0);
          }
      });

    s.pack();
    s.setLocation(100,300);
    owner.setBounds(s.getBounds());
    // show blocks until the modal dialog closes, so the line after it prints the final choice, or
    // null after Cancel.
    s.show();

    System.out.println("Selection: "+s.getSelectedExpression ());
    System.exit (0);
  }

  /**
   * @return whatever expression was selected and OK'ed 
   * in the dialog.
   */
  public KeywordExpression getSelectedExpression ()
  {
    return selectedExpression;
  }

  /**
   * Wraps the chosen expression in an ExprFilter, or returns null when none was chosen.
   */
  public OBComponentFilter getSelectedFilter ()
  {
    OBComponentFilter rc = null;
    if (selectedExpression != null)
      {
        rc = new ExprFilter (getSelectedExpression ());
      }
    return rc;
  }

  /**
   * Constructor.
   */
  public FilterBuilder(Frame parent,
                       String title,
                       boolean modal,
                       ExpressionTable et)
  {
    super(parent, title, modal);
    exprTable = et;
    init(parent);
  }

  /**
   * Builds the placeholder KEYWORD = "value" expression.
   */
  private KeywordExpression getEmptyExpression ()
  {
    Keyword k = new Keyword ("KEYWORD", null);

    return new KeywordExpression (new EqKeywordExpr (k, 
                                                     new String ("value")));
  }

  /** 
   * Method to create the components, the layout, the listeners
   * on the components.
   */
  private void init(Frame parent)
  {

    emptyExpr = getEmptyExpression ();

    exprPanel = new JPanel (new BorderLayout ());
    exprPanel.setBorder (new BevelBorder (BevelBorder.LOWERED));

    // The data model and the keyword table display
    table = new JTable (exprTable);

    // Set the column width to something more reasonable
    table.getColumnModel ().getColumn (0).setMinWidth (350);
    table.getColumnModel ().getColumn (0).setPreferredWidth (350);


    ListSelectionModel lsm = table.getSelectionModel ();
    if (lsm != null)
      {
        // With single selection, the minimum selected index used in valueChanged is the only one.
        lsm.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
        lsm.addListSelectionListener (this);
      }
    tableView = new JScrollPane (table);
    tableView.setPreferredSize (new Dimension (600,150));

    // The expression builder
    exprBuilder = new ExpressionBuilder (parent);
    exprBuilder.setPreferredSize (new Dimension (800,150));
    exprBuilder.setBorder (new BevelBorder (BevelBorder.LOWERED));

    // Select buttons
    selectExpr = new JButton ("OK");
    selectExpr.addActionListener (this);

    copyExpr = new JButton ("Duplicate");
    copyExpr.addActionListener (this);
    deleteExpr = new JButton ("Delete");
    deleteExpr.addActionListener (this);

    cancelExpr = new JButton ("Cancel");
    cancelExpr.addActionListener (this);

    lowerPanel = new JPanel();
    lowerPanel.add (selectExpr);
    lowerPanel.add (copyExpr);
    lowerPanel.add (deleteExpr);
    lowerPanel.add (cancelExpr);

    // create the layout and add components
    getContentPane ().add (tableView, BorderLayout.NORTH);
    getContentPane ().add (exprBuilder, BorderLayout.CENTER);
    getContentPane ().add (lowerPanel, BorderLayout.SOUTH);

    updateButtons (false);
  }

  public void valueChanged (ListSelectionEvent e)
  {
    int newSelectedIdx;
    if (e == null) return;
    // Intermediate events of a drag are skipped, so edits are committed once, on the final row.
    if (e.getValueIsAdjusting ()) return; // don't respond to scrolls and such
    
    ListSelectionModel lsm = (ListSelectionModel)e.getSource ();
    if (lsm.isSelectionEmpty ())
      {
        newSelectedIdx = -1;
      }
    else
      {
        newSelectedIdx = lsm.getMinSelectionIndex ();
      }

    // By selecting another expr, you accept changes to the one just being built
    commitEdits ();

    // A cleared selection disables the buttons and shows the placeholder.
    if (newSelectedIdx < 0)
      {
        selectedExpression = null;
        selectedIdx = -1;
      }
    else
      {
        selectedExpression = exprTable.elementAt (newSelectedIdx);
        selectedIdx = newSelectedIdx;
      }

    // activate buttons if a row is selected
    updateButtons (selectedExpression != null);
    displayExpression (selectedExpression);
  }

  /**
   * OK, Duplicate and Delete follow the selection together. OK is then set again so it stays on
   * for an empty table, which lets the builder's first expression be added.
   */
  private void updateButtons (boolean enabled)
  {
    selectExpr.setEnabled (enabled);
    copyExpr.setEnabled (enabled);
    deleteExpr.setEnabled (enabled);
    // OK stays available on an empty table so a first expression can be added
    selectExpr.setEnabled (enabled || exprTable.getRowCount () == 0);
  }

  /**
   * Copy the values on the UI back into the appropriate table value
   */
  private void commitEdits ()
  {
    // Edits are detected by comparing string forms, so a builder text equal to the selected
    // expression's replaces nothing. Otherwise the row is replaced and selectedExpression is
    // re-read from the saved index, so it refers to the object now stored there.
    KeywordExpression expr = exprBuilder.getKeywordExpression ();
    if ((selectedExpression != null) && (expr != null))
      {
        String exprStr = expr.toString ();
        boolean write = false; // true if need to write changed table
        String selectedExprStr = selectedExpression.toString ();
        write = !exprStr.equals (selectedExprStr);

        if (write)
          {
            int selIdx = selectedIdx;
            exprTable.replaceElement (selectedExpression,
                                      expr);    
            selectedIdx = selIdx;
            selectedExpression = exprTable.elementAt (selectedIdx);
          }
      }
  }

  /* 
   * writeFile - Commit the changes to the table's associated file.
   */
  private void writeFile ()
  {
    // A failed write is only reported; the table in memory keeps the changes.
    try { exprTable.writeFile (); }
    catch (IOException e) 
      { userMessage ("Error saving file: "+this.exprTable.getTablePath ()); }
  }

  public void actionPerformed (ActionEvent a)
  {

    if (a.getSource () == selectExpr)
      {
        // With rows present, OK commits pending edits to the selected row; on an empty table the
        // builder's expression becomes row 0, which the lookup below reads.
        if (exprTable.getRowCount () != 0) 
          {
            commitEdits ();

          }
        else 
          {
            selectedExpression = exprBuilder.getKeywordExpression ();
            exprTable.addElement (selectedExpression);
            selectedIdx = 0;
          }

        writeFile ();

        // The dialog closes only if the builder yields an expression, and selectedExpression is
        // re-read so it is the stored object.
        KeywordExpression expr = exprBuilder.getKeywordExpression ();
        if (expr != null)
          {
            selectedExpression = exprTable.elementAt (selectedIdx);
            setSelectedRow (selectedIdx);
            displayExpression (selectedExpression);
            setVisible (false);
            dispose ();
          }
        else
          {
            userMessage ("Error, no expression found in builder.");
          }
      }

    else if (a.getSource () == deleteExpr)
      {
        int idx;
        if (selectedExpression != null)
          {
            // After removal, the same index holds the following row. Deleting the last row moves
            // the index back one: for three rows, deleting row 2 gives 1. An emptied table gives
            // -1.
            idx = selectedIdx;
            exprTable.removeElement (selectedExpression);
            writeFile ();
            
            selectedIdx = idx;
            if (selectedIdx >= exprTable.getRowCount ())
              {
                selectedIdx = exprTable.getRowCount ()-1;
              }
            if (selectedIdx >= 0)
              {
                selectedExpression = exprTable.elementAt (selectedIdx);
              }
            else
              {
                selectedExpression = null;
                selectedIdx = -1;
              }
            setSelectedRow (selectedIdx);
            displayExpression (selectedExpression);
          }
        else
          {
            userMessage ("No expression selected to delete");
          }
      }
    else if (a.getSource () == copyExpr)
      {
        if (selectedExpression != null)
          {
            // Pending edits are committed first so the copy includes them; the copy is appended as
            // the last row and selected.
            commitEdits ();
            selectedExpression = selectedExpression.copy ();
            exprTable.addElement (selectedExpression);
            writeFile ();

            selectedIdx = exprTable.getRowCount () - 1;
            setSelectedRow (selectedIdx);
            displayExpression (selectedExpression);
          }
        else 
          {
            userMessage ("No expression selected to copy");
          }
      }
    else if (a.getSource () == cancelExpr)
      {
        // selectedExpression is nulled before clearSelection fires valueChanged, so commitEdits
        // finds nothing selected and uncommitted edits are discarded.
        selectedExpression = null;
        selectedIdx = -1;
        table.clearSelection ();
        setVisible (false);
        dispose ();
      }
  }

  private void setSelectedRow (final int row)
  {
    // Rows outside 0..rowCount-1, including -1, are ignored. Selection and scrolling are deferred
    // to the event queue, and the selection change then runs valueChanged.
    if ((row >= 0) && (row < table.getRowCount ()))
      {
        SwingUtilities.invokeLater (new Runnable (){
            public void run ()
              {
                table.getSelectionModel ().setSelectionInterval (row, row);
                table.scrollRectToVisible (table.getCellRect (row, 0, false));
              }});
      }
  }

  private void displayExpression (KeywordExpression c)
  {
    // An expression without a tree falls back to the placeholder.
    if ((c != null) && (c.getExpressionTree () != null))
      {
        this.exprBuilder.setKeywordExpression (c);
      }
    else 
      {
        this.exprBuilder.setKeywordExpression (this.emptyExpr);
      }
  }

  /**
   * Regular alert.
   */
  public void userMessage (String msg)
  {
    JOptionPane.showMessageDialog (this, msg);
  }


  public void setVisible (boolean vis)
  {
    // When shown with rows but no selection, row 0 is chosen. selectedExpression is still null
    // here, so the placeholder appears until the deferred selection runs valueChanged, which loads
    // row 0.
    if (vis && (selectedIdx < 0) && (exprTable.getRowCount () > 0))
      {
        selectedIdx = 0;
        setSelectedRow (selectedIdx);
        displayExpression (selectedExpression);
      }
    super.setVisible (vis);
  }
}
