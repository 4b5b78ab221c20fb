/*
 * Edits a RuleTable in one window. A JTable listing the rules sits on top; below it, instrument
 * and classification fields and an ExpressionBuilder show the selected rule, with buttons to add,
 * replace, delete, reset and reorder rules. Selecting a row loads that rule into the editors
 * through valueChanged and displayRule, and before the row changes, cancelChanges compares the
 * editors with the selected rule and asks whether unsaved edits may be dropped. Every change to
 * the table, including appending another rule file, is written back to the table's path at once by
 * saveFile. selectedRule and previousSelectionIndex track the current row and are kept in step
 * with the selection model.
 */
package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.renvivel.dfs.gui.SwingFileChooser;
import org.renvivel.gasgano.keyword.ClassificationRule;
import org.renvivel.gasgano.keyword.EqKeywordExpr;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.KeywordExpression;
import org.renvivel.gasgano.keyword.RuleTable;

public class ClassificationBuilder extends JFrame
				   implements ActionListener,
				              ListSelectionListener {

    private static final String importLabel = "Append other rule file" ;
    private static final String quitLabel = "Dismiss" ;
    	
	private ExpressionBuilder exprBuilder ;
	private JScrollPane tableView ;
	private JTable table ;
	private JSplitPane mainPane ;
	private JPanel lowerPanel ;
	private JPanel rulePanel ;
    private javax.swing.JFileChooser fileChooser ;
    /**
     * When true, Dismiss ends the JVM instead of only hiding the window. Only the standalone main
     * sets it.
     */
    private boolean exitOnDismiss = false ;

    /**
     * The table's own rule object that the editors were filled from, or null when no row is
     * selected. Replace edits this object in place.
     */
    private ClassificationRule selectedRule ;

	private JButton addRule,deleteRule,saveRule,cancelRule,dismissPanel ;
	private JButton moveUp, moveDown ;
	private JTextField instrumentEntry, classificationEntry ;
	private RuleTable ruleTable ;
	/**
	 * The last row accepted by valueChanged. It is used to restore the selection when the user
	 * refuses to discard edits, and as the base row for moves.
	 */
	private int previousSelectionIndex = -1;
	/**
	 * Set just before the old selection is restored, so that the listener call caused by that
	 * restore is skipped instead of prompting again.
	 */
	private boolean selectionCancelled  = false;
	//initialise rule panel color
	private static Color rulePanelColor= ExpressionBuilder.getDefaultPanelColor();
	

	public static void main(String[] args) {
		
		String ruleTablePath = null ;
		
		if(args.length < 1) {
		    System.out.println("usage: <path to rule table>") ;
		    System.exit(0) ;
		}
		else ruleTablePath = args[0] ;		    
		
		// Same fallback as the launcher: an unreadable file gives an empty table that will still
		// be saved to the given path.
		RuleTable rt = RuleTable.readFile(ruleTablePath) ;
		if(rt == null) {
		    System.out.println("Failed to read/locate: " + 
			ruleTablePath + " starting with an empty table.") ;
		    rt = new RuleTable(ruleTablePath) ;
		}
		
		ClassificationBuilder s = new ClassificationBuilder(rt) ;		
		s.setExitOnDismiss(true) ;
		
		s.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		s.pack();
		s.setSize(780,640) ;
		s.setLocation(100,300) ;
		s.setVisible(true) ;
	}

	public ClassificationBuilder(RuleTable rt) {
		
		super("Classification Rule Builder: " + rt.getTablePath()) ;
		ruleTable = rt ;
		init() ;
	}
	
	private void init() {
		
		mainPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		rulePanel = new JPanel(new BorderLayout()) ;
		//set background color and border of rulePanel
		rulePanel.setBackground(rulePanelColor);
		rulePanel.setBorder(new javax.swing.border.LineBorder(Color.DARK_GRAY, 2));
		lowerPanel = new JPanel(new BorderLayout()) ;
		//set background color 
		lowerPanel.setBackground(rulePanelColor);
		// The RuleTable is the table's model, so row counts, row updates and the rows the
		// selection indexes refer to all come from it.
		table = new JTable(ruleTable) ;
		
		// The first two columns are kept narrow, at 7 pixels, and the third is given 350 pixels.
		table.getColumnModel().getColumn(0).setMinWidth(7);
		table.getColumnModel().getColumn(0).setPreferredWidth(7);
		table.getColumnModel().getColumn(1).setMinWidth(7);
		table.getColumnModel().getColumn(1).setPreferredWidth(7);
		table.getColumnModel().getColumn(2).setMinWidth(350);
		table.getColumnModel().getColumn(2).setPreferredWidth(350);
		
		//Allow only single row selection
		ListSelectionModel lsm = table.getSelectionModel() ;
		if(lsm != null) {
		    // With single selection, getMinSelectionIndex is the one selected row that the rest of
		    // the class relies on.
		    lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION) ;
		    lsm.addListSelectionListener(this) ;
		}
	
		tableView = new JScrollPane(table) ;
		tableView.setPreferredSize(new Dimension(600,500)) ;
		tableView.setMinimumSize(new Dimension(100,100)) ;
		mainPane.setTopComponent(tableView) ;
		
		JPanel p = new JPanel(new GridLayout(2,2)) ;
		//set background color 
		p.setBackground(rulePanelColor);
		
		//set justification of JLabels to RIGHT
		p.add(new JLabel("Instrument: ",  SwingConstants.RIGHT)) ;
		
		instrumentEntry = new JTextField(20) ;
		
		p.add(instrumentEntry) ;
		p.add(new JLabel("Classification: ", SwingConstants.RIGHT)) ;
		
		classificationEntry = new JTextField(20) ;
		
		p.add(classificationEntry) ;
		//add upper pane to rulePanel
		rulePanel.add(p, BorderLayout.NORTH);
		
		//add expr builder to the center of rulePanel
	    exprBuilder = new ExpressionBuilder(this) ;
	    rulePanel.add(exprBuilder, BorderLayout.CENTER);
	    
	    //create button panel
		p = new JPanel() ;
		addRule = new JButton("Add Rule to table");
		addRule.addActionListener(this);

		deleteRule = new JButton("Delete Selected Rule");
		deleteRule.addActionListener(this);

		saveRule = new JButton("Replace Selected Rule");
		saveRule.addActionListener(this);
		cancelRule = new JButton("Reset Displayed Rule");
		cancelRule.addActionListener(this);
		
		moveUp = new JButton("Move Up") ;
		moveUp.addActionListener(this);
		moveDown = new JButton("Move Down") ;
		moveDown.addActionListener(this);
		
		p.add(moveUp) ;
		p.add(moveDown) ;
		p.add(addRule) ;
		p.add(deleteRule) ;
		p.add(saveRule) ;
		p.add(cancelRule) ;
		//add buttons to 'border' panel (South)
		lowerPanel.add(p, BorderLayout.SOUTH);
		//add rulePanel to lowerPanel (Center)
		lowerPanel.add(rulePanel, BorderLayout.CENTER);
		
		mainPane.setBottomComponent(lowerPanel);
		
		getContentPane().add(mainPane, BorderLayout.CENTER) ;

		addMenu() ;
		
		selectedRule = null ;
		displayRule(selectedRule) ;

	}

	/**
	 * Rebuilds every component for the new table. removeAll is needed first, or the old split pane
	 * would stay in the content pane beside the new one.
	 */
	public void setRuleTable(RuleTable rt) {
		
		this.setTitle("Classification Rule Builder: " + rt.getTablePath()) ;
		ruleTable = rt ;
		getContentPane().removeAll() ;
		init() ;
		this.pack() ;
	}
	
	private void addMenu() {
		
		MenuBar mb = new MenuBar() ;
		Menu menu = new Menu("File") ;
		MenuItem mi = null ;
		mi = new MenuItem(importLabel) ;
		mi.addActionListener(this) ;
		menu.add(mi) ;
		mi = new MenuItem(quitLabel) ;
		mi.addActionListener(this) ;
		menu.add(mi) ;
		mb.add(menu) ;

		setMenuBar(mb) ;
	}
		
	public void valueChanged(ListSelectionEvent e) {
		int i = -1 ;
		// Events sent while the selection is still changing are ignored, so a rule is loaded only
		// once the selection settles.
		if( e == null || e.getValueIsAdjusting())
			return ;

		// This consumes the single event fired by restoring the previous row below.
		if(selectionCancelled){
			selectionCancelled = false;
			return;
		}
		
		ListSelectionModel lsm = (ListSelectionModel)e.getSource() ;
		if(lsm.isSelectionEmpty()) {
		    selectedRule = null ;
		    displayRule(selectedRule) ;
		}
		else {
			// For example, while row 2 has unsaved edits and row 5 is clicked, declining sets the
			// selection back to row 2, the event from that is swallowed, and the edited text stays
			// in the editors.
			if(!cancelChanges()){
				selectionCancelled = true;
				lsm.setSelectionInterval(previousSelectionIndex,previousSelectionIndex);
				return;
			}
			i = lsm.getMinSelectionIndex() ;
			previousSelectionIndex = i;
			selectedRule = ruleTable.elementAt(i) ;
			displayRule(selectedRule) ;
		}		
	}
	
	/**
	 * Returns true, meaning go ahead, when no rule is selected, when the builder yields no
	 * expression, or when the editors equal the selected rule. Otherwise it returns true only if
	 * the user confirms.
	 */
	private boolean cancelChanges(){
		
		boolean rc = true;
		
		if((selectedRule != null) &&
		   (exprBuilder.getKeywordExpression() != null)){
			ClassificationRule cr = new ClassificationRule();
			cr.setClassification(classificationEntry.getText());
		    cr.setInstrument(instrumentEntry.getText());
		    cr.setRule(this.exprBuilder.getKeywordExpression());
			
			if(!selectedRule.equals(cr)) {
				String tmpString = "There are unsaved changes in the selected rule.\n" +
				"OK to discard changes to " +
				cr.getInstrument() + " rule \"" +
				cr.getClassification() + "\" ?";
			    // JOptionPane.OK_OPTION is 0, so any other answer, including closing the dialog,
			    // keeps the edits.
			    rc = JOptionPane.showConfirmDialog(this, tmpString, "Warning", JOptionPane.OK_CANCEL_OPTION) == 0;
			}
		} 
		return rc;
	} 

    //Invoked by the buttons and the menu items
    public void actionPerformed(ActionEvent event) {
		
		// Buttons are told apart by source, and menu items by action command, which is compared by
		// reference with the label constants they were created with.
		KeywordExpression expr = null ;
		String classif = null ;
		String inst = null ;
		ListSelectionModel lsm = table.getSelectionModel() ;

	//REPLACE Rule
		if(event.getSource() == saveRule) {
		    if(selectedRule == null) {
				this.userMessage("No rule selected to replace") ;
				return ;
		    }

		    classif = classificationEntry.getText() ;
		    if((classif == null) || (classif.length() < 1)) {
				this.userMessage("Classification field is empty") ;
				return ;
		    }

		    inst = instrumentEntry.getText() ;
		    if((inst == null) || (inst.length() < 1)) {
				this.userMessage("Instrument field is empty") ;
				return ;
		    }

		    // The fields are written into the selected rule only if the builder yields an
		    // expression. The table is saved, and then the model is told that the selected row
		    // changed so it redraws.
		    expr = exprBuilder.getKeywordExpression() ;	
		    if(expr != null) {
				selectedRule.setClassification(classif) ;
				selectedRule.setInstrument(inst) ;	
				selectedRule.setRule(expr) ;
				saveFile() ;
				ruleTable.fireTableRowsUpdated(lsm.getMinSelectionIndex(), lsm.getMinSelectionIndex()) ;
		    }		
		    else this.userMessage("Expression not saved.") ;
		}

	//ADD Rule
		else if(event.getSource() == addRule) {

		    classif = classificationEntry.getText() ;
		    if((classif == null) || (classif.length() < 1)) {
				this.userMessage("Classification field is empty") ;
				return ;
		    }

		    inst = instrumentEntry.getText() ;
		    if((inst == null) || (inst.length() < 1)) {
				this.userMessage("Instrument field is empty") ;
				return ;
		    }

		    expr = exprBuilder.getKeywordExpression() ;	
		    if(expr != null) {
				ClassificationRule c = new ClassificationRule() ;
				c.setClassification(classif) ;
				c.setInstrument(inst) ;	
				c.setRule(expr) ;
				// The new rule goes to the end and is saved. Clearing the selection first makes
				// valueChanged reset selectedRule to null, so selecting the new last row loads it
				// without an unsaved-changes prompt. For example, a table of 4 rules grows to 5
				// and row 4 is selected.
				ruleTable.addElement(c) ;
				saveFile() ;
				table.clearSelection() ;
				int row = ruleTable.getRowCount() - 1 ;
				if(row >= 0) lsm.setSelectionInterval(row,row) ;
			else lsm.clearSelection() ;
			displayRule(c) ;
		    }		
		    else this.userMessage("Expression not saved.") ;
		}

	//DELETE Rule
		else if(event.getSource() == deleteRule) {
		    if(selectedRule != null) {	
				// The index is taken before removal. Afterwards the same index holds the following
				// rule, or the previous row is chosen if the last rule was deleted. For example,
				// deleting row 4 of 5 selects row 3, and deleting the only rule clears the
				// selection.
				int index = lsm.getMinSelectionIndex() ;			
				ruleTable.removeElement(selectedRule) ;
				saveFile() ;
				
				if(index < ruleTable.getRowCount()) {
					table.clearSelection() ;
					if(index >= 0) lsm.setSelectionInterval(index,index) ;
					else lsm.clearSelection() ;
				}
				else { 
					//index >= rule table rows
					table.clearSelection() ;
					if(index > 0) lsm.setSelectionInterval(index-1,index-1) ;
					else lsm.clearSelection() ;
				}	
		    }				
		    else this.userMessage("No rules selected to delete") ;
		}

	//REVERT to last save
		else if(event.getSource() == cancelRule) {
			// Reloads the editors from the stored rule and discards edits. With no rule selected,
			// it shows the placeholder expression.
			displayRule(selectedRule) ;
		}
	
	//DISMISS
		else if((event.getActionCommand() == quitLabel) ||
			(event.getSource() == dismissPanel)) {
		    this.setVisible(false) ;
		    if(isExitOnDismiss()) System.exit(0) ;
		}
 
	//MOVE UP
		else if(event.getSource() == moveUp) {
			//Check if a rule is selected
				if(selectedRule == null) {
					this.userMessage("No rule selected to move") ;
					return ;
				}
				// Pending edits must be confirmed first, because reselecting the moved rule
				// reloads the editors from the stored rule.
				if(!cancelChanges()) return;
				if(ruleTable.moveElementUp(selectedRule)) {
				    saveFile() ;
				    // previousSelectionIndex is the rule's row before the move. For example,
				    // moving row 3 up selects row 2 and scrolls it into view.
				    int index = previousSelectionIndex;
					if(index > 0) {
						lsm.setSelectionInterval(index-1,index-1) ;
						table.scrollRectToVisible(table.getCellRect(index-1, 0, true));
					}
					else lsm.clearSelection() ;				
				}
		}
		
	//MOVE DOWN
			else if(event.getSource() == moveDown) {
				if(selectedRule == null) {
					this.userMessage("No rule selected to move") ;
					return ;
				}
				if(!cancelChanges()) return;
				if(ruleTable.moveElementDown(selectedRule)) {
					saveFile() ;
					int index = previousSelectionIndex ;
					// For example, moving row 3 down selects row 4 and scrolls it into view.
					lsm.setSelectionInterval(index+1,index+1) ;
					table.scrollRectToVisible(table.getCellRect(index+1, 0, true));
		    }
	    }
		
		
	//APPEND RULE FILE
		else if(event.getActionCommand() == importLabel) {
		    importFile() ;
		}	
	}

	/**
	 * A rule without an expression tree is shown as no rule: the fields are cleared and a
	 * placeholder KEYWORD = value expression is loaded. Delete and the move buttons follow the
	 * argument, while Replace follows selectedRule.
	 */
	private void displayRule(ClassificationRule c) {
	
		if((c != null) && (c.getRule().getExpressionTree() != null)) {
		    classificationEntry.setText(c.getClassification()) ;
		    instrumentEntry.setText(c.getInstrument()) ;
		    exprBuilder.setKeywordExpression(c.getRule()) ;
		}
		else {
		    classificationEntry.setText("") ;
		    instrumentEntry.setText("") ;
		    KeywordExpression k = new KeywordExpression(
			new EqKeywordExpr(new Keyword("KEYWORD",null),new String("value"))) ;
		    exprBuilder.setKeywordExpression(k) ;   
		}
		
		deleteRule.setEnabled(c != null) ;
		moveUp.setEnabled(c != null) ;
		moveDown.setEnabled(c != null) ;
		saveRule.setEnabled(selectedRule != null) ;
	}
	
	public void userMessage(String msg) {
	    JOptionPane.showMessageDialog(this, msg) ;
	}
	
	/**
	 * The start directory is the folder of the current table file, or the user's home directory if
	 * that cannot be found. The chooser is created once and then reused, so later opens keep the
	 * directory it was left in. Appended rules are saved to this table's file at once.
	 */
	private void importFile() {
			
		String startPath = null ;
		try{startPath = 
			new File(ruleTable.getTablePath()).getParent(); }
		catch(Exception e) {
				System.out.println(e);
				System.out.println("rules file in preferences not correct");
		}
		if(startPath == null)
			startPath = System.getProperties().getProperty("user.home");
		if(fileChooser == null) {
				fileChooser = new SwingFileChooser(startPath) ;
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY) ;
				fileChooser.setApproveButtonText("Append") ;
				fileChooser.setMultiSelectionEnabled(false) ;
				fileChooser.setDialogTitle("Select rule file to be appended");
		}
		if(fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				File selectedFile = null ;
				selectedFile = fileChooser.getSelectedFile() ;
				ruleTable.importFile(selectedFile.toString()) ;
				saveFile() ;
		}
	}
	
	/**
	 * Writes the whole table to its own path. If writing fails, a dialog reports it and the change
	 * stays in memory.
	 */
	private void saveFile() {
			
			try { ruleTable.writeFile() ;}
			catch(IOException e) {
				userMessage("Error saving file: " + ruleTable.getTablePath()) ;
			}				
	}

	public boolean isExitOnDismiss() {
		return exitOnDismiss;
	}

	public void setExitOnDismiss(boolean exitOnDismiss) {
		this.exitOnDismiss = exitOnDismiss;
	}

}
