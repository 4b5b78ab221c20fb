package org.renvivel.gasgano.gui;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.renvivel.gasgano.datamodel.DataModelChangeListener;
import org.renvivel.gasgano.datamodel.DataModelEvent;
import org.renvivel.gasgano.datamodel.InterContainer;
import org.renvivel.gasgano.datamodel.OBComponentFilter;
import org.renvivel.gasgano.datamodel.Observation;
import org.renvivel.gasgano.datamodel.Program;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.gui.KeywordContainerOBComponent;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.properties.GasProp;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.SortedHashtable;

/**
 *
 *  Models data and data model to files and types in the Data Flow System
 */
public class DFSFileTreeTableModel extends AbstractTreeTableModel implements DataModelChangeListener {


    private Vector           treeListeners = null;
    private DFSDataModel     dm            = null;
    private RootNode         root          = new RootNode();
    private Vector           displayCols   = null;
    private int              groupDataByLevel =0;

    /**
	 * Leaves collected by getAllTheLeaves.
	 */
      protected        Vector allTheLeaves = new Vector();


     static Class treeTableModelClass;


     static Class stringClass;


    /**
	 * Creates a TreeModel for a Vector of OBComponents (files)
	 */
     public DFSFileTreeTableModel( DFSDataModel d ) {
	 init(d); 
     }


    /**
	 * Initialize the datamodel section.
	 *
	 * @param   d  The DFSDataModel that this Model should be linked to.
	 */
     private void init( DFSDataModel d  ) {

		 dm = d;
		 treeListeners = new Vector();
		 // dm must be assigned first, because a null label is built from the data model's file
		 // count and filter.
		 setRootLabel(null);	//Should be initialized to allow empty view
		 dm.addDataModelChangeListener(this);
		 displayCols = GasProp.getProperties().fsDisplayColumns;
     }


    /**
	 * Gets the groupDataByLevel attribute of the DFSFileTreeTableModel object
	 *
	 * @return   The groupDataByLevel value
	 */
     public int getGroupDataByLevel() {
     	return groupDataByLevel;
     }

    /**
     * Sets the GroupDataByLevel, This toggles the view between the types
     * of grouping represented by short numbers.
     *
     * @param gbLevel The level (type) to display.
	 */
	 public void setGroupDataByLevel(int gbLevel) {

		// Relabelling and the full refresh happen only on a real change. Every node below the root
		// differs between groupings.
		if (groupDataByLevel != gbLevel) {
			groupDataByLevel = gbLevel;
			setRootLabel(null);
			updateTree();
		}

	 }


    /**
	 * Sets the rootLabel attribute of the DFSFileTreeTableModel object.
	 * A null name builds a label describing the displayed files.
	 */
     public void setRootLabel(String name) {

    	String suffix = null;
    	String filterStr = null;
    	OBComponentFilter filter = null;

		// A null name builds a label such as "Displaying 12 files grouped by directory.
		// Unfiltered." The suffix is set only for levels 0 to 2.
		if (name == null) {
			filter = dm.getFileFilter();
			if (filter != null) {
				filterStr = new String("Filter: "+filter.getDescription());
			} else {
				filterStr = new String("Unfiltered");
			}

			if (groupDataByLevel == 0) {
				suffix = new String("");
			}
			if (groupDataByLevel == 1) {
				suffix = new String(" grouped by directory.");
			}
			if (groupDataByLevel == 2) {
				suffix = new String(" grouped by telescope.");
			}

			name = new String("Displaying "+dm.getFilesByName().size()+" files"+
			         suffix+" "+filterStr+".");
		}
		root.setLabel(name);
     }


    /**
	 * Gets the rootLabel attribute of the DFSFileTreeTableModel object
	 *
	 * @return   The rootLabel value
	 */
     public String getRootLabel() {
		String rc = null;
		if (root != null) { rc = root.getLabel(); }
    	return (rc);
     }


