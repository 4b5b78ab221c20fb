package org.renvivel.gasgano.gui;

import java.awt.Cursor;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

import org.renvivel.gasgano.datamodel.DataModelChangeListener;
import org.renvivel.gasgano.datamodel.DataModelEvent;
import org.renvivel.gasgano.datamodel.OBComponentFilter;
import org.renvivel.gasgano.datamodel.database.DBContainer;
import org.renvivel.gasgano.datamodel.database.DBDataModel;
import org.renvivel.gasgano.datamodel.gui.DBOBComponent;
import org.renvivel.gasgano.properties.GasProp;

/**
 * The DBTreeTableModel provides the tree model for the
 * database file tree.<br>
 *
 * The grouping of the tree is selected with groupDataByLevel:<br>
 * <ul>
 * <li> Programs as a list (configuration 0):
 *      root, program, observation, file.<br>
 * <li> Programs grouped by Telescope (configuration 2),
 *      a telescope layer is added between the root and the programs:
 *      root, telescope, program, observation, file.<br>
 * </ul>
 *
 * The root label always states what is the filter.
 */
public class DBTreeTableModel extends AbstractTreeTableModel implements DataModelChangeListener, TreeExpansionListener {
    
    private Vector treeListeners = null;
    private DBDataModel dm = null;
    private RootNode root = new RootNode();
    private Vector displayCols = null;
    private int groupDataByLevel = 0;
    protected Vector allTheLeaves = new Vector();
    
    private JTree theTree = null;
    
    /** Sets up the data model */
    public DBTreeTableModel(DBDataModel d) {
        init(d);
    }
    
    /** Registers the 'this' as a data model change listener,
     * initializes the root label and the columns to display
     */
    private void init(DBDataModel d) {
        dm = d;
        treeListeners = new Vector();
        this.setRootLabel(null);
        dm.addDataModelChangeListener(this);

        displayCols = GasProp.getProperties().dbDisplayColumns;
    }
    
    
    public void setTree(JTree tree) {
        theTree = tree;
    }
    
    
    public int getGroupDataByLevel() {
        return groupDataByLevel;
    }
    
    
    public void setGroupDataByLevel(int gbLevel) {
        if (groupDataByLevel != gbLevel) {
            groupDataByLevel = gbLevel;
            setRootLabel(null);
            updateTree();
        }
    }
    
    /**
     * If name is null, generate a standard label according to
     * the filter settings. Filtered labels contain "Filter: "
     * followed by the filter description.
     * If the label is generated internally a grouping scheme
     * may have been adopted, so this is taken in account.
     */
    public void setRootLabel(String name) {
        if (name == null) {    
            String suffix = null;
            String filterStr = null;
            OBComponentFilter filter = dm.getFileFilter();
            
            if (filter != null) {
                filterStr = new String("Filter: " + filter.getDescription());
            } else {
                filterStr = new String("Unfiltered");
            }
            
            if (groupDataByLevel == 0) {
                suffix = new String("");
            }
            if (groupDataByLevel == 2) {
                suffix = new String(" grouped by telescope.");
            }
            
            // suffix already starts with a space, so level 2 with 4 programs and no filter gives
            // "Displaying 4 programs  grouped by telescope. Unfiltered.".
            name = new String("Displaying " + dm.getProgramCount() +
            " programs " + suffix +
            " " + filterStr + ".");
        }
        
        root.setLabel(name);
    }
    
    public String getRootLabel() {
        String rc = null;
        if (root != null) {rc = root.getLabel();}
        return rc;
    }
    
    /** Method needed by the JTreeTable */
    public Object getChild(Object parent, int index) {
        Object rc = null;
        DBContainer tmpContainer = null;

        if (parent == root) {
            
            if (groupDataByLevel == 0) {
                rc = dm.getProgramAt(index);
            }
            
            if (groupDataByLevel == 2) {
                rc = dm.getTelescopesSet().elementAt(index);
            }
            
        } else if (parent instanceof DBContainer) {
            // if parent is container get the
            // i-th element and return it
           tmpContainer = (DBContainer)parent;
            rc = tmpContainer.elementAt(index);            
        } else {
            // if parent is component return null;
            rc = null;
        }
        return rc;
    }

    
    /** Method needed by the JTreeTable */
    public int getChildCount(Object parent) {
        int rc = 0;
        
        if (parent == root) {
                
            if (groupDataByLevel == 0) {
                rc = dm.getProgramCount();
            }
            if (groupDataByLevel == 2) {    
                rc = dm.getTelescopesSet().size();
            }            
        } else if (parent instanceof DBContainer) {
            // if parent is container return internal size
            rc = ((DBContainer)parent).virtualSize();
        } else {
            // if parent is component return nothing
            rc = 0;
        }
        return rc;
    }
    
