package org.renvivel.gasgano.gui;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.renvivel.dfs.datatransfer.FileListEvent;
import org.renvivel.dfs.datatransfer.FileListImportListener;
import org.renvivel.dfs.datatransfer.FileListTransferHandler;
import org.renvivel.gasgano.datamodel.filesystem.DFSFile;
import org.renvivel.gasgano.datamodel.gui.KeywordContainerOBComponent;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.properties.GasProp;

/**
 * This is the DFSFileTreeTable which holds
 * the files
 *
 * @see DFSFileTreeTableModel
 */
public class DFSFileTreeTable extends JTreeTable implements PropertyChangeListener{
    
    /**
     * Shared by getSelectedFiles and getSelectedOBComponents. Each call clears and refills it, so
     * the result of one call is overwritten by the next call to either method.
     */
    private Vector selectionVector = new Vector();
    
    private List importListeners = new ArrayList();
    
    private String selectedDir = null;
    
    public DFSFileTreeTable(DFSFileTreeTableModel model) {
        super(model);
        
        // this controls the selection
        getTree().getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        getTree().setCellRenderer(new DFSFileTreeCellRenderer());
        
        setIntercellSpacing(new Dimension(5,1));
        
        setupDataTransfer();
    }
    
    /**
     * This method sets up the drag'n'drop capabilities to
     * allow exportation of the files to external applications.
     */
    private void setupDataTransfer() {
        
        setDragEnabled(true);
        
        TransferHandler transHandler = new FileListTransferHandler(false, true) {
            protected List exportFileList(JComponent c) {
                // export whatever is currently selected
                
                Iterator i = getSelectedFiles().iterator();
                
                List rc = new ArrayList();
                
                while (i.hasNext()) {
                    String fileName = (String)i.next();
                    rc.add(new File(fileName));
                }
                
                // An empty selection returns null, so no list is exported.
                if (rc.isEmpty()) {
                    // nothing to export if there is no selection
                    rc = null;
                }
                
                return rc;
            }
            
            protected void importFileList(JComponent c, List fileList) {
                // pass the imported files on to the import listeners
                fireListListImportEvent(new FileListEvent(fileList));
            }
        };
        setTransferHandler(transHandler);
    }

    public void addFileListImportListener(FileListImportListener l) {
        // make sure we are not added twice
        removeFileListImportListener(l);
        importListeners.add(l);
    }
    
    public void removeFileListImportListener(FileListImportListener l) {
        importListeners.remove(l);
    }
    
    final void fireListListImportEvent(FileListEvent event) {
        Iterator i = importListeners.iterator();
        
        while (i.hasNext()) {
            ((FileListImportListener)i.next()).importFileListEvent(event);
        }
    }
    
    public void propertyChange(PropertyChangeEvent pce) {
        // Only TableColumn sources are expected here. The width of the "File" column is never
        // stored.
        if (pce.getPropertyName().equals("width")) {
            int value = ((Integer)pce.getNewValue()).intValue();
            String name = (String)((TableColumn)pce.getSource()).getHeaderValue();
            
            if (! name.equals("File")) { // the width of the file column is not stored
                GasProp.columnSizeChanged(0, name, value);
            }
        }
    }
    
    /**
     * Only columns present at the time of the call get the listener, so columns added later are
     * not tracked.
     */
    public void registerColumnListener() {
        // the columns need to be there before this is called
        Enumeration e = getColumnModel().getColumns();
        while(e.hasMoreElements()) {
            ((TableColumn)e.nextElement()).addPropertyChangeListener(this);
        }
    }
    
    public void setColumnWidths() {
        DefaultTableColumnModel tcm = (DefaultTableColumnModel)getColumnModel();
        Vector columnSize = null;
        
        //Set File column to a valid default initial size, just in case there isn't an alternative size
        TableColumn tCol = tcm.getColumn(0);
        if (GasProp.getProperties().getProperty("SHORT_FILENAME").toString().equals("true")) {
            tCol.setMinWidth(370);
        } else {
            tCol.setMinWidth(450);
        }
        
        Vector columnName = GasProp.getProperties().fsDisplayColumns;
        columnSize = GasProp.getProperties().fsDisplayColumnsSize;
        
        Enumeration e = getColumnModel().getColumns();
        while (e.hasMoreElements()) {
            tCol = (TableColumn) e.nextElement();
            // A stored width is used only when the header is found in fsDisplayColumns and the
            // size list is long enough to hold that position.
            int pos = columnName.indexOf(((String)tCol.getHeaderValue()));
            if (pos != -1 && pos < columnSize.size()) {
                int width = 0;
                // Sizes may be stored as String or Integer. A String that cannot be parsed gives
                // 0, and a 0 width is never applied, so the column keeps its width.
                if (columnSize.elementAt(pos) instanceof String) {
                    try {
                        width = Integer.parseInt((String)columnSize.elementAt(pos));
                    } catch (NumberFormatException nfe) {
                        // just ignore this, will default to zero
                    }
                } else if (columnSize.elementAt(pos) instanceof Integer) {
                    width = ((Integer)columnSize.elementAt(pos)).intValue();
                }
                // don't set the column to 0 (sometimes happens)
                if (width != 0) {
                    tCol.setWidth(width);                    
                }
            }
        }
    }
    