    /*
     * Public methods defining the TreeTableModel interface
     */
    /**
	 * Gets the child attribute of the DFSFileTreeTableModel object
	 *
	 * @return          The child value
	 */
     public Object getChild( Object parent, int index ) {
		 Object rc = null;

		 // At the root the children depend on the grouping level: programs (0), directories (1) or
		 // telescopes (2).
		 if (parent == root) {
			if (groupDataByLevel == 0) {
				rc = dm.getProgramAt(index);
			}
			if (groupDataByLevel == 1) {
				rc = dm.getDirectoryAt(index);
			}
			if (groupDataByLevel == 2) {
				rc = dm.getTelescopesSet().elementAt(index);
			}
		} else if (parent instanceof Program) {
			Program prog = (Program) parent;
			rc = prog.getObservationAt(index);
		} else if (parent instanceof Observation) {
			Observation obs = (Observation) parent;
			// Children of an Observation are its intermediate groups first, then its files. With 2
			// intermediates, index 3 is file 1. getChildCount and getIndexOfChild use the same
			// offset.
			int ic = obs.getIntermediateCount();
			if (index >= ic ) {
				rc = obs.getComponentAt(index - ic);
			} else {
				rc = obs.getIntermediateAt(index);
			}
		} else if (parent instanceof InterContainer) {
			InterContainer inter = (InterContainer) parent;
			rc = inter.getComponentAt(index);
		} else if (parent instanceof SortedHashtable) {
			SortedHashtable dir = (SortedHashtable) parent;
			rc = dir.elementAt(index);
		} else {
			rc = null;
		}

		 return(rc);
     }


    /**
	 * Gets the childCount attribute of the DFSFileTreeTableModel object
	 *
	 * @return          The childCount value
	 */
     public int getChildCount( Object parent ) {
	 	int rc = 0;

		if (parent == root) {
			if (groupDataByLevel == 0) {
				rc = dm.getProgramCount();
			}
			if (groupDataByLevel == 1) {
				rc = dm.getDirectoryCount();
			}
			if (groupDataByLevel == 2) {
				rc = dm.getTelescopesSet().size();
			}
		} else if (parent instanceof Program) {
			Program prog = (Program) parent;
			rc = prog.getObservationCount();
		} else if (parent instanceof InterContainer) {
			InterContainer inter = (InterContainer) parent;
			rc = inter.getComponentCount();
		} else if (parent instanceof Observation) {
			Observation obs = (Observation) parent;
			rc = obs.getComponentCount()+obs.getIntermediateCount();
		} else if (parent instanceof SortedHashtable) {
			SortedHashtable dir = (SortedHashtable) parent;
			rc = dir.size();
		} else if (parent instanceof OBComponent) {
			rc = 0;
		}

		return(rc);
     }


    /**
 * Gets the indexOfChild attribute of the DFSFileTreeTableModel object
 *
 * @return The indexOfChild value
 */
    public int getIndexOfChild( Object parent, Object child ) {
		int rc = -1;

		if (parent == root) {
			if (groupDataByLevel == 0) {
				rc = dm.getIndexOfProgram((Program)child);
			}
			if (groupDataByLevel == 1) {
				rc = dm.getDirectoryIndex(child);
			}
			if (groupDataByLevel == 2) {
				rc = dm.getTelescopesSet().indexOf(child);
			}
		} else if (parent instanceof Program) {
			Program prog = (Program) parent;
			rc = prog.getIndexOfObservation((Observation)child);

		} else if (parent instanceof Observation) {
			Observation obs = (Observation) parent;
			if (child instanceof OBComponent)
				rc = obs.getIndexOfComponent((OBComponent)child) + obs.getIntermediateCount();
			if (child instanceof InterContainer)
				rc = obs.getIndexOfIntermediate((InterContainer)child);
		} else if (parent instanceof InterContainer) {
			InterContainer inter = (InterContainer) parent;
			rc = inter.getIndexOfComponent((OBComponent)child);
		} else if (parent instanceof SortedHashtable) {
			SortedHashtable dir = (SortedHashtable) parent;
			rc = dir.indexOf(child);
		} else {
			rc = -1;
		}

		return(rc);
	}