    /** Method needed by the JTreeTable */
    public int getIndexOfChild(Object parent, Object child) {
        int rc = -1;
        if (parent == root) {
            
            if (groupDataByLevel == 0) {
                rc = dm.getIndexOfProgram((DBContainer)child);
            }
            
            if (groupDataByLevel == 2) {
                rc = dm.getTelescopesSet().indexOf(child);
            }
            
        } else if (parent instanceof DBContainer) {
            // if parent is container find the child in it
            rc = ((DBContainer)parent).indexOf(child);
        } else {
            // if parent is component return -1 as per specification;
            rc = -1;
        }
        return rc;
    }
    
    
    /**
     * Method needed by the JTreeTable.<br>
     * The +1 makes room for the file name column.
     */
    public int getColumnCount() {
        return displayCols.size()+1;
    }
    
    public String getColumnName(int column) {
        String rc = null;
        
        if (column == 0) {
            rc = "File";
        } else {
            rc = (String)displayCols.elementAt(column-1);
        }
        
        return rc;
    }
    
    
     /**
      * Method needed by the JTreeTable. <br>
      *
      * Column zero holds the tree node itself, the other
      * columns hold the display data of the file.
      *
      * @param  node is the object for which is requested the value
      * @param  column an int identifying the column to
      *              show
      * @return the node for column zero, the display data otherwise
      */
    public Object getValueAt(Object node, int column) {
        Object rc = null;
        
        if (column > 0) {
            if (node instanceof DBOBComponent ) {
                String[] colData = null;
                colData = ((DBOBComponent)node).getDisplayData();
                // Column k reads colData[k-1], so column 3 needs at least 3 entries; shorter
                // display data leaves the cell null.
                if (colData != null && colData.length >= column) {
                    rc = colData[column-1];
                }
            }
        } else {
            rc = node;
        }
        return rc;
    }
    
    /**
     * Reloads the keywords to display as currently
     * configured in the properties.
     */
    public void toggleColumn() {
        displayCols = GasProp.getProperties().dbDisplayColumns;
    }
    
    /** Method needed by the JTreeTable */
    public Class getColumnClass(int column) {
        Class rc = null;
        
        // Each class is loaded once and kept in a static field. A class that cannot be found
        // becomes a NoClassDefFoundError.
        if (column == 0) {
            rc = (treeTableModelClass == null)?
                treeTableModelClass = classForName("org.renvivel.gasgano.gui.TreeTableModel"):treeTableModelClass;
        } else {
            rc = (stringClass == null)?
                stringClass = classForName("java.lang.String"):stringClass;
        }
        
        return rc;
    }
    
    
    /** Method needed by the JTreeTable */
    public Object getRoot() {
        if (root == null) {
            this.setRootLabel(null);
        }
        return root;
    }
    
    
     /** Method needed by the JTreeTable */
    public boolean isLeaf(Object node) {
        boolean rc = false;
        if (node instanceof DBOBComponent) {
            rc = true;
        }
        return rc;
    }
    
