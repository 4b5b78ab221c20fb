/*
 * Swing frame that lists the plain, non-hidden files of a base script directory, or of its
 * subdirectory named after the selected instrument, as a grid of cells. Double-clicking a
 * non-blank cell passes that file's absolute path and the three option flags to
 * gasganoDisplay.selectedFilesToCommand. Tree selection events and the override button both go
 * through displayScripts, which picks the directory and relabels the override button. The grid is
 * re-read from disk only in showBoard, so a directory switch refreshes the table only while the
 * frame is visible. The window size is recorded on each resize and reapplied on every showBoard.
 */
package org.renvivel.gasgano;

import jal.String.Sorting;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.renvivel.gasgano.gui.DFSFileTreeTable;

/**
 *   Frame listing the scripts found in the script directory (or in the
 *   sub-directory of the currently selected instrument). Double-clicking
 *   a script runs it on the selected files.
 */
public class ScriptDirBoard extends JFrame 
    implements ActionListener, TreeSelectionListener,ComponentListener {
    
    private boolean isBeingShown = false;
    private JFileChooser fc = null;
    private ScriptBoardModel scriptTableModel = null;
    JTable scriptTable = null;
    private JPanel scriptPanel = null;
    private JPanel buttonPanel = null;
    private JPanel radioPanel = null;

    private JButton dismissButton = null;
    private JButton overrideButton = null;
    private JRadioButton confirmButton = null;
    private JRadioButton classificationSupplyButton = null;
    private JRadioButton backGroundButton = null;

    /**
     * These three flags are read at double-click time and updated from their radio buttons in
     * actionPerformed.
     */
    boolean confirmExec = true;
    boolean classificationSupply = false;
    boolean backGround = false;
    private JScrollPane scrollPane = null;
    
    private String [] fileList = null;
    
    /**
     * The directory that double-clicked names are resolved against; displayInstrumentScripts and
     * displayDefaultScripts reassign it.
     */
    String selectedDir = null;
    private String baseDir = null;
    private String instrumentName = null;
    private File scriptDir = null;

    /**
     * Last size seen by componentResized; showBoard restores it so a reshown board keeps the
     * user's size.
     */
    private Dimension recordedBounds = null;
    // For communication 
    GasganoDisplay gasganoDisplay = null;
    private DFSFileTreeTable fsTree = null;
    
    /**
     * True while the base directory is listed; the override button flips it and the two display
     * methods set it to match what they show.
     */
    private boolean showingDefault = false;
    
    public ScriptDirBoard(String baseDir, GasganoDisplay gasganoDisplay,
			  DFSFileTreeTable fsTree) {

	super("Gasgano Script Directory Board");
	this.baseDir = baseDir;
	this.gasganoDisplay = gasganoDisplay;
	this.fsTree = fsTree;
	
	selectedDir = baseDir;
	
	// With a null base directory the constructor stops here, before any component or listener is
	// created.
	if (selectedDir == null) {
	    System.out.println("User selected null file?");
	    return;
	}
	
	
	scriptDir = new File(selectedDir);
	instrumentName = "";

	// The first listing is of the base directory; NoDirsFilter drops the instrument subdirectories
	// themselves from the grid.
	fileList = scriptDir.list(new NoDirsFilter());
	
	scriptTableModel = new ScriptBoardModel(fileList);
	
	// Model change signaled here...
	scriptTable = new JTable(scriptTableModel);

	scriptTable.setCellSelectionEnabled(true);
	
	scriptTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
	scriptTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	scriptTable.setPreferredScrollableViewportSize(new Dimension(240, 100));

 	// 
 	//Set up handler for selection
 	//
	
	scriptTable.addMouseListener(
             new MouseAdapter() {
	     public void mouseClicked(MouseEvent evt) {
  	         if (evt.getClickCount() == 2) {
  		     // Where did we click ?
  		     Point pt = evt.getPoint();
  		     int rowIndex = scriptTable.rowAtPoint(pt);
  		     int columnIndex = scriptTable.columnAtPoint(pt);
		     
  		     // rowAtPoint and columnAtPoint return -1 outside the cells, and padding cells hold
  		     // "", so both cases fall to the else branch.
  		     if (rowIndex != -1 && columnIndex != -1
  			 && !"".equals(scriptTable.getModel().getValueAt(rowIndex, columnIndex))) {	
			 // The path uses selectedDir as it is at click time, so it follows the directory most
			 // recently chosen by displayScripts.
			 String commandString = 
			     new String(selectedDir + File.separator + 
					(String)scriptTable.getModel().getValueAt(rowIndex, columnIndex));
			 // A relative base directory is resolved here against the process working directory.
			 String completeCommandPath = new File(commandString).getAbsolutePath();
			 
			 gasganoDisplay.selectedFilesToCommand(completeCommandPath, 
							       confirmExec,
							       classificationSupply,
							       backGround);
  		     } else {
  			 System.out.println("Clicked outside table");
  		     }
  	         }
	     }
	     });
	
	// Add the buttons
        dismissButton = new JButton("Dismiss");
	dismissButton.setSize(dismissButton.getMinimumSize());
	dismissButton.addActionListener(this);
	
	overrideButton = new JButton("use default scripts");
	overrideButton.setSize(overrideButton.getMinimumSize());
	overrideButton.addActionListener(this);
	
	//Add the radio buttons
        confirmButton = new JRadioButton("confirm");
        confirmButton.setSelected(confirmExec);
	confirmButton.addActionListener(this);
	
	classificationSupplyButton = new JRadioButton("Supply classification");
	classificationSupplyButton.addActionListener(this);
	classificationSupplyButton.setSelected(classificationSupply);
	
	backGroundButton = new JRadioButton("Run in background");
	backGroundButton.addActionListener(this);
	// Disabled, so the user cannot change backGround and it stays false.
	backGroundButton.setEnabled(false);
	backGroundButton.setSelected(backGround);
	
	// Create the main panels
	scriptPanel = new JPanel(new BorderLayout());
	buttonPanel = new JPanel(new BorderLayout());
	radioPanel = new JPanel(new GridBagLayout()); 

	scrollPane = new JScrollPane(scriptTable);
        scriptPanel.add(scrollPane, BorderLayout.CENTER);
	
	// Add the borders to the main script panel
	scriptPanel.setBorder(new TitledBorder(new EtchedBorder(), 
					       "Double-click to execute"));

	
	radioPanel.add(confirmButton);
	radioPanel.add(classificationSupplyButton);
	radioPanel.add(backGroundButton);

        radioPanel.setBorder(new EmptyBorder(2,5,2,5));
	
	// Map the button into the button panel
	buttonPanel.add(dismissButton, BorderLayout.EAST); 
	buttonPanel.add(overrideButton, BorderLayout.WEST); 
	buttonPanel.setBorder(new EmptyBorder(5,5,5,5));
	
	getContentPane().setLayout( new BorderLayout() );
	getContentPane().add(scriptPanel, BorderLayout.CENTER);
	getContentPane().add(buttonPanel, BorderLayout.NORTH);
	getContentPane().add(radioPanel, BorderLayout.SOUTH);
	
	// Closing only hides the frame, so the same instance and its state can be brought back with
	// showBoard.
	setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent evt) {
		    setVisible(false);
		}
	    });

	pack();
	addComponentListener(this);

	// Applies the initial instrument choice from fsTree, which must therefore be non-null.
	displayScripts();
    }
    
    
    /**
     * Each check compares the event source with one button; at most one branch runs per event.
     */
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == overrideButton)
        {
            // Flipping then redisplaying switches between default and instrument scripts; if the
            // instrument has no subdirectory, displayScripts still shows the defaults.
            showingDefault = !showingDefault;
            this.displayScripts();
        }
        // if source is the dismiss button then hide the window
	
	if (ae.getSource() == dismissButton) {
	    setVisible(false);
	}
	// If the source is the confirmButton button the update the script 
	// confirmation field
	if (ae.getSource() == confirmButton) {
	    confirmExec = confirmButton.isSelected();
	}
	// If the source is the classification supply button update the 
	// respective field
	if (ae.getSource() == classificationSupplyButton) {
	    classificationSupply = classificationSupplyButton.isSelected();
	}
        // If the source is the background button update the respective field
	if (ae.getSource() == backGroundButton) {
	    backGround = backGroundButton.isSelected();
	}
        
        
    }
    
    private void configureScriptButton()
    {
        // The update is queued to the Swing event thread rather than run on the caller's thread.
        SwingUtilities.invokeLater(new Runnable()
                {
                    public void run() {
                        // enable or disable the override button depending
                        // on whether there are scripts available for the
                        // currently selected instrument, see if the button
                        // should say show default scripts or show <something>
                        // scripts (where <something> is replaced by the name
                        // of the instrument for whom the scripts are shown)
                        overrideButton.setEnabled(instrumentName != null);
                        String name = "";
                        if (instrumentName != null) {
                          // With instrument "X" and showingDefault true the label reads "Show X
                          // Scripts"; with showingDefault false it reads "Show Default Scripts";
                          // with no instrument it is blank and the button is disabled.
                          name = showingDefault ? "Show " + instrumentName
                            + " Scripts" : "Show Default Scripts";
                        }
                        overrideButton.setText(name);
                    }
                });
    }
    
    
    public void valueChanged(TreeSelectionEvent e)
    {
        // A selection with no OB components leaves the current list unchanged.
        if (fsTree.getSelectedOBComponents().size() == 0)
            return;
        
        this.displayScripts();
    }
    
    public void displayScripts() {
        instrumentName = fsTree.getSelectedInstrument();
        // Clearing the name when no matching subdirectory exists makes the defaults show and
        // disables the override button.
        if (!this.canDisplayInstrumentScripts())
            instrumentName = null;
         if (showingDefault || instrumentName == null)
            this.displayDefaultScripts();
         else
             displayInstrumentScripts();
        this.configureScriptButton();
    }
    
    private boolean canDisplayInstrumentScripts()
    {
        if (instrumentName == null)
            return false;
        
        // Example: base "/s" and instrument "X" give "/s" + separator + "X"; it must exist and be
        // a directory.
        String dir = baseDir + File.separator + instrumentName;
        File scrDir = new File(dir);
        return scrDir.exists() && scrDir.isDirectory();
    }
    
    private void displayInstrumentScripts()
    {
	selectedDir = baseDir + File.separator + instrumentName;

	scriptDir = new File(selectedDir);
	// Add the borders to the main script panel
	scriptPanel.setBorder(new TitledBorder(new EtchedBorder(), 
					       "Double-click to execute (" + 
                                               instrumentName + ")"));
        
      // showBoard re-reads the files from the new scriptDir; the structure event and column refit
      // then make the grid redraw with its new shape.
      if (this.isVisible()) {
	this.showBoard();
	this.scriptTableModel.fireTableStructureChanged();
	this.scriptTable.sizeColumnsToFit(-1);
      }
      this.showingDefault = false;

    }

    private void displayDefaultScripts()
    {
        selectedDir = baseDir;
	scriptDir = new File(selectedDir);
	// Add the borders to the main script panel
	scriptPanel.setBorder(new TitledBorder(new EtchedBorder(), 
					       "Double-click to execute "));
      if (this.isVisible()) {
	this.showBoard();
	this.scriptTableModel.fireTableStructureChanged();
	this.scriptTable.sizeColumnsToFit(-1);
      }
      // Set true even when the defaults were shown only because no instrument applied, so the next
      // override click asks for instrument scripts again.
      this.showingDefault = true;
    }
    
    /** 
     * Make the file board visible on-screen 
     */
    public void showBoard() {
        setVisible(true);
	// The directory is listed again on every show, so files added on disk since the last show
	// appear.
	scriptTableModel.loadFiles(scriptDir.list(new NoDirsFilter()));
	if(recordedBounds != null)
	    setSize(recordedBounds);
    }

    /** 
     * Conceal the file board 
     */
    public void hideBoard() {
        setVisible(false);
    }
    
    public void componentResized(ComponentEvent e) {
	// Only the size is kept; moves are ignored.
	recordedBounds = getSize();
    }
    public void componentMoved(ComponentEvent e) {
    }
    public void componentShown(ComponentEvent e) {
    }
    public void componentHidden(ComponentEvent e) {
    }
    
    private static class NoDirsFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
	    // Names starting with "." are hidden files and are left out.
	    if (name.startsWith("."))
		return false;
	    // Subdirectories are excluded, so only plain files become double-clickable cells.
	    if ((new File(dir.toString() + File.separator + name)).isDirectory())
	        return false;
	    return true;
        }
    }
    
    /**
     * Table model that lays the sorted file names out row by row in a grid, padding the last row
     * with "" cells.
     */
    private static class ScriptBoardModel extends AbstractTableModel {

	// Lists shorter than this are shown in a single column
	private final int maxOneCol = 10;
	private int columns = 0;
	private int rows = 0;
	private int old_columns, old_rows;
	
	// Vector containing the file names displayed
	private Vector fileListLabel = new Vector();
	
	
	public ScriptBoardModel(String [] fileList) {
	    loadFiles(fileList);
	}
	
    	public int getColumnCount() {
	    return columns;
	}
	
	
	public int getRowCount() {
	    return rows;
	}
	
	
    	public Object getValueAt(int row, int col) {
	    // Cells are stored row-major: with 3 columns, row 2 column 1 reads element 2*3+1 = 7.
	    return fileListLabel.elementAt(row*columns + col);
	}
	
	public boolean isCellEditable(int row, int col) {
	    return false;
	}
	
	/**
	 * Return a blank string.
	 */
	public String getColumnName(int column) {
	    return new String("");
	}
	
	public void setValueAt(Object aValue, int row, int column) {
	}
	
	
	public void removeRow(int rowNum) {
	}
	
	public void insertRow(int rowNum) {
	}
	
	public void loadFiles(String [] fileList) {

	    // An unreadable or missing directory yields no list
	    if (fileList == null)
		fileList = new String[0];

	    /* Sort the array */
	    Sorting.sort(fileList, 0, fileList.length);
		
	    // Fewer than 10 files give one column; 9 files give 9 rows. Otherwise columns are the
	    // square root capped at 6: 23 files give 4 columns, 23/4 = 5 rounded up to 6 rows, so 24
	    // cells with one blank; 50 files give 6 columns and 9 rows.
	    if (fileList.length < maxOneCol) {
		columns = 1;
		rows = fileList.length;
	    } else {
		columns = Math.min( (int) Math.sqrt(fileList.length), 6);
		rows = fileList.length/columns;
		if (rows*columns < fileList.length)
		    rows++;
	    }
		    
	    fileListLabel.removeAllElements();
	    // setSize fills the vector with nulls up to the cell count; both loops below overwrite
	    // every one.
	    fileListLabel.setSize(rows*columns);

	    for (int i = 0; i < fileList.length; i++)
		fileListLabel.setElementAt(fileList[i], i);
			
	    // Padding cells hold "" rather than null, which the double-click handler treats as empty.
	    for (int i = fileList.length; i < rows*columns; i++)
		fileListLabel.setElementAt("",i);
	    	    
	    fireTableDataChanged();
	 
	    // A structure event fires only when the grid's shape changes; the previous sizes start at
	    // 0, so the first non-empty load always fires one.
	    if ((old_columns != columns) || (old_rows != rows))
		fireTableStructureChanged();
	    
	    old_columns = columns;
	    old_rows = rows;
			
	}
    }


	
}