    /**
     * Gets the ColumnCount attribute of the DFSFileTreeTableModel object
     *
     * @return   The columnCount value
     */
     public int getColumnCount() {

         // Column 0 is the tree column and is not in displayCols.
         return (displayCols.size() + 1); // +1 because the TreeColumn
     }


    /**
	 * Gets the columnName attribute of the DFSFileTreeTableModel object
	 *
	 * @return          The columnName value
	 */
    public String getColumnName( int column ) {

		String rc = null;

		if (column == 0) {
			rc = "File";
		} else {
			// Columns after the tree column map to displayCols shifted by one.
			rc = (String)displayCols.elementAt(column - 1);
		}

		return(rc);
    }


    /**
	 * Gets the valueAt attribute of the DFSFileTreeTableModel object
	 *
	 * @return          The valueAt value
	 */
    public Object getValueAt( Object node, int column ) {

		Object rc = null;

		// Column k>0 reads display entry k-1, so column 3 needs at least 3 entries and returns
		// colData[2]. Column 0 returns the node itself for the tree column. Non-keyword nodes give
		// null in the other columns.
		if (column > 0) {
			if (node instanceof KeywordContainerOBComponent) {
	 		String[] colData = null;

	 			colData = ((KeywordContainerOBComponent)node).getDisplayData();
	 			if ((colData != null) && (colData.length >= column)) {
	 				rc = colData[column - 1];
	 			}
			}
		} else {
	 			rc = node;
		}

		return(rc);
    }

	/**
	 * Update's the table headers to reflect changes in status,
	 * Colums selected.
	 */
     public void toggleColumn() {
		// The column list is re-read from the properties, so the column count and names follow the
		// current selection.
		displayCols = GasProp.getProperties().fsDisplayColumns;
     }

    /**
	 * Gets the columnClass attribute of the DFSFileTreeTableModel object
	 *
	 * @return          The columnClass value
	 */
     public Class getColumnClass( int column ) {
		 Class rc = null;

		 if (column == 0) {
			// Column 0 is typed as TreeTableModel, marking it as the tree column, and all others
			// as String. The classes are looked up once and cached in static fields.
			rc = (treeTableModelClass == null ?
				 (treeTableModelClass = classForName("org.renvivel.gasgano.gui.TreeTableModel"))
				 : treeTableModelClass);
		 } else {
			rc = (stringClass == null ?
				 (stringClass = classForName("java.lang.String"))
				 : stringClass);
		}
		 return(rc);
     }


    /**
	 * Gets the root attribute of the DFSFileTreeTableModel object
	 *
	 * @return   The root value
	 */
     public Object getRoot() {

		if (root == null) {
			setRootLabel(null);
		}
		return(root);
    }


    /**
	 * Gets the leaf attribute of the DFSFileTreeTableModel object
	 *
	 * @return        The leaf value
	 */
    public boolean isLeaf( Object node ) {

		boolean rc = false;

		// Only files are leaves, so an empty program or observation still shows as expandable.
		if (node instanceof OBComponent) {
	 		rc = true;
		}
		return(rc);
    }


    public void valueForPathChanged( TreePath path, Object newValue ) { }


