package org.renvivel.gasgano;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/** 
A FitsFileDisplay is a view of a FITS file as a table. The table holds two columns, left is the 
name and right is the value of the keyword.
A panel on the top allows to load a keyword filter, to switch filtering on and off, and 
to search the header for a string.
*/

public class FitsFileDisplay extends JPanel implements ActionListener,KeyListener {
	
	/**
	 * These controls are static and shared, so only the most recently built display owns them.
	 */
	private static JScrollPane tableView = new JScrollPane();
	
	private JTable table;
	
	private static JTextField findEntry = new JTextField(20);

	private static JRadioButton filterView = new JRadioButton();
	
	private String fileName;
	
	private FitsTableModel model;
	
	private boolean cltrDown = false;
	
	private static final String findLabel = "Find in header:";
	private static final String findButtonLabel = "find";
	private static final String filterLabel = "Filter";
	private static final String loadFilterLabel = "Load Filter";
	private static String findKeyEntry = null;
	private static boolean filtered;

	private static JPanel upperPanel = new JPanel(new BorderLayout());
	private static JPanel controlPanel = new JPanel();
	private static JPanel findPanel = new JPanel();
	private static JPanel filterPanel = new JPanel();
	private static JButton searchButton = new JButton(findButtonLabel);
	private static JButton loadFilterButton = new JButton(loadFilterLabel);
	private static JLabel titleLabel = new JLabel();


	/** Creates a <code>FitsFileDisplay()</code> object showing the given table model.
	 */
	public FitsFileDisplay(String title, FitsTableModel m)
	{
		super(new BorderLayout());
		// The static panels still hold the previous display's children, which must be removed
		// before adding them again.
		upperPanel.removeAll();
		controlPanel.removeAll();
		filterPanel.removeAll();
		findPanel.removeAll();

		titleLabel.setText(title);
		titleLabel.setHorizontalAlignment(JLabel.CENTER);
		titleLabel.setBorder(new EmptyBorder(5,0,5,0));
		titleLabel.setForeground(Color.black);


		model = m;
		table = new JTable(model);
		table.setCellSelectionEnabled(true);

		tableView.setViewportView(table);
		table.addKeyListener(this);

		
		// formerThis remembers the last registered listener, so each control notifies only the
		// newest display. Without removal, one click would run every earlier display's handler.
		if (formerThis != null) {  // to avoid double listening		
			// remove former ActionListener from listening to 
			// button, text field or radio button
			searchButton.removeActionListener(formerThis);		 
			loadFilterButton.removeActionListener(formerThis);		 
			findEntry.removeActionListener(formerThis);		 
			filterView.removeActionListener(formerThis);		 
		}		

		// Listen for actions on the controls
		searchButton.addActionListener(this);
		loadFilterButton.addActionListener(this);
		findEntry.addActionListener(this);
		filterView.addActionListener(this);
				
		formerThis = this;

  		// The search text and filter state are static, so they carry over into the next display.
  		if (findKeyEntry != null) {
			findEntry.setText(findKeyEntry);
		}
				
		model.setFiltered(filtered);
		filterView.setText(filterLabel);
		filterView.setSelected(model.isFiltered());
		
		upperPanel.add(titleLabel, BorderLayout.NORTH);
		filterPanel.add(loadFilterButton);
		filterPanel.add(filterView);
		filterPanel.setBorder(new LineBorder(Color.black));
		controlPanel.add(filterPanel);
				
		findPanel.add(new JLabel(findLabel) );
		findPanel.add(findEntry);
		findPanel.add(searchButton);
		findPanel.setBorder(new LineBorder(Color.black));
		controlPanel.add(findPanel);
				
		upperPanel.add(controlPanel, BorderLayout.SOUTH);
		
		add(tableView, BorderLayout.CENTER);
		add(upperPanel, BorderLayout.NORTH);
		
		// set file name
		fileName = model.getFileName();
	}
	
	private static FitsFileDisplay formerThis = null;
	
	/** Returns the table component of this FitsFileDisplay. */
	public JTable getTableComponent()
	{
		return table;
	}
	
