/*
 * A control strip for a tree table of data files: it regroups the tree, expands or collapses it,
 * searches it for text or for an item id, counts the selected items, and opens them in an external
 * viewer. It registers itself as the action listener for its own combo box and buttons and as the
 * tree's selection listener, so actionPerformed and valueChanged route every user action to the
 * matching method. Searches walk the shared model with a TreeModelIterator starting at the current
 * lead selection, then select and scroll to the hit. Viewer commands are read from PropertyDB
 * according to the file suffixes and the file count. In a pipeline environment two status labels
 * are also shown and recoloured by the pipeline status callbacks.
 */
package org.renvivel.gasgano;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.renvivel.dfs.gui.RecallingComboBox;
import org.renvivel.dfs.services.ServiceException;
import org.renvivel.dfs.services.gui.FileImageDisplayHandler;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.dfspipeline.DFSPipelineEnvironment;
import org.renvivel.gasgano.dfspipeline.DFSPipelineStatusListener;
import org.renvivel.gasgano.gui.DFSFileTreeTable;
import org.renvivel.gasgano.gui.DFSFileTreeTableModel;
import org.renvivel.gasgano.gui.GUIUtils;
import org.renvivel.gasgano.gui.JTreeTable;
import org.renvivel.gasgano.gui.TreeModelIterator;
import org.renvivel.gasgano.gui.TreeTableModel;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.viewers.ExternalViewer;
import org.renvivel.gasgano.viewers.ExternalViewerException;
import org.renvivel.gasgano.viewers.ExternalViewerFactory;

/**
 * Acts as the listener for its own controls and for tree selection, and also receives pipeline
 * status and image display requests through the two other interfaces it implements.
 */