    /**
     * Return a vector of <tt>String</tt>s, containing the paths of
     * the source files of all the selected OBComponents
     *
     * @return a vector of <tt>String</tt>s, empty
     * in the case nothing is selected or the
     * selection does not include <tt>OBComponents</tt>.
     */
    public Vector getSelectedFiles() {
        
        Vector rc = selectionVector;
        rc.removeAllElements();
        
        TreePath[] paths = getTree().getSelectionPaths();
        if (paths != null) {
            
            for (int i=0; i<paths.length; i++) {
                
                Object obj = paths[i].getLastPathComponent();
                
                // Only OBComponents add a path; other selected nodes are skipped, so a selection
                // can give an empty Vector.
                if (obj instanceof OBComponent) {
                    OBComponent obc = (OBComponent) obj;
                    DFSFile    dFile = obc.getSourceFile();
                    rc.addElement(dFile.getPathString());
                }
            }
            return rc;
        }
        return rc;
    }
    
    /**
     * @return the current selected directory path, null if none
     * or more than one directory is selected
     */
    public String getSelectedDir() {
        String rc = null;
        
        TreePath[] paths = getTree().getSelectionPaths();
        if (paths != null) {
            
            DFSFileTreeTableModel model = (DFSFileTreeTableModel)this.tree.getModel();
            
            for (int i=0; i<paths.length; i++) {
                
                Object obj = paths[i].getLastPathComponent();
                
                // Only non-leaf nodes count. Several selected nodes in the same directory still
                // return it; two different directories return null at once.
                if (!model.isLeaf(obj)) {
                    String dir = model.getDirectory(obj);
                    
                    if (rc == null) {
                        rc = dir;
                    }else if (!rc.equals(dir)) {
                        rc = null;
                        // user selected more than one directory, cant select a default
                        return rc;
                    }
                }
            }
            return rc;
        }
        return rc;
    }
    
    /**
     *
     * @return a vector of <tt>OBcomponents</tt>, empty
     * in the case nothing is selected or the
     * selection does not include <tt>OBComponents</tt>
     */
    public Vector getSelectedOBComponents() {
        
        Vector rc = selectionVector;
        rc.removeAllElements();
        
        TreePath[] paths = getTree().getSelectionPaths();
        if (paths != null) {
            
            for (int i=0; i<paths.length; i++) {
                
                Object obj = paths[i].getLastPathComponent();
                
                if (obj instanceof OBComponent) {
                    rc.addElement(obj);
                }
            }
            return rc;
        }
        return rc;
    }
    
    /**
     * Return the instrument name found in the selected
     * OBComponents
     * @return the instrument name if found, null elsewhere
     */
    public String getSelectedInstrument() {
        
        // This refills the shared selection Vector, so an earlier result of getSelectedFiles is
        // replaced.
        Vector selVect = this.getSelectedOBComponents();
        
        String rc = null;
        KeywordContainerOBComponent ffoc = null;
        int c=0;
        for (int i=0; i<selVect.size(); i++) {
            
            if (selVect.elementAt(i) instanceof KeywordContainerOBComponent) {
                ffoc = (KeywordContainerOBComponent)selVect.elementAt(i);
                // The first KeywordContainerOBComponent sets the result. Later ones with a null
                // instrument are skipped, and any other differing instrument returns null: A,
                // null, A gives A, and A, B gives null.
                if (c==0) {
                    rc = ffoc.getInstrument();
                    c++;
                } else {
                    c++;
                    if (ffoc.getInstrument() != null) {
                        if (! ffoc.getInstrument().equals(rc)) {
                            rc = null;
                            // this means the user chose to select
                            // files for different instruments
                            return rc;
                        }
                    }
                }
            }
        }
        return rc;
    }
    
    
    
}