	/**
	 * Action listener. It controls the filter mode and checks for the find button and
	 * field actions. Also updates the filter status for the constructor.
	 * */
	public void actionPerformed(ActionEvent e) {
		// if filter 
		if (e.getSource() == filterView ) {
			model.setFiltered(filterView.isSelected());
			filtered =  model.isFiltered();
			// The button is set from the model's answer rather than the click, keeping the two in
			// step.
			filterView.setSelected(filtered);                                                                                                                           
			return;
		} 			
		
		// if filter from file ... 
		if (e.getSource() == loadFilterButton ) {
			loadFilter();
			return;
		}
		
		// find button or field ...
		if ((e.getSource() == findEntry) || (e.getSource() == searchButton)) {

			// look for key entry
			findKeyEntry = findEntry.getText();
			String findKeyEntryU = findKeyEntry.toUpperCase();
			if (findKeyEntryU.length() > 0) {
								
				// start after the current selection
				int row, col;
				row = table.getSelectedRow();
				// With no valid selection the search starts at row 0. Because row is incremented
				// first, the start row is always checked last, after wrapping.
				if (( row < 0 ) || ( row > table.getRowCount())) {
					row = 0;
				}
				int startRow = row;
				boolean isFound = false;
				found : 
				while (table.getRowCount() > 0) {
					row += 1;
					if (row == table.getRowCount()) {
						row = 0;
					}
					col = 0;  // search in column 0 ("keywords")
					// The match is a case-insensitive substring, with the keyword column checked
					// before the value column in each row. Both columns must hold Strings for this
					// cast.
					if (((String)table.getValueAt(row, col)).toUpperCase().indexOf(findKeyEntryU) != -1) {
						isFound = true;
						break found;
					}
					col = 1;  // search in column 1 ("values")
					if (((String)table.getValueAt(row, col)).toUpperCase().indexOf(findKeyEntryU) != -1) {
						isFound = true;
						break found;
					}
					if (startRow == row) {
						// no match, break anyway to exit while loop 
						break found;
					}
				}
				
				// set new selection (switch off prev.)
				if (isFound) {
					// Exactly one cell, the match, is left selected.
					table.setRowSelectionInterval(row, row);
					table.setColumnSelectionInterval(col, col);
					
					//Uses getCellRect to extract the limits of a cell, which is used to set the position of the scrollpane
					Rectangle rect = table.getCellRect(row, col, true);
        			// show new selection in viewport
					table.scrollRectToVisible(rect);
				}
				else {
					JOptionPane.showMessageDialog(this,
						"'"+findEntry.getText()+"' not found.");
					return;
				}
			}
		}
	}
	
	
	/**
	* Lets the user choose a keyword list file and sets it as the global keyword filter.
	*/
	private void loadFilter()
	{
		JFileChooser chooser = new JFileChooser();
		DataModel dataModel = DataModel.getDataModel();
		chooser.setCurrentDirectory(new File(Application.getProperty("KEYWORDLIST_DIR")));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setDialogTitle("Select Keyword List");
		chooser.setApproveButtonText("Load");
		int returnVal = chooser.showOpenDialog(this);
		if ((returnVal != JFileChooser.APPROVE_OPTION) || (chooser.getSelectedFile() == null)) {
			// user pressed cancel
			return;
		}
		String selFile = chooser.getSelectedFile().getPath();
		KeywordTable keyTbl = new KeywordTable();
		if (!keyTbl.readFile(selFile)) {
			JOptionPane.showMessageDialog(this,"Warning: error reading: "+selFile);
		}
		// set the global keyword filter
		FitsFile.setKeywordFilter(keyTbl.getKeywordList());
	}
	
	
	/**
	* Key listener; copies the first selected cell to the system clipboard on Ctrl+C.
	*/

	public void keyPressed(KeyEvent key) {
		// ctrl key active and track 'c' key 
		if (key.getKeyCode() == KeyEvent.VK_CONTROL) {
			// Ctrl is tracked by press and release here, so Ctrl+C is recognised only while this
			// table has focus. Only the first selected cell is copied.
			cltrDown = true;
		} else if (key.getKeyCode() == KeyEvent.VK_C) {
			if (cltrDown) {
				// find selected cell
				int prevRow = -1;
				int prevCol = -1;
				int[] fRows = table.getSelectedRows();
				int[] fCols = table.getSelectedColumns();			
				if ((fRows.length > 0)  && (fCols.length > 0)) {
					int row, col;
					row = fRows[0];
					col = fCols[0];
					
					Toolkit toolkit = Toolkit.getDefaultToolkit();
					Clipboard clipboard = toolkit.getSystemClipboard();
					StringSelection strData = new StringSelection ((String)table.getValueAt(row, col));
					clipboard.setContents(strData, null);

				}
			}
		}
	}

	// required methods not used
	public void keyTyped(KeyEvent key) {
	}

	public void keyReleased(KeyEvent key) {
		if (key.getKeyCode() == KeyEvent.VK_CONTROL) {
			cltrDown = false;
		}
	}

}
