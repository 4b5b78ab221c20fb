package org.renvivel.gasgano;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.renvivel.gasgano.datamodel.database.DBContainer;
import org.renvivel.gasgano.datamodel.gui.DBOBComponent;
import org.renvivel.gasgano.datamodel.gui.FitsFileOBComponent;
import org.renvivel.gasgano.gui.DBTreeTableModel;
import org.renvivel.gasgano.gui.DFSFileTreeCellRenderer;
import org.renvivel.gasgano.gui.JTreeTable;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.Exec;

/**
 * Derives from JTreeTable and attaches to it a Popup Menu.
 * Receives events from the tree and models of the table.
 * 
 */
public class DBTreeTable extends JTreeTable  implements ActionListener { 
    // Stores the last selection into a vector so that actions
    // on the selected nodes of the tree can be performed
    static private Vector selectionVector = new Vector();

    protected static boolean menuActive=false;

    protected String selectedDir;

    /**
     * Basic constructor
     */
    public DBTreeTable( DBTreeTableModel myModel, GasganoDisplay display ) {
        super(myModel);

        // Discontiguous mode lets the right-click handler add the leaves of several containers to
        // one selection.
        getTree().getSelectionModel().setSelectionMode(
                TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

        getTree().setCellRenderer(new DFSFileTreeCellRenderer());
	getTree().addTreeExpansionListener(myModel);

	myModel.setTree(getTree());
	
        setIntercellSpacing(new Dimension(5, 1)); // Increase horizontal space between cells for readability.

	setColumnWidths();

	setupPopUpMenu();
        mainDisplay = display;
    }

    public void setColumnWidths() {
	
        TableColumn column = null;

        column=getColumnModel().getColumn(0);
	// Column 0 holds the tree and is kept at least 370 pixels wide.
	column.setMinWidth(370);
    }

 
    //********** Interface methods **********

    /**
     * Return the Files selected on the TreeTable
     */
    public Vector getSelectedFiles()
    {
	// selectionVector is static and shared by every instance and by getSelectedOBComponents, so
	// each call empties and refills the same vector. A caller holding an earlier result sees it
	// overwritten by the next call.
	selectionVector.removeAllElements();

        TreePath[] paths = getTree().getSelectionPaths();
        Object temp;
        if (paths != null) {
            for (int i=0; i< paths.length; i++) {
                temp = paths[i].getLastPathComponent();

                if (temp instanceof DBOBComponent) {
                    selectionVector.addElement(((DBOBComponent)temp).getId());
                }
		
            }
        }
	return selectionVector;
	
    }

    // Popup Menu
    private JPopupMenu filePopUpMenu;
    private JPopupMenu containerPopUpMenu;
    private Object popUpDBComponent;
    private GasganoDisplay mainDisplay;
    private String retrieveLabel="Retrieve file(s)";

        private void setupPopUpMenu() {
	    JMenuItem item;
	    // One popup menu for containers and one for files
	    filePopUpMenu = new JPopupMenu();
	    containerPopUpMenu = new JPopupMenu();

	    // first popup menu for Files
	    // First two menu items can be customized by user! 
	    // they are meant to invoke an external tool to
	    // work on the selected files (check properties etc)
	    filePopUpMenu.add(item=new JMenuItem(PropertyDB.getInstance().getProperty("MENU_CUSTOM1_LBL")));
	    item.addActionListener(this);    

	    filePopUpMenu.add(item=new JMenuItem(PropertyDB.getInstance().getProperty("MENU_CUSTOM2_LBL")));
	    item.addActionListener(this);

	    filePopUpMenu.addSeparator();
	    // retrieve files from DB
	    filePopUpMenu.add(item=new JMenuItem(retrieveLabel)); 
	    item.addActionListener(this);

	    // The next two menu items work on the container and
	    // can be customized by user!
	    containerPopUpMenu.add(item=new JMenuItem(PropertyDB.getInstance().getProperty("MENU_CUSTOM3_LBL")));
	    item.addActionListener(this);

	    containerPopUpMenu.add(item=new JMenuItem(PropertyDB.getInstance().getProperty("MENU_CUSTOM4_LBL")));
	    item.addActionListener(this);

    }	
  
 

    /**
     * Return the OBComponents selected on the TreeTable
     */
    public Vector getSelectedOBComponents()
    {
	// Clears the same shared vector that getSelectedFiles fills, so the two results never hold
	// entries at the same time.
	selectionVector.removeAllElements();

       
        TreePath[] paths = getTree().getSelectionPaths();
        if (paths != null) {
            for (int i=0; i< paths.length; i++) {
                Object temp = paths[i].getLastPathComponent();

                if (temp instanceof DBOBComponent) {
		    selectionVector.addElement(temp);
                }


            }
        }
  
	return selectionVector;
    }

       /** Returns null if several instruments is selected simultaneously.
     */
    public String getSelectedInstrument()
    {
	// Only FitsFileOBComponent entries are compared. With no FITS entry selected this returns
	// null, as it does when instruments differ.
	Vector myVec=getSelectedOBComponents();

	int cnt=0;
	String instrumentComparison=null;
	for(int i=0; i<myVec.size(); i++) {
	    
	    if(myVec.elementAt(i) instanceof FitsFileOBComponent) {
		
		FitsFileOBComponent comp=(FitsFileOBComponent)myVec.elementAt(i);
		// The first FITS entry sets the reference instrument. Later entries whose instrument is
		// null are skipped rather than counted as a mismatch.
		if(cnt==0) {
		    instrumentComparison=comp.getInstrument();
		    cnt++;
		}
		else {
		    cnt++;
		    if((comp.getInstrument()!=null) && 
		       (!comp.getInstrument().equals(instrumentComparison))) {
			return null;
		    }
		}
		
		
	    }
	       
		
	}
	

	return instrumentComparison;

    }

    //********************* Action listener for Mouse Clicks ****************
    public void actionPerformed(ActionEvent e) {
	Object src_obj = null;
	String label;

	// if retrieve files from db tell the mainDisplay
	// to decide which files to get
	if(e.getActionCommand().toString().equals(retrieveLabel)) {
	     // tell mainDisplay which files must be 
	    // retrieved
	    mainDisplay.retrieveFilesFromDb(getSelectedFiles().elements());
	   

	    return;
	}
	
	// Items are tried in order 1 to 4 and the first matching label wins, so duplicate custom
	// labels always run the lower-numbered command.
	for(int j=0; j<4; j++) {
	    label="MENU_CUSTOM"+String.valueOf(j+1)+"_LBL";
	    
	    if(	e.getActionCommand().toString().equals(PropertyDB.getInstance().getProperty(label)) ) {
		// if jth menu item was selected, get the jth cmd:
		String cmd=null;
	       
		cmd=PropertyDB.getInstance().getProperty("MENU_CUSTOM"+String.valueOf(j+1));
		// Items 3 and 4 sit on the container menu and act on popUpDBComponent, which the mouse
		// listener sets when that menu opens.
		if(j>1) {
		    
		    //only on container, need to append its
		    // ID 
			System.out.println(cmd + " "+popUpDBComponent);
			Exec.runCommand(cmd + " " + popUpDBComponent);
			return;
		}
		else {
		    // the command works on all the selected files

		    StringBuffer myBuffer=new 
			StringBuffer(cmd + " ");
			// Every selected file id is followed by one space. For command "x" with ids a and b
			// the line becomes "x a b ", trailing space included.
			Enumeration enumeration=getSelectedFiles().elements();

			while(enumeration.hasMoreElements()) {
			    myBuffer.append(enumeration.nextElement().toString()+" ");
			    
			}
			
			System.out.println(myBuffer);
			Exec.runCommand(myBuffer.toString());
			return;
		}			
	    }
	}

    
	return;
    }


    //=======================
    /** A nested class to check whether mouse events are the want we want.
     *  And to redispatch them as the JTreeTable is too stupid to do
     *  What want we want him to do;)
     */
	
    static class CustomListener extends MouseInputAdapter {
	private DBTreeTable treeTable;
	private boolean debug;
	
	Toolkit toolkit;
	Container contentPane;
	
	JFrame display;
	int yOffset;

	public CustomListener(DBTreeTable treeTable, Container cp, JFrame disp,
			      int yOffs) 
	    
	{
	    this.treeTable = treeTable;
	    debug=false;
	    toolkit = Toolkit.getDefaultToolkit();
	    contentPane = cp;
	    display=disp;
	    yOffset=yOffs;
	}

	// added offsett to take into account upper gasgano frame and textArea
	public void setOffset(int offs) {
	    yOffset=offs;
	}
	//Empty all mouse handler, just redispatch the event
	public void mouseMoved(MouseEvent e) { redispatchMouseEvent(e); }
	
	public void mouseDragged(MouseEvent e) {  redispatchMouseEvent(e);  }
	
	public void mouseClicked(MouseEvent e) {  redispatchMouseEvent(e); }
	
	public void mouseEntered(MouseEvent e) {   redispatchMouseEvent(e);  }
	
	public void mouseExited(MouseEvent e) {   redispatchMouseEvent(e);  }
	
        public void mousePressed(MouseEvent e) {  redispatchMouseEvent(e);  }

	public void mouseReleased(MouseEvent e) {   redispatchMouseEvent(e); }

	/** Redispatches the incoming mouse event to the incomponent which should be...
	 * This takes into account tricks we're playing before modifing the selection
	 */
	void redispatchMouseEvent(MouseEvent e) {
	    Object whatMouse=null;
	    // what is the component below?
	    Point point = e.getPoint();
	    int id=e.getID();

	    int modif=e.getModifiers();
	   
	    // Shifts the point by yOffset before looking up the component under it in contentPane.
	    point.y+=yOffset;

	    Component c = 
		SwingUtilities.getDeepestComponentAt(contentPane, point.x, point.y);
	    if (c != null) {

		if (debug) {
		    System.out.println(c.getClass().getName() + " " + point.x + " " + point.y);
		}

		Point p2 = SwingUtilities.convertPoint(contentPane,
						       point,
						       c);
		
		//process mouse and keyboard modifier
	       

		if ( (c instanceof JTreeTable) &&
		     id==MouseEvent.MOUSE_PRESSED ) { 
		    
		    // This cast assumes the tree's selection model is JTreeTable's
		    // ListToTreeSelectionModelWrapper; any other model throws ClassCastException here.
		    DefaultTreeSelectionModel dftsm=
			
			(JTreeTable.ListToTreeSelectionModelWrapper)
			treeTable.getTree().getSelectionModel();
		    
		    
		    // get the row under the mouse.
		    JTree myTree=treeTable.getTree();
		    // yet another hack on the offset
		   
		    int treeRow = (p2.y/myTree.getRowHeight());
		    
		    DBTreeTableModel myModel=(DBTreeTableModel)myTree.getModel();
		    
		    // On a leaf, only a right click on an already selected row opens the file menu.
		    // Anything else is forwarded unchanged.
		    if(myTree.getModel().isLeaf(myTree.getPathForRow(treeRow).getLastPathComponent()))
                    {
			// right click on a selected leaf shows the file popup menu,
			// anything else is forwarded
			if(((MouseEvent.BUTTON3_MASK & modif)!=0) &&
			   myTree.isPathSelected(myTree.getPathForRow(treeRow)))
			    {
				// Stores the clicked node so that a later menu action can read it.
				treeTable.popUpDBComponent=
				    myTree.getPathForRow(treeRow).getLastPathComponent();
				treeTable.filePopUpMenu.setLocation(point.x,point.y+5);
				
				treeTable.filePopUpMenu.show(contentPane,point.x,point.y+5);
				// Returning here skips the forwarding below, so the table does not also change the
				// selection for this press.
				return;
			    }
		    }
		    else
                    {
			// set cursor in waiting mode
			Cursor currentCursor=display.getCursor();
			display.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			Toolkit.getDefaultToolkit();
                            
			// left button alone: expand/collapse
			// collapse an expanded row 
			if((MouseEvent.BUTTON1_MASK ==modif)) { 
			    if(myTree.isCollapsed(treeRow))
				myTree.expandPath(myTree.getPathForRow(treeRow));
			    else  // else collapse
				myTree.collapsePath(myTree.getPathForRow(treeRow));
			    display.setCursor(currentCursor);
			    return;		   
			}
			// Middle click (bit shared with Alt) over a component
			// suitable for the popup menu should display it
			else if (
				 ((MouseEvent.BUTTON2_MASK & modif)!=0) &&   
				 myModel.isPopupSuitable(myTree.getPathForRow(treeRow).getLastPathComponent())
				 ) {


			    // save node
			    treeTable.containerPopUpMenu.setLocation(point.x,point.y+5);
			    treeTable.containerPopUpMenu.show(contentPane,point.x,point.y+5);
			    display.setCursor(currentCursor);
			    treeTable.popUpDBComponent=
				myTree.getPathForRow(treeRow).getLastPathComponent();
			    return;
				
			}
			// right click over a container. 
			else if (((MouseEvent.BUTTON3_MASK & modif)!=0)) 
				
			{
			    Object container=null;
				    
			    // fake selection before passing the event to the enclosed 
			    // selection model. 
			    // get the number of files under the Node to rightClick
			    // over
			    TreePath[] myNodes; //col vector of treepath routes
			    Object comp=myTree.getPathForRow(treeRow).getLastPathComponent();
				    

			    //SPECIAL CASE: an expanded observation
			    // selects its direct children
			    if(comp instanceof DBContainer && ((DBContainer)comp).isObservation() && myTree.isExpanded(myTree.getPathForRow(treeRow))) {
				myNodes=new TreePath[myModel.getChildCount(comp)];
				for(int i=0; i<myNodes.length; i++) {
				    myNodes[i]=
					new TreePath(myModel.getPathToRoot(
					    (Object)myModel.getChild(comp,i)))  ;
				}
                            }
			    else {
				int i=0;
				// expand each node, it will cost less.					
				myModel.expandAllTheNodes(treeRow);
				 
				Vector leaves=myModel.getAllTheLeaves(comp);

				myNodes =
				    new TreePath[leaves.size()];


				Enumeration enum1=
				    leaves.elements();
				
				while(enum1.hasMoreElements()) {
				    myNodes[i]=new TreePath(myModel.getPathToRoot((DBOBComponent)enum1.nextElement())) ;
				    i++;
				}
			    }


			    if(debug) {
				System.out.println("Right Mouse Button "+myNodes.length+" on " + comp);
			    }

			    // fake selection
			    // complete or override the selection depending 
			    // whether the user is holding the 'ctrl' key
			    // or not.
			    if(e.isControlDown()) {
				// case user is pressing the 'ctrl' key
                                // if all selected => deselect
                                boolean allAreSelected=true;
					
				// With ctrl held, the node's paths toggle as a group: if all are already selected
				// they are removed, otherwise they are added. An empty set counts as all selected.
				for (int i=0; i<myNodes.length;i++) {
				    if(!dftsm.isPathSelected(myNodes[i])) {
					allAreSelected=false;
					break;
				    }
				}

				if(allAreSelected)
				    dftsm.removeSelectionPaths(myNodes);
				else						
				    dftsm.addSelectionPaths(myNodes);

			    }
			    else {
				/// just override any selection
				dftsm.setSelectionPaths(myNodes);
			    }

			    display.setCursor(currentCursor);

			    whatMouse=null;
			    return;
			}
			display.setCursor(currentCursor);
		    }

		}

		// hide the popup menus when the mouse enters the table
		if ( (c instanceof JTreeTable) &&
		     id==MouseEvent.MOUSE_ENTERED ) { 
		    
		    // The popups are hidden whenever the mouse comes back over the table.
		    if (treeTable.filePopUpMenu.isVisible())
			treeTable.filePopUpMenu.setVisible(false);
		    if (treeTable.containerPopUpMenu.isVisible())
			treeTable.containerPopUpMenu.setVisible(false);
		    

		}
		
		// forward for usual Processing - i.e selection updates
		c.dispatchEvent(new MouseEvent(c, e.getID(),
					       e.getWhen(),
					       e.getModifiers(),
					       
					       p2.x,
					       p2.y,
					       
					       e.getClickCount(),
					       e.isPopupTrigger()));
		

		if (debug) {
		    System.out.println("Redispatched");
		}
	    } 

        
	}
    }
}