    /**
	 * Updates the tree for a change in the data model.
	 */
   public void dataModelChanged( DataModelEvent e ) {
		setRootLabel(null);

		boolean debug = false;
		int delay = 10;
		int eType=0;
		Object[] path=null;
		Object[] ancestors=null;
		// The event's file may also be a Program, Observation or other node. Its type picks the
		// path shape.
		Object child = e.getFile();

   		// Debug tracing is enabled at debug level 2.
   		if (PropertyDB.getInstance().isDebug(2)) {
			debug = true;
		}
		eType = e.getEvent();

		//If there is no object, don't do update.
		if (child == null) {
			if (debug) {
				System.err.println("DataModelChange Event sent with no OBComponent/Program/Observation Type:"+eType);
			}
			return;
		}

		//Determine Path of child.
		path = getPathToRoot(child);
		// ancestors is the path minus the changed node itself, so the structure change is reported
		// on its parent.
		ancestors = new Object[path.length-1];
		for (int z=0; z < ancestors.length; z++) {
			ancestors[z] = path[z];
		}

		//If file deleted,
		if (eType == 0) {
			dm.removeObComponent((OBComponent)child);
			setRootLabel(null);
		}


		//Don't update the tree if the event belongs to another grouping (-1 applies to all).
		 if ((e.getTreeType() != getGroupDataByLevel()) && (e.getTreeType() != -1)) {
			return;
		 }


		 if (debug) {
			System.out.print(">>> firing ");
			switch (eType) {
				case 0 :
					System.out.print("FILE_DELETED");
					break;
				case 1 :
					System.out.print("FILE_ADDED");
					break;
				case 3 :
					System.out.print("PROGRAM_DELETED");
					break;
				case 4 :
				System.out.print("PROGRAM_ADDED");
					break;
				case 5 :
					System.out.print("OBSERVATION_DELETED");
					break;
				case 6 :
				System.out.print("OBSERVATION_ADDED");
					break;
				case 7 :
					System.out.print("DIRECTORY_DELETED");
					break;
				case 8 :
				System.out.print("DIRECTORY_ADDED");
					break;
				case 9 :
					System.out.print("TELESCOPE_DELETED");
					break;
				case 10 :
				System.out.print("TELESCOPE_ADDED");
					break;
				case 11 :
					System.out.print("INTERMEDIATE_DELETED");
					break;
				case 12 :
				System.out.print("INTERMEDIATE_ADDED");
					break;
			}
			System.out.print(" Level "+e.getTreeType());
		 }


		 if (debug) {
			System.out.flush();
			System.out.print(" [ ");
			for (int i=0; i < path.length; i++) {
				System.out.print(path[i]+", ");
				if (path[i] == null) {
					System.out.println("\nChild "+child+" has a null element in path");
				}
			}
			System.out.print("]\n");
		 }

		 // On the event thread the reload is queued behind the current event rather than fired
		 // inside it. Off that thread the caller waits until the reload has run. Failures are
		 // printed and not rethrown.
		 if(SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Reloader(ancestors));
		} else {
			try {
				SwingUtilities.invokeAndWait(new Reloader(ancestors));
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		 } // fire


    }

    /**
	 * Tells the JTree to recalculate how it is displayed, starting
	 * from the root.
	 */
     public void updateTree() {

		 	// A path of just the root with no child indices reports the whole tree as changed.
		 	Object[] path = new Object[1];
		 	path[0] = root;

			fireTreeStructureChanged(this, path, null, null);
	}


	protected Enumeration getChildren(Object parent ) {
		Object rc = null;

		if (parent == root) {
			if (groupDataByLevel == 0) {
				rc = dm.getProgramSet().elements();
			}
			if (groupDataByLevel == 1) {
				rc = dm.getDirectories();
			}
			if (groupDataByLevel == 2) {
				rc = dm.getTelescopesSet().elements();
			}
		} else if (parent instanceof Program) {
			Program prog = (Program) parent;
			rc = prog.getObservationSet().elements();
		} else if (parent instanceof InterContainer) {
			InterContainer inter = (InterContainer) parent;
			rc = inter.getComponents().elements();
		} else if (parent instanceof Observation) {
			Observation obs = (Observation) parent;
			rc = obs.getDescendants().elements();
		} else if (parent instanceof SortedHashtable) {
			SortedHashtable dir = (SortedHashtable) parent;
			rc = dir.elements();
		} else {
			rc = null;
		}

		return((Enumeration)rc);
	}


