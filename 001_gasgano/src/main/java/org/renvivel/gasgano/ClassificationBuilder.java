/*
 * A Swing editor for an ordered table of classification rules, each pairing an instrument and a
 * classification name with a keyword expression. The rule table is the model of the upper JTable.
 * Selecting a row copies that rule into the text fields and the expression builder in the lower
 * panel. The buttons then write the edited fields back, add, delete or reorder rules, and each of
 * those changes is written straight to the table's file through saveFile. Selection changes are
 * guarded so that unsaved edits to the shown rule are not silently lost, using selectedRule,
 * previousSelectionIndex and selectionCancelled as shared state.
 */
package org.renvivel.gasgano;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// This is an application which allows manipulation of a table used for
// classifying fits files.  This classification is done by applying a set
// of logical tests on the header info of the files.


public class ClassificationBuilder
extends javax.swing.JFrame 
implements ActionListener, ListSelectionListener
{

  /**
   * The menu item's label also serves as its action command, which actionPerformed compares to
   * recognise the import request.
   */
  private static final String importLabel = "Append other rule file" ;
  /**
   * Same text as the Dismiss button, so the menu item and the button reach the same branch and
   * both hide the window.
   */
  private static final String quitLabel   = "Dismiss" ;


  // registered components for classification rule/instument keywords
  private ExpressionBuilder exprBuilder ;

  private JScrollPane tableView ;
  private JTable table ;
  private JSplitPane mainPane ;
  private JPanel lowerPanel ;  // container for rulePanel
  private JPanel rulePanel ;
  private JFileChooser fileChooser ;
  /**
   * The rule currently shown in the editor, or null when no row is selected; typing in the fields
   * leaves it unchanged until Replace Rule is pressed.
   */
  private ClassificationRule selectedRule ;
  private JButton addRule ;
  private JButton deleteRule ;
  private JButton saveRule ;
  private JButton cancelRule ;
  private JButton dismissPanel ;
  private JButton moveUp ;
  private JButton moveDown ;
  private JTextField instrumentEntry ;
  private JTextField classificationEntry ;
  private RuleTable ruleTable ;
  /**
   * The row to return to when the user declines to discard edits; it stays -1 until a row has been
   * selected.
   */
  private int previousSelectionIndex = -1 ;
  /**
   * Set just before the selection is restored in code, so that the event this restore fires is
   * swallowed once instead of prompting again.
   */
  private boolean selectionCancelled = false ;

  // this application takes one (mandatory) argument:  the file path to 
  // to Gasgano's classification.rule file.  If this file cannot be read
  // an empty table is used.
  public static void main (String args[]) {
    String path = null ;
    // Without an argument the program prints the usage line and exits with status 0.
    if (args.length < 1) {
      System.out.println ("usage: <path to rule table>") ;
      System.exit (0) ;

    } else {
      path = args[0] ;
    }

    // readFile yields null when the file can't be read; the empty table keeps the same path, so
    // the first save writes to that file.
    RuleTable t = RuleTable.readFile (path) ;
    if (t == null) {
      System.out.println ("Failed to read/locate: " + path + 
	" starting with an empty table.");
      t = new RuleTable (path);
    }

    ClassificationBuilder topWindow = new ClassificationBuilder (t) ;
    // Closing the frame ends the whole process, whereas the Dismiss actions only hide it.
    topWindow.addWindowListener (new WindowAdapter () {
      public void windowClosing (WindowEvent e) {
	System.exit (0) ;
      }
    });
    topWindow.pack () ;
    // Setting the size after pack replaces the packed size with a fixed 780 by 640 window.
    topWindow.setSize (780,640) ;
    topWindow.setLocation(100,300) ;
    topWindow.setVisible (true) ;
  }


  public ClassificationBuilder (RuleTable t) {
    super ("Classification Rule Builder: " + t.getTablePath()) ;
    ruleTable = t ;
    init () ;
  }

  /**
   * Builds every component from ruleTable and registers this object as listener for the table
   * selection, all buttons and the menu items; setRuleTable calls it again to rebuild everything
   * for a new table.
   */
  private void init() {
    mainPane = new JSplitPane (JSplitPane.VERTICAL_SPLIT) ;

    // lower panel refers to expression builder and rule-editing
    // buttons
    rulePanel = new JPanel (new BorderLayout()) ;
    rulePanel.setBorder (new BevelBorder (BevelBorder.LOWERED)) ;
    lowerPanel = new JPanel (new BorderLayout()) ;

    // upper panel refers to the rule table
    table = new JTable (ruleTable) ;
    // Columns 0 and 1 (instrument and classification) are kept narrow, and column 2, the
    // expression, gets most of the width.
    javax.swing.table.TableColumnModel cols = table.getColumnModel () ;
    cols.getColumn(0).setMinWidth (7) ;
    cols.getColumn(0).setPreferredWidth (7) ;
    cols.getColumn(1).setMinWidth (7) ;
    cols.getColumn(1).setPreferredWidth (7) ;
    cols.getColumn(2).setMinWidth (350) ;
    cols.getColumn(2).setPreferredWidth (350) ;
    ListSelectionModel selectionModel = table.getSelectionModel () ;
    if (selectionModel != null) {
      // Single selection keeps getMinSelectionIndex equal to the one selected row, which every
      // handler below relies on.
      selectionModel.setSelectionMode (
	ListSelectionModel.SINGLE_SELECTION) ;
      selectionModel.addListSelectionListener (this) ;
    }

    tableView = new JScrollPane (table) ;
    mainPane.setTopComponent (tableView) ;

    // add the instrument/classification part to the rule panel
    Container instrumentPanel = new JPanel (new GridLayout (2,2)) ;
    instrumentPanel.add (new JLabel ("Instrument: ", JLabel.RIGHT)) ;
    instrumentEntry = new JTextField (20) ;
    instrumentPanel.add (instrumentEntry) ;
    instrumentPanel.add (new JLabel ("Classification: ", JLabel.RIGHT)) ;
    classificationEntry = new JTextField (20) ;
    instrumentPanel.add (classificationEntry) ;
    rulePanel.add (instrumentPanel, BorderLayout.NORTH) ;

    // add the expression builder to the center of the rule panel
    exprBuilder = new ExpressionBuilder (this) ;
    rulePanel.add (exprBuilder, BorderLayout.CENTER) ;

    // add the buttons at the bottom of the lowerPanel
    Container p = new JPanel () ;

    addRule = new JButton ("Add Rule") ;
    addRule.addActionListener (this) ;

    deleteRule = new JButton ("Delete Rule") ;
    deleteRule.addActionListener (this) ;

    saveRule = new JButton ("Replace Rule") ;
    saveRule.addActionListener (this) ;

    cancelRule = new JButton ("Reset Rule") ;
    cancelRule.addActionListener (this) ;

    dismissPanel = new JButton ("Dismiss") ;
    dismissPanel.addActionListener (this) ;
    dismissPanel.setBorder (new CompoundBorder (
      new EmptyBorder (1,15,1,2), new CompoundBorder (
      new LineBorder (Color.black), new EmptyBorder (3,5,3,5)))) ;

    moveUp = new JButton("Up") ;
    moveUp.addActionListener(this);
    moveDown = new JButton("Down") ;
    moveDown.addActionListener(this);

    p.add (moveUp) ;
    p.add (moveDown) ;
    p.add (addRule) ;
    p.add (deleteRule) ;
    p.add (saveRule) ;
    p.add (cancelRule) ;
    p.add (dismissPanel, "Right") ;
    lowerPanel.add (p, BorderLayout.SOUTH) ;

    lowerPanel.add (rulePanel, BorderLayout.CENTER) ;
    mainPane.setBottomComponent (lowerPanel) ;

    getContentPane() .add (mainPane, BorderLayout.CENTER) ;

    addMenu () ;

  }


  /**
   * Swaps in another table by discarding the split pane and rebuilding all components, so the
   * fields and the expression builder start fresh; the file chooser is kept.
   */
  public void setRuleTable (RuleTable t) {
    setTitle ("Classification Rule Builder: " + t.getTablePath()) ;
    ruleTable = t ;
    getContentPane() .remove (mainPane) ;
    init () ;
    pack () ;
  }

  private void addMenu () {
    MenuBar mb = new MenuBar () ;
    Menu m = new Menu ("File") ;
    Menu submenu = null ;
    MenuItem i ;
    i = new MenuItem (importLabel) ;
    i.addActionListener (this) ;
    m.add (i) ;
    i = new MenuItem (quitLabel) ;
    i.addActionListener (this) ;
    m.add (i) ;
    mb.add (m) ;
    setMenuBar (mb) ;
  }


  /**
   * Loads the newly selected row into the editor; events that are still adjusting are ignored, and
   * an empty selection clears the editor. For example, if the rule on row 2 was edited and row 5
   * is clicked, pressing Cancel in the prompt puts the selection back on row 2, and the event from
   * that restore is consumed through selectionCancelled.
   */
  public void valueChanged (ListSelectionEvent e) {
    int selectedIndex = -1 ;
    if ((e == null) || (e.getValueIsAdjusting())) {
      return ;
    } else {
      if (selectionCancelled) {
        selectionCancelled = false ;
	return ;
      }
    }

    ListSelectionModel m = (ListSelectionModel)e.getSource () ;
    if (m.isSelectionEmpty()) {
      selectedRule = null ;
      displayRule (selectedRule);
      return;
    }

    // A comparison rule is built only when the builder yields an expression; otherwise the new
    // selection is accepted without asking.
    if ((selectedRule != null) && 
      (exprBuilder.getKeywordExpression() != null)) {

      ClassificationRule rule = new ClassificationRule () ;
      rule.setClassification (classificationEntry.getText()) ;
      rule.setInstrument (instrumentEntry.getText()) ;
      rule.setRule (exprBuilder.getKeywordExpression()) ;

      // if the edited rule differs from the selected one, ask before
      // discarding the changes; otherwise restore the previous selection
      if (! selectedRule.equals (rule)) {
	  int response = javax.swing.JOptionPane.showConfirmDialog (
      	    ClassificationBuilder.this, 
      	    "OK to discard changes to " + rule.getInstrument () + 
            " rule \"" + rule.getClassification () + "\" ?",
             "Warning", javax.swing.JOptionPane.OK_CANCEL_OPTION) ;

        // 0 is JOptionPane.OK_OPTION, so Cancel or closing the dialog keeps the edits.
        if (response != 0) {
          selectionCancelled = true ;
          // The model already holds the new row here, so the old row is set back explicitly; this
          // fires valueChanged again.
          m.setSelectionInterval (previousSelectionIndex, 
                                  previousSelectionIndex) ;
	  return ;
        }
      }
    } 
    selectedIndex = m.getMinSelectionIndex () ;
    previousSelectionIndex = selectedIndex ;
    selectedRule = ruleTable.elementAt (selectedIndex);
    displayRule (selectedRule) ;  
}


  // service actionListener for action buttons
  
  public void actionPerformed (ActionEvent evt) {
    ListSelectionModel model = table.getSelectionModel (); 
    int rowNdx = 0 ;
    if (evt.getSource() == saveRule) {
      if (selectedRule == null) {
        userMessage (new String ("No rule selected to replace")) ;
        return ;
      }

      String classif = classificationEntry.getText() ;
      if ((classif == null) || (classif.length () < 1)) {
        userMessage ("Classification field is empty") ;
        return ;
      }

      String instrument = instrumentEntry.getText () ;
      if ((instrument == null) || (instrument.length() < 1)) {
        userMessage ("Instrument field is empty") ;
        return ;
      }

      KeywordExpression exp = exprBuilder.getKeywordExpression () ;
      if (exp == null) {
	userMessage ("Expression not saved.");
        return ;
      }

      // The selected rule object is changed in place, and the table row already refers to it, so
      // the update event only repaints that row.
      selectedRule.setClassification (classif) ;
      selectedRule.setInstrument (instrument) ;
      selectedRule.setRule (exp) ;
      saveFile () ;
      rowNdx = model.getMinSelectionIndex () ;
      ruleTable.fireTableRowsUpdated (rowNdx, rowNdx) ;

      return ;

    } else if (evt.getSource() == addRule) {

      String classif = classificationEntry.getText() ;
      if ((classif == null) || (classif.length () < 1)) {
        userMessage ("Classification field is empty") ;
        return ;
      }

      String instrument = instrumentEntry.getText () ;
      if ((instrument == null) || (instrument.length() < 1)) {
        userMessage ("Instrument field is empty") ;
        return ;
      }

      KeywordExpression exp = exprBuilder.getKeywordExpression () ;
      if (exp == null) {
	userMessage ("Expression not saved.");
        return ;
      }

      // A new rule is appended to the end of the table after the same three checks as Replace.
      ClassificationRule rule = new ClassificationRule () ;
      rule.setClassification (classif) ;
      rule.setInstrument (instrument) ;
      rule.setRule (exp) ;
      ruleTable.addElement (rule) ;

      saveFile () ;

      // select the newly added rule (last row)
      table.clearSelection () ;
      model.setSelectionInterval (ruleTable.getRowCount() - 1, 
				ruleTable.getRowCount() - 1) ;
      displayRule (rule) ;
      return ;

    } else if (evt.getSource() == deleteRule) {

      if (selectedRule != null) {
	rowNdx = model.getMinSelectionIndex () ;
        ruleTable.removeElement (selectedRule) ;
	saveFile () ;
	// Keeps the cursor at the same position, because the row after the deleted one moves up into
	// rowNdx; if the last row was deleted, the new last row is chosen. For example, with three
	// rules, deleting index 2 leaves two, 2 < 2 fails, and row 1 is selected.
	if (rowNdx < ruleTable.getRowCount()) {
          table.clearSelection () ;
	  model.setSelectionInterval (rowNdx, rowNdx) ;
        } else {
          table.clearSelection () ;
          model.setSelectionInterval (rowNdx - 1, rowNdx - 1) ;
        }
      } else {
        userMessage ("No rules selected to delete") ;
        return ;
      }

    } else if (evt.getSource() == cancelRule) {
      // Reset discards edits by showing the stored rule again, or the blank template when no rule
      // is selected.
      displayRule (selectedRule) ;
      return ;

    } else if ((evt.getActionCommand() == "Dismiss") || 
	       (evt.getSource() == dismissPanel)) {
      setVisible (false) ;

    } else if (evt.getSource() == moveUp) {
      if (selectedRule == null) {
        userMessage ("No rule selected to move") ;
        return ;
      }
      // When moveElementUp reports false, nothing is saved and the selection stays where it is.
      if (ruleTable.moveElementUp (selectedRule)) {
        saveFile () ;
      } else {
        return ;
      }
      // The selection follows the moved rule one row up; this goes through valueChanged, which
      // compares the editor with selectedRule, the same rule object that was moved.
      int selRow = model.getMinSelectionIndex ();
      model.setSelectionInterval (selRow - 1, selRow - 1);

    } else if (evt.getSource() == moveDown) {
      if (selectedRule == null) {
        userMessage ("No rule selected to move") ;
        return ;
      }
      if (ruleTable.moveElementDown (selectedRule)) {
        saveFile () ;
      } else {
        return ;
      }
      // Same as for Up, with the selection following the rule one row down.
      int selRow = model.getMinSelectionIndex ();
      model.setSelectionInterval (selRow + 1, selRow + 1);

    } else if (evt.getActionCommand() == importLabel) {
      importFile () ;
    }
  }



  // shows the given rule in the editing fields, or a default
  // expression if there is no rule to show
  private void displayRule (ClassificationRule rule) {
    // A null rule, or one without an expression tree, yields empty fields and a template
    // expression of KEYWORD equal to "value" for the user to edit.
    if ((rule == null) || 
      (rule.getRule().getExpressionTree() == null)) {
      classificationEntry.setText ("") ;
      instrumentEntry.setText ("") ;
      KeywordExpression expr = new KeywordExpression (
	new EqKeywordExpr (new Keyword("KEYWORD", null), 
	new String("value"))) ;
      exprBuilder.setKeywordExpression (expr) ;
    } else {
      classificationEntry.setText (rule.getClassification()) ;
      instrumentEntry.setText (rule.getInstrument()) ;
      exprBuilder.setKeywordExpression (rule.getRule());
    }
  }



  /**
   * Shows a modal message dialog owned by this frame.
   */
  public void userMessage (String msg) {
    javax.swing.JOptionPane.showMessageDialog (this, msg);
  }


  /**
   * Lets the user pick another rule file, appends its rules to this table, then saves the combined
   * table to this table's own path.
   */
  private void importFile () {

    // set default path
    String path = null ;
    try
    {
      // getParent gives null for a bare file name; both that case and any exception fall back to
      // the user's home directory.
      path = (new File (ruleTable.getTablePath())).getParent () ;
    }
    catch ( Exception e )
    {
      System.out.println ( e ) ;
      System.out.println ( "rules file in preferences not correct" ) ;
    }
    if (path == null)
    path = System.getProperties().getProperty("user.home") ;
      
    // create the chooser on first use
    if (fileChooser == null) {
      fileChooser = new JFileChooser (path) ;
      fileChooser.setFileSelectionMode (JFileChooser.FILES_ONLY) ;
      fileChooser.setApproveButtonText ("Append") ;
      fileChooser.setMultiSelectionEnabled(false) ;
      fileChooser.setDialogTitle ("Select rule file to be appended") ;
    }
    // Pop up file chooser choosing to READ files
    if (fileChooser.showOpenDialog (this) == 
      JFileChooser.APPROVE_OPTION) {
      path = null ;
      File file = null ;
      file = fileChooser.getSelectedFile () ;
      ruleTable.importFile (file.toString()) ;
      saveFile(); 
    }
  }


   
  /**
   * Writes the full table to its path; an IOException is reported in a dialog and not passed on,
   * so callers carry on as if the save worked.
   */
  private void saveFile () { 
    try {
      ruleTable.writeFile () ;
    } catch (IOException e) {
      userMessage ("Error saving file: " + ruleTable.getTablePath()) ;
    }
  }
      

}