public class TreeControlPanel extends JPanel 
   implements ActionListener, TreeSelectionListener, DFSPipelineStatusListener, FileImageDisplayHandler {

   private JComboBox           groupSelector;
   /**
    * The text of this button is its only state: it reads expandLabel or collapseLabel, and
    * actionPerformed picks expandTree or collapseTree from that text.
    */
   private JButton             expandTree;
   private RecallingComboBox   findEntry;
   private JButton             findButton;
   private JTreeTable          treeTable;
   /**
    * The same model the tree table displays; the searches read node values from it, and groupBy
    * only acts when it is a DFSFileTreeTableModel.
    */
   private TreeTableModel      model;
   
   // The labels for the combo box 
   private static final String groupByProgLabel = "Default grouping";
   /**
    * The three grouping labels, in combo order, map to groupBy levels 0, 1 and 2.
    */
   private static final String groupByDirLabel = "Group by Directory";
   private static final String groupByTelLabel = "Group by Telescope";

   // The labels for the expand button
   private static final String expandLabel = "expand";
   /**
    * These strings serve both as button text and as the action command that actionPerformed
    * compares against.
    */
   private static final String collapseLabel = "collapse";
   // The label for the find button
   private static final String findLabel = "find";
   
   /**
    * Created only when running in a pipeline environment; otherwise they remain null.
    */
   private JLabel              rbsLabel, doLabel;
   /**
    * Shows how many items are selected in the tree, refreshed by valueChanged.
    */
   private JLabel              selectedNumber;
   
   private JToolBar            toolBar;
   private JButton             displayButton;  
   private JButton             reportButton;  
   private JButton             scriptBoardButton;   
  
   /**
    * Receives the script board toggle, report generation and detail blanking requests from this
    * panel.
    */
   private GasganoDisplay      mainDisplay;
   
   
    /**
     * Builds the whole panel at once, so treeTable must already hold its tree, because init
     * registers this panel as that tree's selection listener.
     */
    public TreeControlPanel(JTreeTable treeTable, TreeTableModel model, 
    		                GasganoDisplay mainDisplay) {
        this.treeTable = treeTable;
        this.model= model;
        this.mainDisplay = mainDisplay;
                
        init();
    }
    
    private void init() {	
    	// Holds the three grouping labels; the Vector grows past its initial capacity as needed.
    	Vector items = new Vector(2);
    	
       setLayout(new BorderLayout());
        
    	// Create the 'group by' control
        items.addElement(groupByProgLabel);
        items.addElement(groupByDirLabel);
        items.addElement(groupByTelLabel);
        // The combo's items are the label constants themselves, so the item that actionPerformed
        // reads back is that very String object.
        groupSelector = new JComboBox(items);    	
        groupSelector.addActionListener(this);
         
        // Create the expand button
        expandTree = new JButton(expandLabel);
        expandTree.addActionListener(this);
        
        //Create the findpanel
        JPanel searchPanel = new JPanel();
        searchPanel.add(new JLabel("Find entry:"));
        // Pressing Enter here fires an action event from findEntry, which starts the same search
        // as the find button.
        findEntry = new RecallingComboBox(true, 20);
        findEntry.addActionListener(this);
        searchPanel.add(findEntry);
        findButton = new JButton(findLabel);
        findButton.addActionListener(this);
        searchPanel.add(findButton);
        searchPanel.setBorder(new LineBorder(Color.black, 1));
        
        // Put the grouping, expand and find controls in the center
        JPanel centerPanel = new JPanel();
        centerPanel.add(groupSelector);
        centerPanel.add(expandTree);
        centerPanel.add(searchPanel);
        add(centerPanel, BorderLayout.CENTER);
        
        // Create the east panel holding the selected frame counter.
        JPanel eastPanel = new JPanel(new BorderLayout());
        
        // Starts at zero until the first tree selection event updates it.
        selectedNumber = new JLabel("0");
        selectedNumber.setBorder(new EmptyBorder(3,1,10,6));
        
        // Listens on the JTree inside the tree table, not on the table, so every selection change
        // reaches valueChanged.
        treeTable.getTree().addTreeSelectionListener(this);
        eastPanel.add(selectedNumber, BorderLayout.WEST);

        // Check if we run as part of the pipeline. If yes draw status panel for DO and RBS
        if (DFSPipelineEnvironment.getInstance().isPipelineEnvironment()) {
            Font tmpFont = null;
            
            // Create the labels to indicate that the DO and RB services are running
            doLabel = new JLabel("DO");
            doLabel.setHorizontalTextPosition(SwingConstants.LEFT);
            // Bold version of the label's default font, shared by the DO and RBS labels.
            tmpFont = new Font(doLabel.getFont().getName(), 
                    Font.BOLD,
                    doLabel.getFont().getSize());
            
            rbsLabel = new JLabel("RBS");
            rbsLabel.setHorizontalTextPosition(SwingConstants.LEFT);
            doLabel.setFont(tmpFont);
            rbsLabel.setFont(tmpFont);
            
            JPanel infrastructurePanel = new JPanel();
            // An outer empty margin, then a blue line, then inner padding between the line and the
            // labels.
            infrastructurePanel.setBorder(
                    new CompoundBorder(
                            new EmptyBorder(2,2,2,5),
                            new CompoundBorder(
                                    new LineBorder(Color.blue),
                                    new EmptyBorder(1,5,1,5))
                    )
           );

            // Two rows, so RBS sits above DO.
            infrastructurePanel.setLayout(new GridLayout (2,1));
            infrastructurePanel.add(rbsLabel);
            infrastructurePanel.add(doLabel);
            eastPanel.add(infrastructurePanel, BorderLayout.EAST);
        }
        
        // Create the tool bar
        toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.setBorder(new EmptyBorder(1,10,1,1));
        // The shared ToolTipManager is global, so this 50 ms delay applies to every tooltip in the
        // application, not only to this tool bar.
        ToolTipManager.sharedInstance().setInitialDelay(50);

        // Icons are loaded from the classpath under the gasgano gui icons folder.
        ImageIcon tmpIcon = new ImageIcon(getClass().getResource(
                    "/org/renvivel/gasgano/gui/icons/video.gif"));
  	    displayButton = new JButton(tmpIcon);	       
  	    
	    tmpIcon = new ImageIcon(getClass().getResource(
        "/org/renvivel/gasgano/gui/icons/document.gif"));
	    reportButton = new JButton(tmpIcon);
	    	    	 		
	    tmpIcon = new ImageIcon(getClass().getResource(
            "/org/renvivel/gasgano/gui/icons/kdisknav.gif"));
	    
	    scriptBoardButton = new JButton(tmpIcon);
  	    
	    // All three tool bar buttons report to this panel, and actionPerformed tells them apart by
	    // event source.
	    displayButton.addActionListener(this);
	    scriptBoardButton.addActionListener(this);
	    reportButton.addActionListener(this);
	    	    
	    displayButton.setToolTipText("External Viewer");
	    scriptBoardButton.setToolTipText("Script Board");
	    reportButton.setToolTipText("Frames Report");
	    
	    toolBar.add(displayButton);
	    toolBar.add(reportButton);
	    toolBar.add(scriptBoardButton);

	    // The tool bar goes to the west of the surrounding border layout
	    add(toolBar, BorderLayout.WEST);
	    
        add(eastPanel, BorderLayout.EAST);
    }
    
    
    /**
     * Blue marks the DO service as running and white as stopped; doLabel exists only in a pipeline
     * environment.
     */
    public void notifyDORunning(boolean status) {
    	
        Color activeColor = Color.blue;
        
        if (status) {
            doLabel.setForeground(activeColor);
        } else {
            doLabel.setForeground(Color.white);
        }
    }
    
    
    /**
     * Same colour scheme as notifyDORunning, applied to the RBS label.
     */
    public void notifyRBSRunning(boolean status) {
    	
        Color activeColor = Color.blue;
        
        if (status) {
            rbsLabel.setForeground(activeColor);
        } else {        
            rbsLabel.setForeground(Color.white);
        }
    }

    
    /**
     * Branches are tested in order: grouping combo, then the expand/collapse toggle by its action
     * command, then a search triggered from the find combo or the find button, then the three tool
     * bar buttons.
     */
    public void actionPerformed(ActionEvent event) {
        
        if (event.getSource() == groupSelector) {
                String item = groupSelector.getSelectedItem().toString();
                // Identity comparison matches here because the selected item is the same constant
                // String that init placed in the combo.
                if (item == groupByProgLabel) {
                    groupBy(0);
                    // Each regrouping sets the toggle back to offer expand.
                    expandTree.setText(expandLabel);
                }
                if (item == groupByDirLabel) {
                    groupBy(1);
                    expandTree.setText(expandLabel);
                }
                if (item == groupByTelLabel) {
                    groupBy(2);
                    expandTree.setText(expandLabel);
                }          
        } else if (event.getActionCommand() == expandLabel) {
                    // A JButton's action command defaults to its text, so the toggle's current
                    // label decides this branch and the collapse branch.
                    expandTree.setText(collapseLabel);
                    expandTree();
        } else if (event.getActionCommand() == collapseLabel) {
                    expandTree.setText(expandLabel);
                    collapseTree();
        } else if (event.getSource() == findEntry || event.getActionCommand() == findLabel) {
          
            // The search runs only when the find combo reports a selected index; with index -1
            // nothing happens.
            if ( findEntry.getSelectedIndex() > -1 ) {

            	ImageIcon showPic = null;
                
            	// Two particular words, matched ignoring case, each show a bundled picture before
            	// the ordinary search runs; a missing resource leaves showPic null and no dialog
            	// appears.
            	if (findEntry.getText().equalsIgnoreCase("gasgano")) {
                    URL loc = getClass().getResource("/org/renvivel/gasgano/gui/icons/Gasgano2.gif");
                    if(loc != null) {
                        showPic = new ImageIcon(loc);
                    }
            	} else if (findEntry.getText().equalsIgnoreCase("podrace")) {
                    URL loc = getClass().getResource("/org/renvivel/gasgano/gui/icons/podrace_bg.jpg");
                    if(loc != null) {
                        showPic = new ImageIcon(loc);
                    }                    
            	}                  
                
            	// The picture is shown only when the panel sits inside a JFrame, which serves as
            	// the dialog's parent.
            	if (showPic != null && getTopLevelAncestor() instanceof JFrame){
                    JFrame parent = (JFrame)getTopLevelAncestor();
                    JOptionPane pane = new JOptionPane("", JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, showPic);
                    JDialog dialog = pane.createDialog( parent , "Gasgano");
                    // The option pane dialog is modal, so the tree search below starts only after
                    // the picture is dismissed.
                    dialog.show();                    
            	}
                    
            	// A failed search only tells the user; the selection is left unchanged.
            	if (!searchTree(findEntry.getText())) {
            		userMessage("\'" + findEntry.getText() + "\' not located.");
            	}
        	
            }
        } else if (event.getSource() == displayButton) {
            // Opens the currently selected items in the external viewer chosen by their file
            // suffix.
            callExternalViewer();
        } else if (event.getSource() == scriptBoardButton) {
            // Both tool bar actions are handed to the main display.
            mainDisplay.toggleScriptBoard();
        } else if (event.getSource() == reportButton) {
        	mainDisplay.generateReport();        	
        }
          
    }
    

    /**
     * Finds the node whose OBComponent id equals id exactly (case sensitive), selects it and
     * scrolls it into view; returns whether it was found.
     */
    public boolean searchTreeForOBComponent(String id) {
        Object endSearchNode = null, currentNode;
        boolean rc=false;
        TreePath tp, selPath;
        Rectangle r;
        
        // The search starts from the lead selection and also uses it as the place to stop.
        selPath = treeTable.getTree().getLeadSelectionPath();
        boolean found = false;
        Vector pathVector;
        TreeModelIterator iterator=null;
        int columnCount = model.getColumnCount();
        
        // With nothing selected, the root serves as both the start and the stop node.
        if (selPath != null) {
            endSearchNode = selPath.getLastPathComponent();
        } else {
            endSearchNode = model.getRoot();
        }
          
        // The iterator walks the model from the given path; each iteratePath call moves it one
        // node further.
        iterator = new TreeModelIterator(model, selPath);
                
        // The first node tested is the one after the start, and the loop stops either on a match
        // or once the iterator returns to the stop node.
        do {
        
            iterator.iteratePath();
            currentNode = (iterator.getCurrentPath()).lastElement();
            
            // Nodes that are not OBComponent, such as grouping nodes, can never match.
            if (currentNode instanceof OBComponent) {
                found = ((OBComponent)currentNode).getId().equals(id);            
            }                        
        } while (currentNode != endSearchNode && found == false);
      
        if (found == true) {
            pathVector = iterator.getCurrentPath();
            // The iterator's path Vector is copied into an array because TreePath takes an Object
            // array.
            Object[] path = new Object[pathVector.size()];
            
            for (int i=0; i < path.length; i++) {
                path[i] = pathVector.elementAt(i);
            }    
            tp = new TreePath(path);
            treeTable.getTree().setSelectionPath(tp);        
            // The selection path is deliberately set a second time.
            treeTable.getTree().setSelectionPath(tp);           
            // Scrolls the table to the rectangle of column 0 in the newly selected row.
            r = treeTable.getCellRect(treeTable.getSelectedRow(), 0, true);
            treeTable.scrollRectToVisible(r);
            return found;
        } 
        
        return found;
    }
    
    /**
     * Case-insensitive substring search over every column value of every node, using the same
     * start, stop and selection steps as searchTreeForOBComponent.
     */
    public boolean searchTree(String findString) {
        Object endSearchNode = null, currentNode;
        boolean rc=false;
        TreePath tp, selPath;
        Rectangle r;
        String nodeVal;
        Object cellValue;
        
        selPath = treeTable.getTree().getLeadSelectionPath();
        
        boolean found = false;
        Vector pathVector;
        TreeModelIterator iterator=null;
        int columnCount = model.getColumnCount();
        
        // Search is case insensitive.
        findString = findString.toUpperCase();
        
        // Start and stop node work as in searchTreeForOBComponent: the lead selection, or the root
        // when nothing is selected.
        if (selPath != null) {
            endSearchNode = selPath.getLastPathComponent();
        } else {
            endSearchNode = model.getRoot();
        }
          
        iterator = new TreeModelIterator(model, selPath);
                
        do {
        
            iterator.iteratePath();
            currentNode = (iterator.getCurrentPath()).lastElement();
            
            // Columns of the current node are checked left to right, and the first match ends both
            // this loop and the outer loop.
            for (int i=0; i < columnCount && found == false; i++) {

                cellValue = model.getValueAt(currentNode, i);
                
                if (cellValue != null) {
                    nodeVal = (cellValue.toString()).toUpperCase();                
                    // For example "bias" becomes "BIAS", and a cell "master_bias.fits" becomes
                    // "MASTER_BIAS.FITS", which contains it, so that node is a hit. Null cells are
                    // skipped.
                    if (nodeVal.indexOf(findString) != -1) {
                        found = true;
                    }
                    
                }
                
            }
           
        } while (currentNode != endSearchNode && found == false);
      
        
        // The hit's path from the root is rebuilt and selected, and its row is scrolled into view.
        if (found == true) {
            pathVector = iterator.getCurrentPath();
            Object[] path = new Object[pathVector.size()];
            
            for (int i=0; i < path.length; i++) {
                path[i] = pathVector.elementAt(i);
            }    
            tp = new TreePath(path);
            treeTable.getTree().setSelectionPath(tp);        
            // The selection path is deliberately set a second time.
            treeTable.getTree().setSelectionPath(tp);           
            r = treeTable.getCellRect(treeTable.getSelectedRow(), 0, true);
            treeTable.scrollRectToVisible(r);
            return found;
        } 
        
        return found;
    }

    /**
     * Every warning in this panel goes through GUIUtils with this panel as the anchor component.
     */
    private void userMessage(String msg) {
   	    GUIUtils.userMessage(this, msg);             
    }
      
    /**
     * Levels 0, 1 and 2 correspond to the three combo entries; for any other model type the call
     * does nothing.
     */
    public void groupBy(int gbLevel) {
        // sanity checks
         if (model instanceof DFSFileTreeTableModel) {
            // deselect everything
            treeTable.getTree().clearSelection();
            
            // get rid of the details panel in case it is still lingering
            mainDisplay.showBlankDetail(true);  
            
            ((DFSFileTreeTableModel)model).setGroupDataByLevel(gbLevel);
         }     
    }
    
    
    public void collapseTree() {
      
      // Rows are collapsed from the bottom up. Collapsing a row removes the rows beneath it, but
      // the indices above stay valid. Row 0 is never collapsed. The toggle then offers "expand".
      expandTree.setText(expandLabel);
      // Index of the last visible row; with only the root row showing, rows is 0 and the loop
      // below does not run.
      int rows = treeTable.getRowCount()-1;

      for (int i=rows; i > 0; i--) {
          treeTable.getTree().collapseRow(i);        
      }
   
   }
    
    /**
     * Expands every row, including nested ones, because each expansion adds rows below the current
     * one.
     */
    public void expandTree() {
        
       // getRowCount is re-read on each pass, so rows revealed by expanding row i are reached
       // later. For example, expanding the root's row turns 1 row into 3, and the loop goes on to
       // rows 1 and 2.
       for (int i=0; i <treeTable.getTree().getRowCount(); i++) {
           treeTable.getTree().expandRow(i);

       }                 
    }

    /**
     * Gives callers the find combo itself, for example to place focus in it.
     */
    public Component getFindEntryComponent() {
      
        return findEntry;
    }


    /**
     * The count is taken from whichever of the two tree table types is in use; for any other type,
     * or when no list comes back, it shows 0.
     */
    public void valueChanged(TreeSelectionEvent e) {
    
        Vector files=null;
        
        if (treeTable instanceof DFSFileTreeTable) {
        	files = ((DFSFileTreeTable)treeTable).getSelectedOBComponents();
        }
        if (treeTable instanceof ResultsTreeTable) {
            files = ((ResultsTreeTable)treeTable).getSelectedOBComponents();
        }

    	
        if (files == null) {
            selectedNumber.setText("0");
        } else {
            selectedNumber.setText(String.valueOf(files.size()));  
        }
    	
    }

    
    /**
     * Turns the selected OBComponents into a list of their ids and passes it to the list version
     * below; the tree table must be a DFSFileTreeTable.
     */
    public boolean callExternalViewer() {
    	
    	DFSFileTreeTable tree = (DFSFileTreeTable)treeTable;
        List obcomp = tree.getSelectedOBComponents();
        List files = new ArrayList();

        for (Iterator i = obcomp.iterator(); i.hasNext(); ) {
            
        	OBComponent obc = (OBComponent)i.next();
            // The id of each OBComponent is used as the file name whose suffix chooses the viewer.
            files.add(obc.getId());

        }
               
        return callExternalViewer(files);
    }

    /**
     * Picks a viewer command and type from PropertyDB by the number of files and their suffixes,
     * then hands the files to the viewer; returns true only when the viewer call completes without
     * ExternalViewerException.
     */
    public boolean callExternalViewer(List files) {

        String 			displayCommand=null;
        String 			displayCommandType=null;
    	Vector 			displayArguments = new Vector();
    	ExternalViewer 	viewer;
    	boolean         rc=false;
        
    	// Sanity check: are any frames selected at all? 
        if (files.size() == 0) {
            // An empty list is refused before any property is read.
            userMessage("No files have been selected.");
            return false;
        }
    	
    	// Two or more files are shown together as a cube, which needs the CUBE viewer properties.
    	if (files.size() > 1) {
    	    String ffoc;
    	    boolean valid=true;
    	   
    	    for (int i=0; i < files.size(); i++) {
    	        ffoc = (String)files.get(i);
    	        // The first and foremost restriction on operating with a cube:
    	        // All files must be FITS files (.fits, not .tfits)
    	        if (ffoc.endsWith(".fits")) {
    	            // Each cube file is added with a trailing space; the first name not ending in
    	            // ".fits" stops the loop and rejects the whole list.
    	            displayArguments.addElement(ffoc + " ");
    	        } else {
    	            valid = false;
    	            break;
    	        }
    	    }
    	    
			if (!valid) {
				userMessage("Sorry - I wouldn't know how to display that!\n"+
						"For a cube to be displayed all files must be FITS files");     			    
				return false;
			}
    	   
    	   // An empty command or empty type means no cube viewer is configured, and nothing is
    	   // launched.
    	   displayCommand = PropertyDB.getInstance().getProperty("CUBE_TO_VIEWER");
           displayCommandType = PropertyDB.getInstance().getProperty("CUBE_VIEWER_TYPE");
           
           if (displayCommand.equals("") || displayCommandType.equals("")) {
               userMessage("The viewer for cubes\n" + 
                   "has not been specified");
               return false;     			    				    
           }          
    	} else {
            // A single file uses the FITS viewer for ".fits" or the TFITS viewer for ".tfits"; a
            // name ending in ".fits" can never end in ".tfits", so at most one branch runs.
            String ffoc = (String)files.get(0);
            
    	    // Only FITS images (.fits) and binary tables (.tfits) can be displayed.

    	    if (ffoc.endsWith(".fits")) {
    	    	displayCommand = PropertyDB.getInstance().getProperty("FITS_TO_VIEWER");
    	        displayCommandType = PropertyDB.getInstance().getProperty("FITS_VIEWER_TYPE");
    	        
    	        if (displayCommand.equals("") || displayCommandType.equals("")) {
    	        	userMessage("The viewer for fits files\n" + 
    	        		"has not been specified");
    	        	return false;     			    				    
    	        }   
    	        displayArguments.addElement(ffoc);
    	    }
          
            // For example "table.tfits" skips the first branch and lands here, while "notes.txt"
            // matches neither branch, leaves displayArguments empty and ends in the "wouldn't
            // know" message below.
            if (ffoc.endsWith(".tfits")) {
           	    displayCommand = PropertyDB.getInstance().getProperty("TFITS_TO_VIEWER");
           	    displayCommandType = PropertyDB.getInstance().getProperty("TFITS_VIEWER_TYPE");
                
                if (displayCommand.equals("") || displayCommandType.equals("")) {
                    userMessage("The viewer for binary tables\n" + 
                    		       "has not been specified");
                    return false;     			    				    
                }   
                displayArguments.addElement(ffoc);
            } 
    	}	        	    
        
        // Reached only when a command, a type and at least one file are all set.
        if (displayCommand != null && displayCommandType != null &&
        		displayArguments.size() != 0) {
            
            viewer = null;
            
            try {
                // The viewer object is obtained from the factory by the configured type string,
                // and the configured command is then set on it.
                viewer = ExternalViewerFactory.getInstance().getExternalViewer(displayCommandType);
                viewer.setCommand(displayCommand);
                viewer.displayFiles(displayArguments);
                rc = true;
            } catch (ExternalViewerException e) {
                // A viewer failure is reported to the user, and rc stays false.
                userMessage("Error with viewer: " + e.getMessage());
            } 
            
        } else {
            userMessage("Sorry - I wouldn't know\n" + 
        				"how to display that!");
        }
        return rc;
    }    
    
    /**
     * Display images in an external image viewer.
     * 
     */
    public boolean displayFileImages(String[] fileIds, boolean showImage) 
    	throws ServiceException 
    {	

    	// Returns false for a null or empty id array; otherwise true, or the external viewer's
    	// result when showImage is set.
    	boolean rc = false;
        List files = new ArrayList();
        
        // The ids are copied into a List because callExternalViewer takes a List.
        if (fileIds!=null && fileIds.length>0) {
            
            for (int i = 0; i < fileIds.length; i++) files.add(fileIds[i]);        	        	
            
            /* Select the last file in the gasgano tree. */
            if (fileIds.length > 0) {
                // Only the last id is looked up and selected in the tree; a missing id leaves the
                // selection as it was.
                searchTreeForOBComponent(fileIds[fileIds.length - 1]);
                
                /* If no image is shown, restore the frame from the iconified
                 * state and bring it to the front. */
                if (showImage == false) {
                    // Runs later on the Swing event thread, which de-iconifies the enclosing
                    // JFrame and raises it.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            Container frame = getTopLevelAncestor();
                            if (frame != null && frame instanceof JFrame) {
                                ((JFrame)frame).setState(Frame.NORMAL);
                                ((JFrame)frame).toFront();
                            }
                            
                        }                   
                    });                    
                }
            }
            
            // Without showImage the call counts as successful once the tree selection has been
            // attempted.
            rc = true;
            if (showImage) {
                rc = callExternalViewer(files);
            }
            return rc;
        }
        
        return rc;
    }
    
}