	/**
	 * Returns the directory for this node.
	 *
	 */
	public String getDirectory(Object parent) {
		String rc = null;

		// The root has no directory, so null is returned for it. For other nodes the default is
		// the node's own string.
		if (parent == root) {
			return rc;
		}

		rc = parent.toString();

		if (parent instanceof Program) {
			Program prog = (Program) parent;

			if (prog.getObservationCount() > 0 && prog.getObservationAt(0).getComponentCount() > 0)
				rc =
					prog
						.getObservationAt(0)
						.getComponentAt(0)
						.getObservation(1)
						.getProgram()
						.getDirectory()
						.toString();

		}

		if (parent instanceof Observation) {
			Observation tmpObs = (Observation) parent;
			if (tmpObs.getComponentCount() > 0)
				rc =
					tmpObs.getComponentAt(0).getObservation(1).getProgram().getDirectory().toString();
		}
		return rc;
	}


	/**
	 * Gets the pathToRoot attribute of the DFSFileTreeTableModel object
	 *
	 * @return         The pathToRoot value
	 */
    public Object[] getPathToRoot( Object child ) {

		Object[] path = null;
		boolean interMediate = false;
		int interOffset = 0;

		// The argument to getObservation follows the grouping level (0, 1, 2). For a file with an
		// intermediate grouping, that result is cast to InterContainer and the path gains one
		// level. Level 0 has no directory or telescope node, so its paths are one shorter: 5
		// against 6, or 4 against 5.
		if (child instanceof OBComponent) {
	 		OBComponent obComponent = (OBComponent)child;
	 		if (obComponent.getIntermediateGrouping() != null) {
					interMediate = true;
					interOffset = 1;
				if (groupDataByLevel == 0) {
					path = new Object[5];
	 				path[4] = obComponent;
	 				path[3] = obComponent.getObservation(0);
	 				path[2] = ((InterContainer)path[3]).getObservation();
	 				path[1] = ((Observation)path[2]).getProgram();
	 				path[0] = getRoot();
				}
				if (groupDataByLevel == 1) {
					path = new Object[6];
	 				path[5] = obComponent;
	 				path[4] = obComponent.getObservation(1);
	 				path[3] = ((InterContainer)path[4]).getObservation();
	 				path[2] = ((Observation)path[3]).getProgram();
	 				path[1] = ((Program)path[2]).getDirectory();
	 				path[0] = getRoot();
				}
				if (groupDataByLevel == 2) {
					path = new Object[6];
	 				path[5] = obComponent;
	 				path[4] = obComponent.getObservation(2);
	 				path[3] = ((InterContainer)path[4]).getObservation();
	 				path[2] = ((Observation)path[3]).getProgram();
	 				path[1] = ((Program)path[2]).getTelescope();
	 				path[0] = getRoot();
				}
	 		} else {
				if (groupDataByLevel == 0) {
					path = new Object[4];
	 				path[3] = obComponent;
	 				path[2] = obComponent.getObservation(0);
	 				path[1] = ((Observation)path[2]).getProgram();
	 				path[0] = getRoot();
				}
				if (groupDataByLevel == 1) {
	 				path = new Object[5];
	 				path[4] = obComponent;
	 				path[3] = obComponent.getObservation(1);
	 				path[2] = ((Observation)path[3]).getProgram();
	 				path[1] = ((Program)path[2]).getDirectory();
	 				path[0] = getRoot();
				}
				if (groupDataByLevel == 2) {
	 				path = new Object[5];
	 				path[4] = obComponent;
	 				path[3] = obComponent.getObservation(2);
	 				path[2] = ((Observation)path[3]).getProgram();
	 				path[1] = ((Program)path[2]).getTelescope();
	 				path[0] = getRoot();
				}
	 		}
		}
		if (child instanceof Program) {
			if (groupDataByLevel == 0) {
				path = new Object[2];
		 		path[0] = getRoot();
	 			path[1] = child;
			}
			if (groupDataByLevel == 1) {
				path = new Object[3];
		 		path[0] = getRoot();
		 		path[1] = ((Program)child).getDirectory();
		 		path[2] = child;
			}
			if (groupDataByLevel == 2) {
				path = new Object[3];
		 		path[0] = getRoot();
		 		path[1] = ((Program)child).getTelescope();
		 		path[2] = child;
			}
		}
		if (child instanceof InterContainer) {
			if (groupDataByLevel == 0) {
				path = new Object[4];
		 		path[3] = child;
		 		path[2] = ((InterContainer)child).getObservation();
		 		path[1] = ((Observation)path[2]).getProgram();
		 		path[0] = getRoot();
			}
			if (groupDataByLevel == 1) {
				path = new Object[5];
		 		path[4] = child;
		 		path[3] = ((InterContainer)child).getObservation();
		 		path[2] = ((Observation)path[3]).getProgram();
		 		path[1] = ((Program)path[2]).getDirectory();
		 		path[0] = getRoot();
			}
			if (groupDataByLevel == 2) {
				path = new Object[5];
		 		path[4] = child;
		 		path[3] = ((InterContainer)child).getObservation();
		 		path[2] = ((Observation)path[3]).getProgram();
		 		path[1] = ((Program)path[2]).getTelescope();
		 		path[0] = getRoot();
			}
		} else if (child instanceof Observation) {
			if (groupDataByLevel == 0) {
				path = new Object[3];
				path[0] = getRoot();
			 	path[1] = ((Observation)child).getProgram();
				path[2] = child;
			}
			if (groupDataByLevel == 1) {
				path = new Object[4];
				path[0] = getRoot();
			 	path[1] = ((Observation)child).getProgram().getDirectory();
			 	path[2] = ((Observation)child).getProgram();
				path[3] = child;
			}
			if (groupDataByLevel == 2) {
				path = new Object[4];
				path[0] = getRoot();
			 	path[1] = ((Observation)child).getProgram().getTelescope();
			 	path[2] = ((Observation)child).getProgram();
				path[3] = child;
			}
		}
		if (child instanceof SortedHashtable) {
			path = new Object[2];
			path[0] = getRoot();
			path[1] = child;
		}
		if (child instanceof RootNode) {
			path = new Object[1];
			path[0] = child;
		}
		// Null when the child is none of the handled node types.
		return(path);
	}