    /** Method needed by the JTreeTable */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }
    
    
   /**
     * Updates the root label and fires a structure change
     * on the parent of the changed object.
     */
    
    public void dataModelChanged(DataModelEvent e) {
        
        // first of all change the root label according to the
        // setting of the filter
        this.setRootLabel(null);
        

        boolean debug = false;
        int eType = 0;
        Object[] path = null;
        
        Object child = e.getFile();
        eType = e.getEvent();

        if (child != null) {
            path = this.getPathToRoot(child);
        } else {
            System.err.println(
            "DataModelChange Event sent with no OBComponent/Program/Observatio");
            return;
        }
        
        // drop the last element: the structure change is fired on the parent
        Object[] ancestors = new Object[path.length -1];
        for (int z=0; z< ancestors.length; z++) {
            ancestors[z] = path[z];
        }
        
         // Telescope events only reach the tree when the grouping level is 2, and directory events
         // only when it is 2; any other event of these kinds is dropped after the root label has
         // been updated.
         if ((eType == DataModelEvent.TELESCOPE_ADDED  ||
                eType == DataModelEvent.TELESCOPE_DELETED) &&
                getGroupDataByLevel()!= 2 ) {
            return;
         }

         if ((eType == DataModelEvent.DIRECTORY_ADDED  ||
                eType == DataModelEvent.DIRECTORY_DELETED) &&
                getGroupDataByLevel()!= 2 ) {
            return;
        }        

         
        if (debug) {
            System.err.print(">>> firing ");
            switch (eType) {
            case DataModelEvent.FILE_ADDED : System.err.print("FILE_ADDED"); break;
            case DataModelEvent.FILE_DELETED : System.err.print("FILE_DELETED"); break;
            case DataModelEvent.PROGRAM_ADDED : System.err.print("PROGRAM_ADDED"); break;
            case DataModelEvent.PROGRAM_DELETED : System.err.print("PROGRAM_DELETED"); break;
            case DataModelEvent.OBSERVATION_ADDED : System.err.print("OBSERVATION_ADDED"); break;
            case DataModelEvent.OBSERVATION_DELETED: System.err.print("OBSERVATION_DELETED"); break;
            case DataModelEvent.DIRECTORY_ADDED: System.err.print("DIRECTORY_ADDED"); break;
            case DataModelEvent.DIRECTORY_DELETED: System.err.print("DIRECTORY_DELETED"); break;
            case DataModelEvent.TELESCOPE_ADDED: System.err.print("TELESCOPE_ADDED"); break;
            case DataModelEvent.TELESCOPE_DELETED: System.err.print("TELESCOPE_DELETED"); break;
            }
        }

        
        /*
         * On the event dispatch thread the reload is queued,
         * on any other thread we wait until it has been done.
         */
        if (SwingUtilities.isEventDispatchThread()) {
            // SwingUtilities.invokeAndWait throws when called on the event dispatch thread, so
            // there the reload can only be queued with invokeLater.
            SwingUtilities.invokeLater( new
            Reloader(ancestors));
        } else {
            try {
                SwingUtilities.invokeAndWait
                (new Reloader(ancestors));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        if (debug) {
            System.err.flush();
            System.err.print(" [ ");
            for (int i = 0; i < path.length; i++) {
                System.err.print(path[i] + ", ");
                if (path[i] == null) {
                    System.err.println("\nChild " + child + " has a null element in path");
                }
            }
            System.err.print("]\n");
        }
    }
    
    /**
     * Simply signals that the tree structure (node count in particular has changed)
     */
    public void updateTree() {
        
        // The setTree call must come before this, because theTree is used without a null check. A
        // structure change at the root collapses the tree, so the root is expanded again.
        this.setRootLabel(null);
        
        Object[] path = new Object[1];
        path[0] = root;
        
        super.fireTreeStructureChanged(this, path, null, null);
        theTree.expandPath(new TreePath(root));

    }    
        
    /** Classic Enumeration method */
    protected Enumeration getChildren(Object parent) {
        Object rc = null;
        if (parent == root) {
                            
            if (groupDataByLevel == 0) {
                rc = dm.getProgramSet();
            }
            
            if (groupDataByLevel == 2) {
                rc = dm.getTelescopesSet();
            }            
            
        } else if (parent instanceof DBContainer) {
            // if parent is container get internal Enumeration and return
                rc = ((DBContainer)parent).elements();
                if (rc == null) {System.err.println("No children");}
        } else {
            // if parent is component return null;
            rc = null;
        }
        return (Enumeration)rc;
    }
    
    
    
    /**
     * Builds the path from the root to the given object
     * according to the current grouping scheme.
     */
    public Object[] getPathToRoot(Object child) {
        
        Object[] path = null;
        
        if (child instanceof DBOBComponent) {
            DBOBComponent child2 = (DBOBComponent)child;
            if (groupDataByLevel == 0) {
                // root, program, ob, file
                path = new Object[4];
                path[3] = child2;
                path[2] = child2.getObservation(0);
                path[1] = ((DBContainer)path[2]).getFather();
                path[0] = getRoot();
            }
            
            if (groupDataByLevel == 2) {
                // root, tel, program, ob, file
                path = new Object[5];
                path[4] = child2;
                path[3] = child2.getObservation(2);
                path[2] = ((DBContainer)path[3]).getFather();
                path[1] = ((DBContainer)path[2]).getFather();
                path[0] = getRoot();
            }
        }
        
        if (child instanceof DBContainer) {
            
            if (groupDataByLevel == 0) {
                DBContainer child2 = (DBContainer)child;
                if (child2.isProgram()) {
                    // the child is a Program
                    path = new Object[2];
                    path[0] = getRoot();
                    path[1] = child;
                } else {
                    path = new Object[3];
                    path[0] = getRoot();
                    path[2] = child;
                    path[1] = child2.getFather();
                }
            }
            
            if (groupDataByLevel == 2) {
                // root, tel, program, ob, file
                DBContainer child2 = (DBContainer)child;
                if (child2.isTelescope()) {
                    // the child is a telescope
                    path = new Object[2];
                    path[0] = getRoot();
                    path[1] = child;
                } else if (child2.isProgram()) {
                    // the father is a telescope
                    path = new Object[3];
                    path[0] = getRoot();
                    path[2] = child;
                    path[1] = child2.getFather();
                } else {
                    // the child is an Observation
                    path = new Object[4];
                    path[0] = getRoot();
                    path[3] = child;
                    path[2] = child2.getFather();
                    path[1] = ((DBContainer)path[2]).getFather();
                }
            }
        }
        
        if (child instanceof RootNode) {
            path = new Object[1];
            path[0] = child;
        }
        
        return path;
    }
    
    
    /** Recursively get all the objects for which isLeaf() is true */
    public Vector getAllTheLeaves(Object father) {
        allTheLeaves.removeAllElements();
        this.rec_traverse(father);
        return allTheLeaves;
    }
    
    
    /**
     * Adds all the leaves below father to allTheLeaves.
     */
    public void rec_traverse(Object father) {
        // The leaf test comes first because getChildren gives no Enumeration for a leaf.
        if (this.isLeaf(father))  {
            allTheLeaves.addElement(father);
            return;
        }
        
        Enumeration e = getChildren(father);
        while(e.hasMoreElements()) {
            rec_traverse(e.nextElement());
        }
    }
    
    
    /** TreeExpansionListener method */
    public void treeCollapsed(TreeExpansionEvent event) {
        DBContainer tmpCont = null;
        // Only containers are passed to the data model; collapsing the root does nothing.
        if (event.getPath().getLastPathComponent() instanceof DBContainer) {
            tmpCont = (DBContainer) event.getPath().getLastPathComponent();
            dm.collapseContainer(tmpCont);
        }
    }
    
    /**
     * TreeExpansionListener method.<br>
     * Lets the data model expand the container of the expanded
     * node, showing a wait cursor meanwhile.
     */

    public void treeExpanded(TreeExpansionEvent event) {
        final Cursor tmpCursor = theTree.getCursor();
        theTree.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        Runnable expanderRun = new Runnable() {
            public void run() {
                // This runs on the calling thread, not a new one, so the cursor is only restored
                // after dm.expandContainer has returned.
                DBContainer tmpCont = null;
                if (event.getPath().getLastPathComponent() instanceof DBContainer) {
                    tmpCont = (DBContainer) event.getPath().getLastPathComponent();
                    dm.expandContainer(tmpCont);
                }
                theTree.setCursor(tmpCursor);
            }
        };
        expanderRun.run();
    }
    
    
    /**
     * Expands the node at the given row and all the nodes
     * below it, on the event dispatch thread.
     */
    public void expandAllTheNodes(int row) {

        // getPathForRow gives null for a row outside the tree, and recExpand then returns at once.
        final TreePath tp = theTree.getPathForRow(row);

        Runnable recExpander = new Runnable() {
            public void run() {
                Cursor tmpCursor = theTree.getCursor();
                recExpand(tp);
                theTree.setCursor(tmpCursor);
            }
        };
        SwingUtilities.invokeLater(recExpander);
    }
    
    
    /**
     * Expands the given path and recursively all the paths
     * to its children that are not leaves.
     */
    private void recExpand(TreePath tp) {
        // Every node is expanded before the leaf test, and the walk continues into every non-leaf
        // child.
        if (tp==null) {return;}
        
        final Object parent = tp.getLastPathComponent();
        theTree.expandPath(tp);
        if (isLeaf(parent)) {
            return;
        }
        
        Enumeration e = getChildren(parent);
        while(e.hasMoreElements()) {
            Object tmpObj = e.nextElement();
            recExpand(tp.pathByAddingChild(tmpObj));
        }
    }
    
    public boolean isPopupSuitable(Object container) {
        if (! (container instanceof DBContainer)) {
            // Only program containers qualify; files, observations, telescopes and the root do
            // not.
            return false;
        }
        
        if (((DBContainer)container).isProgram()) {
            return true;
        }
        return false;
    }

    /**
     * Instructs the data model to prepare
     * the new period filter.
     * @return the result of the data model initialization
     */
    public boolean periodSelectionChanged() {
        return dm.init();
    }
    
    
    
    /**
     * Fires a structure change on the path it was given, on whatever thread run() is called from.
     */
    class Reloader implements Runnable {
        Object[] path = null;
            public Reloader(Object[] path) {
                this.path=path;
            }
            
            public void run() {
                DBTreeTableModel.super.fireTreeStructureChanged(
                DBTreeTableModel.this, path
                , null, null );
            }
    }
    
    /** Marks the root and holds its label */
    class RootNode {
        private String label = null;
        
        public String toString() {
            return label;
        }
        
        void setLabel(String s) {
            label = s;
        }
        
        String getLabel() {
            return label;
        }
    }
    
    // Cached classes for getColumnClass()
    static Class treeTableModelClass;
    static Class stringClass;
    /** Loads the class with the given name */
    static Class classForName(String s){
        try{
            return Class.forName(s);
        }
        catch(ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * The cursor read before the call is set back after dm.addSingleProgram returns.
     */
    public void addSingleProgram(final String program) {
        Cursor tmpCursor = theTree.getCursor();

        dm.addSingleProgram(program);
        theTree.setCursor(tmpCursor);
    }
}
