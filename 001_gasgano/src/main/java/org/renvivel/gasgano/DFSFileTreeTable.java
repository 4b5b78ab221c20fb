package org.renvivel.gasgano;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
* File system tree table. DFSFileTreeTableModel is the corresponding model.
*/
public class DFSFileTreeTable 
extends JTreeTable implements PropertyChangeListener {

    /** 
     * Vector of selected files.
     */
    private static Vector selectionVector = new Vector();
	    
    protected static boolean menuActive = false;
	    
    /** 
     * The name of the selected directory.
     */
    protected String selectedDir;
	    
    /** 
     * Mouse listener object for file list table.
     * CustomListener intercepts and redispatches all mouse events 
     * to the component under the mouse, with the mouse coordinates
     * adjusted to be relative to that component.
    */
    static class CustomListener extends MouseInputAdapter{

        /**
         * Parent table.
         */
        private DFSFileTreeTable table;
        
        /**
         * Toolkit.
         */
        Toolkit toolkit;
        
        /**
         * content pane.
         */
        Container contentPane;
        
        /**
         * The window parent.
         */
        JFrame display;
        
        /**
         * The Y offset to apply to mouse for tree to work.
         */
        int yOffset;
        
	    
        /**
        * Constructs a CustomListener object.
        * @param table The table parent
        * @param contentpane The content pane parent
        * @param display The window parent
        * @param yOffset the Y offset value.
        */
        public CustomListener(
                final DFSFileTreeTable table, 
                final Container contentpane, 
                final JFrame display, 
                final int yOffset) {
        
            this.table = table;
            toolkit = Toolkit.getDefaultToolkit();
            this.contentPane = contentpane;
            this.display = display;
            this.yOffset = yOffset;
        }
	    
        /**
         * Set the Y offset.
         * @param y the offest
         */
        public void setOffset(final int y) {
	        this.yOffset = y; 
	        System.out.println("Offset " + y);
	        return;
        }
	    
        /**
         * Mouse moved. Redispatch.
         * @param e the mouse event.
         */
        public void mouseMoved(final MouseEvent e) {
            redispatchMouseEvent(e);
        }
	    
        /**
         * Mouse dragged. Redispatch.
         * @param e the mouse event.
         */
        public void mouseDragged(final MouseEvent e) {
            redispatchMouseEvent(e);
        }
	    
        /**
         * Mouse clicked. Redispatch.
         * @param e the mouse event.
         */
        public void mouseClicked(final MouseEvent e) {
            redispatchMouseEvent(e);
        }
	    
        /**
         * Mouse entered. Redispatch.
         * @param e the mouse event.
         */
        public void mouseEntered(final MouseEvent e) {
            redispatchMouseEvent(e);
        }
	    
        /**
         * Mouse exited. Redispatch.
         * @param e the mouse event.
         */
        public void mouseExited(final MouseEvent e) {
            redispatchMouseEvent(e);
        }
	    
        /**
         * Mouse pressed. Redispatch.
         * @param e the mouse event.
         */
        public void mousePressed(final MouseEvent e) {
            redispatchMouseEvent(e);
        }
	    
        /**
         * Mouse released. Redispatch.
         * @param e the mouse event.
         */
        public void mouseReleased(final MouseEvent e) {
            redispatchMouseEvent(e);
        }
	    
        /**
         * Redispatch the event.
         * @param e the mouse event
         */
        void redispatchMouseEvent(final MouseEvent e) {
            Component eventGeneratedIn = null;
            Component receivingComponent = null;
            
            // X & Y mouse coordinates
            Point corrected = e.getPoint();
	        
            int eventId = e.getID();
            int modifier = e.getModifiers();
	        
            // Shift y down to compensate
            corrected.y = corrected.y + yOffset;
	        
            // Get the Swing component under the mouse
            eventGeneratedIn = 
                SwingUtilities.getDeepestComponentAt(
                                contentPane, corrected.x, corrected.y);
	        
            // A point outside the content pane finds no component, and the event is dropped.
            if (eventGeneratedIn != null) {
	        
                // Convert the point to the component's coordinates
                Point converted = SwingUtilities.convertPoint(
                                    contentPane, corrected, eventGeneratedIn);
	    	    
                // Handle running over Tree table
                if ( (eventGeneratedIn instanceof DFSFileTreeTable) 
                     && (eventId == MouseEvent.MOUSE_PRESSED)
                   ) {
                    JTree tree = table.getTree();
                    // The row under the mouse is y divided by row height plus one, the one being
                    // the vertical intercell spacing set in the constructor. With a row height of
                    // 16 and y of 40, 40 / 17 gives row 2. The selection model must be
                    // JTreeTable's wrapper, or the cast throws ClassCastException.
                    DefaultTreeSelectionModel selectionModel 
                        = (JTreeTable.ListToTreeSelectionModelWrapper)
                            tree.getSelectionModel();

                    // The cell height is from the row height
                    // and the inter Cell space
                    int coordinate = 
                        converted.y / (tree.getRowHeight() + 1);

                    DFSFileTreeTableModel model = 
                        (DFSFileTreeTableModel) tree.getModel();

	        
                    // If Point is over a leaf, just redispatch the event.
                    if (!tree.getModel().isLeaf(
                            tree.getPathForRow(coordinate).
                                            getLastPathComponent())) {
                        // Each branch that handles the press restores this saved cursor before
                        // returning.
                        Cursor cursor = display.getCursor();
                        display.setCursor(Cursor.getPredefinedCursor(
                                                Cursor.WAIT_CURSOR));
                        Toolkit kit = Toolkit.getDefaultToolkit();
                            
                        // Button 1 and button 2 are matched by exact equality, so a press with
                        // Shift or Ctrl held matches neither and is redispatched. Button 3 is
                        // tested as a bit, so Ctrl-right-click still reaches its branch.
                        if (modifier == InputEvent.BUTTON1_MASK ) { 
                            if (tree.isCollapsed(coordinate)) {
                                tree.expandPath(
                                        tree.getPathForRow(coordinate));
                            } else {
                                tree.collapsePath(
                                        tree.getPathForRow(coordinate));
                            }
                            display.setCursor(cursor);	                    
                            // A handled press returns without redispatching, so the table never
                            // sees it and the row selection is not changed by it.
                            return;
                        } else
                            if (modifier == InputEvent.BUTTON2_MASK ) {
                                Object node 
                                    = tree.getPathForRow(coordinate).
                                                    getLastPathComponent();
                                    // A middle click on a directory node records it as the
                                    // selected directory and clears the file selection.
                                    table.selectedDir 
                                        = model.getDirectory(node);
                                    kit.beep();
                                    selectionModel.clearSelection();
                                    display.setCursor(cursor);
	        
                                    return;
                            } else
                                if ( (modifier & InputEvent.BUTTON3_MASK) 
                                     != 0)  {
                                    // Select all the leaves below the node
                                    Object node 
                                        = tree.getPathForRow(coordinate).
                                                    getLastPathComponent();
                                    Vector leaves = 
                                        model.getAllTheLeaves(node);

                                    // The array has one path per leaf. Each path is rebuilt from
                                    // the model root, so it matches the tree's own paths for those
                                    // leaves.
                                    TreePath[] pathArray 
                                        = new TreePath[leaves.size()];
                                    Runtime.getRuntime().gc();
                                    int i = 0;
                                    for (Enumeration e1 = 
                                            leaves.elements(); 
                                            e1.hasMoreElements(); ) {
                                        OBComponent current 
                                            = (OBComponent) 
                                                e1.nextElement();
                                        Object[] currentList = 
                                            model.getPathToRoot(current);
                                        TreePath currentPath = 
                                            new TreePath(currentList);
                                        pathArray[i] = currentPath;
                                        ++i;
                                    }
                                    // Ctrl toggles. If every leaf below the node is already
                                    // selected, all of them are deselected, otherwise they are
                                    // added to the current selection. With no leaves the check
                                    // stays true, and an empty array is removed.
                                    if (e.isControlDown()){
                                        boolean allFilesSelected = true;
                                        //test if all files are selected
                                        for (i=0; i<pathArray.length; i++){
                                            if (!(selectionModel
                                                    .isPathSelected(
                                                        pathArray[i]))){
                                                allFilesSelected = false;
                                                break;
                                            }
                                        }
                                        if (allFilesSelected){
                                            selectionModel.
                                                removeSelectionPaths(
                                                        pathArray);
                                        } else{
                                            selectionModel.
                                            addSelectionPaths(pathArray);
                                        }
                                    }else{
                                        // Without Ctrl, the leaves replace the whole selection.
                                        selectionModel.
                                        setSelectionPaths(pathArray);
                                    }
                                    display.setCursor(cursor);
                                    for (i=0; i<pathArray.length; i++) {
                                        pathArray[i] = null;
                                    }
                                    pathArray = null;
                                    node = null;
                                    return;
                                }
                        display.setCursor(cursor);
                    }
                }
                // Unhandled events are rebuilt with the deepest component as source and
                // coordinates relative to it. Id, time, modifiers, click count and popup flag are
                // kept.
                MouseEvent dispatch =
                    new MouseEvent(eventGeneratedIn, e.getID(), e.getWhen(),
                        e.getModifiers(),
                        converted.x, converted.y,
                        e.getClickCount(), e.isPopupTrigger());

                 eventGeneratedIn.dispatchEvent(dispatch);
            }
        }
    }

    /**
    * Construct the dfs file table object.
    * 
    * @param files the tree table model.
    */
    public DFSFileTreeTable(final DFSFileTreeTableModel files) {
        super(files);
        // Discontiguous mode is needed because right-click selects leaves spread over several
        // subtrees.
        getTree().getSelectionModel().
            setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        getTree().setCellRenderer(new DFSFileTreeCellRenderer());
        // The vertical spacing of 1 must match the +1 in the row computation of CustomListener.
        setIntercellSpacing(new Dimension(5, 1));
    }

    /** 
     * Listen on size of the column.
     * @param pce property changed event.
     */
    public void propertyChange(final PropertyChangeEvent pce) { 
        // Only the "width" property is handled. The
        // "File" column's width is never reported.
        if (pce.getPropertyName().equals("width")) {
            // The new value must be an Integer, or the cast throws.
            int size = ((Integer) pce.getNewValue()).intValue();
            String columnName 
                = (String) ((TableColumn) pce.getSource()).getHeaderValue();
            if (!columnName.equals("File")) {
                Application.columnSizeChanged(0, columnName, size);
	        }
        }  else {
            System.out.println("PROPERTY CHANGED" + pce.getPropertyName());
        }
    }
    
    /** 
     * Register listener for the column. 
     */
    public void registerColumnListener() {
        for (Enumeration e = getColumnModel().getColumns();e.hasMoreElements();) {
	        TableColumn column = (TableColumn) e.nextElement();
	        column.addPropertyChangeListener(this);
        }
    }
	    
    /** 
     * Set the column widths with custom values.
    */
    public void setColumnWidths() {
        DefaultTableColumnModel dtm = 
                   ((DefaultTableColumnModel) getColumnModel());
	    
        TableColumn column = null;
        
        column = dtm.getColumn(0);
        // The first column gets a minimum width of 370 when SHORT_FILENAME is "true" and 450
        // otherwise.
        if (Application.getProperties().
                getProperty("SHORT_FILENAME").
                    toString().
                        equals("true")) {
            column.setMinWidth(370);
        } else {
            column.setMinWidth(450);
        }

        Vector columnNames = Application.getProperties().fsDisplayColumns;
        Vector columnWidths = Application.getProperties().fsDisplayColumnsSize;

        for (Enumeration e = getColumnModel().getColumns();e.hasMoreElements();) {
                column = (TableColumn) e.nextElement();
	        // fsDisplayColumns and fsDisplayColumnsSize are parallel, with the width at the same
	        // index as the header name. Headers not in the list keep their width.
	        int index = columnNames.indexOf((String) column.getHeaderValue());
                int width = 0;
                if (index != -1) {
		    // A stored width may be a String or an Integer. Unparsable text or any other type
		    // yields 0.
		    if (columnWidths.elementAt(index) instanceof String) {
		      try {
			width = Integer.parseInt((String) (columnWidths.elementAt(index)));
		      } catch (NumberFormatException ne) {
			width = 0;
		      }
		    } else if (columnWidths.elementAt(index) instanceof Integer) {
			width = ((Integer) columnWidths.elementAt(index)).intValue();
		    } 
	        // A width of 0 means no custom width, and the current one is kept.
	        if (width != 0 ) {
                  column.setWidth(width);
	        }
          }
        }
    }

	    /**
	     * Get the current selected files.
	     * @return the selected file names.
	     */
	    public Vector getSelectedFiles() {
            // This result is the single static vector shared by all instances and by
            // getSelectedOBComponents. Every call clears and refills it, so a vector returned
            // earlier changes on the next call.
            Vector selectionVector 
                = DFSFileTreeTable.selectionVector;
	        selectionVector.removeAllElements();
	    
	        TreePath[] paths = getTree().getSelectionPaths();

	        if (paths != null) {
		        for (int i = 0; i < paths.length; i++) {
                    Object node = paths[i].getLastPathComponent();
                    
		            // Selected nodes that are not OBComponent are skipped, so only file paths are
		            // returned.
		            if (node instanceof OBComponent) {
		                OBComponent file 
		                    = (OBComponent) paths[i].getLastPathComponent();
		                selectionVector.addElement(file.getSourceFile().getPathString());
		            } 
		        }
	        }
	        return selectionVector;
	}

        /**
	     * Get the current selected directory.
	     * @return the selected Dir name.
	     */
	    public String getSelectedDir() {
	        return selectedDir;
	    }	 
	    
        /**
	     * Get the current selected files.
	     * @return a vector of OBcomponents.
	     */
	    public Vector getSelectedOBComponents() {
            // This fills the same shared static vector as getSelectedFiles, so the two results
            // cannot be held at once.
            Vector selectionVector 
                = DFSFileTreeTable.selectionVector;
	        selectionVector.removeAllElements();
	    
	        TreePath[] paths = getTree().getSelectionPaths();

	        if (paths != null) {
		        for (int i = 0; i < paths.length; i++) {
                    Object node = paths[i].getLastPathComponent();
		            if (node instanceof OBComponent) {
		                selectionVector.addElement(node);
		            } 
		        }
	        }
	        return selectionVector;
	}

	/**
	 * Get the selected instrument.
	 * @return the instrument name, or null if the selected components
	 *         have different instruments
	 */
	public String getSelectedInstrument() {
        // Only HasHeaderOBComponent entries count, and the first one found fixes the result. Later
        // entries with a null instrument are ignored. Instruments A, A, null give "A", while A, B
        // gives null. With no such entries the result is null.
        String s = null;
	    // This call refills the shared selection vector, which replaces any vector an earlier
	    // selection call returned.
	    Vector allOBComponents = getSelectedOBComponents();
	    int countInstrumentFound = 0;
	    for (int i = 0; i< allOBComponents.size(); i++) {
            if (allOBComponents.elementAt(i) instanceof HasHeaderOBComponent) { 
                HasHeaderOBComponent h 
                    = (HasHeaderOBComponent) allOBComponents.elementAt(i);
                if (countInstrumentFound == 0) {
                    // first element to find:
                    s = h.getInstrument();
                    countInstrumentFound++;
                } else {
                    countInstrumentFound++;
                    if (h.getInstrument() != null) {
                        if (!h.getInstrument().equals(s)) {
                            // different instrument found:
                            return null;
                        }
                    }
                }
	     }
	    }
        return s; 
	}

}