	/**
	 * Get all the leaves below 'father' and  return them in a Vector
	 * @param father Root node of the query
	 * @return Vector of leaves (OBComponents) from the tree.
	 */
	public Vector getAllTheLeaves(Object father) {
		// The same Vector is cleared and refilled on every call, so a result kept by a caller
		// changes on the next call.
		allTheLeaves.removeAllElements();
		rec_traverse(father);
		return allTheLeaves;
	}

	/**
	 * Depth-first and recursive. Leaves are collected in the order getChildren enumerates them. An
	 * Observation enumerates its descendants.
	 */
	public void rec_traverse(Object father) {
		Enumeration e;
		if(isLeaf(father)) {
			allTheLeaves.addElement(father);
			return;
		}
		for(e = getChildren(father); e.hasMoreElements();){
			rec_traverse(e.nextElement());
		}
	}

	/**
	 * A missing class is turned into an unchecked error, so callers need no try block.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

    /**
     * Root node of the tree, carrying the descriptive label.
	 */
    class RootNode {

         private String label = null;


        /**
         * Converts to a string representation or "name" for the node represented by
         * this node.
         *
         * @return the node's label.
	 */
        public String toString() {
             return(label);
        }


        void setLabel( String s ) {
            label = s;
        }


        String getLabel() {
            return( label );
        }
    }

/**
	 * Fires a tree structure change for the given path.
	 */
    class Reloader implements Runnable {

		Object[] path = null;

	public Reloader(Object[] path) {
		this.path = path;
	}
		public void run() {
			// This runs through SwingUtilities, so the structure change is fired on the event
			// thread.
			Thread.yield();
			DFSFileTreeTableModel.this.fireTreeStructureChanged(DFSFileTreeTableModel.this, path, null, null);
		}
}
}  // end class DFSFileTreeTableModel
