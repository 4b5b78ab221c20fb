/*
 * Presents a ResultsModel as a tree table: an artificial root labelled with the reference count,
 * whose children are the model's references, containers whose children are their frames followed
 * by their labels, and ResultsComponent leaves. Column 0 shows the node itself and each further
 * column takes one entry of the component's display data, headed by the fsDisplayColumns property.
 * The root has children only while groupDataByLevel is 0. setTree must be called before updateTree
 * or expandAllTheNodes, which use the tree directly, and getAllTheLeaves fills one shared vector.
 */
package org.renvivel.gasgano.gui;

import java.awt.Cursor;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.renvivel.gasgano.datamodel.DataModelEvent;
import org.renvivel.gasgano.datamodel.ResultsModel;
import org.renvivel.gasgano.datamodel.gui.ResultsComponent;
import org.renvivel.gasgano.datamodel.gui.ResultsContainer;
import org.renvivel.gasgano.properties.GasProp;

public class ResultsTreeTableModel extends AbstractTreeTableModel
{
  /** Listeners that need to be informed about catalog changes */
  private Vector treeListeners = null;

  /** The referenced catalog */
  private ResultsModel dm = null;

  /** The root node of the catalog */
  private RootNode root = new RootNode();

  /** The columns to be displayed in the table */
  private Vector displayCols = null;

  /**
   * How to group the data at the top level.
   */
  private int groupDataByLevel = 0;

  /**
   * Shared result of getAllTheLeaves; it is cleared on each call, so a vector returned earlier
   * changes when the method runs again.
   */
  protected Vector allTheLeaves = new Vector();

  /**
   * Set through setTree; updateTree and expandAllTheNodes dereference it, so it must be set first.
   */
  private JTree theTree = null;

  /**
   * Creates new TreeModel.
   */
  public ResultsTreeTableModel (ResultsModel d)
  {
    init (d);
  }

  /**
   * Init the model.
   */
  private void init (ResultsModel d) {
    dm = d;
    treeListeners = new Vector();

    // Set the basic data
    setRootLabel(null);

    // The vector held by the properties object is kept as is, so column count and names follow
    // later changes to it.
    displayCols = GasProp.getProperties().fsDisplayColumns;
  }

  public void setTree (JTree tree)
  {
    theTree = tree;
  }

  public int getGroupDataByLevel ()
  {
    return groupDataByLevel;
  }

  public void setGroupDataByLevel (int gbLevel)
  {
    // A changed level relabels the root and rebuilds the tree; any value other than 0 leaves the
    // root with no children.
    if (groupDataByLevel != gbLevel)
    {
      groupDataByLevel = gbLevel;
      setRootLabel (null);
      updateTree();
    }
  }

  /**
   * Set the main root node label.
   * The given name is ignored; a default name showing the reference count is used.
   */
  public void setRootLabel (String name) {
    // Example: a model with 12 references gives "Displaying 12 references ".
    name = new String ("Displaying " +
                       dm.getReferenceCount() +
                       " references ");
    root.setLabel(name);
  }

  public String getRootLabel() {
    String rc = null;
    if (root != null) {
      rc = root.getLabel();
    }
    return rc;
  }

  //
  // Basic catalog operations
  //
  public Object getChild (Object parent, int index) {
    Object rc = null;

    // Container indices list frames first, then labels: with 3 frames, index 4 returns label 1.
    if (parent == root) {
      if (groupDataByLevel == 0) {
        rc = dm.getReferenceAt(index);
      }
    } else if (parent instanceof ResultsContainer) {

      ResultsContainer tmpContainer = (ResultsContainer)parent;

      int fc = tmpContainer.getFramesCount();

      if (index >= fc) {

        rc = tmpContainer.getLabelAt(index - fc);

      } else {
        rc = tmpContainer.getFrameAt (index);
      }
    } else {
      rc = null;
    }
    return rc;
  }

  public int getIndexOfChild (Object parent, Object child)
  {
    int rc = -1;

    if (parent == root) {
      if (groupDataByLevel == 0) {
        rc = dm.getIndexOfReference ((ResultsContainer)child);
      }
    } else if (parent instanceof ResultsContainer) {
      ResultsContainer cont = (ResultsContainer)parent;

      // Is the child a frame?
      if (child instanceof ResultsComponent) {
        rc = cont.getIndexOfFrame ((ResultsComponent)child);
      }

      // Is the child a container? Labels follow the frames.
      if (child instanceof ResultsContainer) {
        // A container child is located among the labels and shifted past the frames, the inverse
        // of getChild.
        rc = cont.getIndexOfLabel ((ResultsContainer)child) +
          cont.getFramesCount();
      }

    } else {
      // An unknown parent only prints a message and yields -1.
      System.out.println ("Child " + child + " was not located");

      rc = -1;
    }

    return rc;
  }

  public int getChildCount (Object parent) {
    int rc = 0;

    if (parent == root) {
      if (groupDataByLevel == 0) {
        rc = dm.getReferenceCount();
      }
    } else if (parent instanceof ResultsContainer) {
      rc = ((ResultsContainer)parent).getLabelsCount() +
        ((ResultsContainer)parent).getFramesCount();
    } else {
      rc = 0;
    }
    return rc;
  }

  public int getColumnCount() {
    return 1 + displayCols.size();
  }

  public String getColumnName (int column) {
    String rc = null;
    if (column == 0) {
      rc = "File";
    } else {
      rc = (String) displayCols.elementAt(column - 1);
    }
    return rc;
  }

  public Object getValueAt (Object node, int column) {
    Object rc = null;

    // Column n takes display entry n-1 when the array is long enough, otherwise null; column 0
    // returns the node so its toString is rendered.
    if (column > 0) {

      if (node instanceof ResultsComponent) {

        String[] colData = null;
        colData = ((ResultsComponent)node).getDisplayData();

        if (colData != null && colData.length >= column) {
          rc = colData [column-1];
        }
      }
    } else {

      if (node instanceof ResultsContainer) {
      }

      rc = node;
    }

    return rc;
  }

  public void toggleColumn () {
  }


  /**
   * Class objects looked up by name on first use in getColumnClass and cached here.
   */
  static Class class$org$eso$gasgano$gui$TreeTableModel;
  static Class class$org$eso$gasgano$datamodel$gui$ResultsComponent;

  public Class getColumnClass(int column) {
    Class rc = null;
    if (column == 0) {
      // A class that cannot be loaded surfaces as NoClassDefFoundError from class$.
      rc = class$org$eso$gasgano$gui$TreeTableModel == null ? (class$org$eso$gasgano$gui$TreeTableModel = class$("org.renvivel.gasgano.gui.TreeTableModel")) : class$org$eso$gasgano$gui$TreeTableModel;
    } else {
      rc = class$org$eso$gasgano$datamodel$gui$ResultsComponent == null ? (class$org$eso$gasgano$datamodel$gui$ResultsComponent = class$("org.renvivel.gasgano.datamodel.gui.ResultsComponent")) : class$org$eso$gasgano$datamodel$gui$ResultsComponent;
    }
    return rc;
  }

  public Object getRoot() {
    if (root == null) {
      setRootLabel(null);
    }
    return root;
  }

  public boolean isLeaf (Object node)
  {
    boolean rc = false;
    // Only ResultsComponent nodes are leaves; the root and containers are not, even when empty.
    if (node instanceof ResultsComponent)
      rc = true;
    return rc;
  }

  public void valueForPathChanged (TreePath path, Object newValue)
  {
  }

  public void dataModelChanged (DataModelEvent e)
  {
  }

  public void updateTree()
  {
    // Refreshes the root label, tells listeners the whole structure under the root changed, then
    // reopens the root.
    setRootLabel (null);

    Object[] path = new Object[1];
    path [0] = root;
    fireTreeStructureChanged (this, path, null, null);

    theTree.expandPath (new TreePath (root));
  }

  protected Enumeration getChildren (Object parent) {
    Object rc = null;

    if (parent == root) {
      if (groupDataByLevel == 0) {
        rc = dm.getReferenceSet();
      }
    } else if (parent instanceof ResultsContainer) {

      // Containers are enumerated through their descendants vector for traversal and expansion.
      rc = ((ResultsContainer)parent).getDescendants().elements();
      if(rc == null) {
        System.err.println("No children");
      }
    } else if (parent instanceof ResultsComponent) {
      rc = null;
    }else {
      rc = null;
    }

    return (Enumeration)rc;
  }

  // Gets the path from the parent to the given object
  // First element of return array is the root object
  // Last element of return array is the node object
  public Object[] getPathToRoot (Object child) {

    // Collects the node and then its fathers up to the top, adds the root, and reverses the list
    // so the root comes first. Example: component f in container c inside top-level container p
    // gives [root, p, c, f].
    Object[] path = null;
    int size = 0;

    if (child instanceof ResultsComponent)
      {
        Vector tmpVect = new Vector();
        ResultsComponent child2 = (ResultsComponent) child;

        tmpVect.addElement(child);
        ResultsContainer father = (ResultsContainer) child2.getFather();

        // A component must have a father, since the first one is added before any null check; a
        // container may have none.
        do {
          tmpVect.addElement(father);
          father = father.getFather();
        } while(father != null);

        tmpVect.addElement(getRoot());
        size = tmpVect.size();
        path = new Object[size];

        for (int i = 0 ; i < size ; i++)
          {
            path[size - i - 1] = tmpVect.elementAt(i);
          }
      }

    if (child instanceof ResultsContainer)
      {
        ResultsContainer child2 = (ResultsContainer) child;
        Vector tmpVect = new Vector();

        tmpVect.addElement(child);
        ResultsContainer father = child2.getFather();

        while (father != null) {
          tmpVect.addElement(father);
          father = father.getFather();
        }

        tmpVect.addElement(getRoot());
        size = tmpVect.size();
        path = new Object[size];

        for (int i = 0 ; i < size ; i++)
          {
            path[size - i - 1] = tmpVect.elementAt(i);
          }
      }

    // Any other object yields null.
    if (child instanceof RootNode){
      path = new Object[1];
      path[0] = child;
    }

    return path;
  }

  // Will return all the leaves of a given node.
  public Vector getAllTheLeaves (Object father) {
    allTheLeaves.removeAllElements();
    rec_traverse(father);
    return allTheLeaves;
  }

  // Collects the leaves below the given node into allTheLeaves
  public void rec_traverse(Object father) {
    // Depth-first: leaves are appended in the order getChildren returns them, and a node with no
    // enumeration adds nothing.
    if(isLeaf(father)) {
      allTheLeaves.addElement(father);
    } else {
      Enumeration e = getChildren(father);

      while(e != null && e.hasMoreElements()) {
        rec_traverse((Object)e.nextElement());
      }
    }
  }

    // Expands the node at the given row and all its descendants,
    // on the event dispatch thread.
    public void expandAllTheNodes(int row) {
        // getPathForRow gives null for a row outside the tree, which recExpand ignores; the cursor
        // is saved and restored around the queued expansion.
        TreePath tp = theTree.getPathForRow(row);

        // The task is defined.
        Runnable recExpander = new Runnable() {
            public void run() {
                Cursor tmpCursor = theTree.getCursor();
                recExpand(tp);
                theTree.setCursor(tmpCursor);
            }
        };
        // The task is queued on the event dispatch thread.
        SwingUtilities.invokeLater(recExpander);
    }

  // This is the recursive function that expand the node
  private void recExpand(TreePath tp) {
    if(tp == null) {
      return;
    }

    Object parent = tp.getLastPathComponent();
    // Each path is expanded before its children, recursing through getChildren.
    theTree.expandPath(tp);

    if(!isLeaf(parent)) {
      Enumeration en = getChildren(parent);

      while (en != null && en.hasMoreElements()) {
        Object tmpObj = en.nextElement();
        recExpand(tp.pathByAddingChild(tmpObj));
      }
    }
  }

  /**
   * Returns if the popup menu is suitable for the object.
   */
  public boolean isPopupSuitable(Object container) {
    // True for everything but containers, including the root and leaves.
    if(!(container instanceof ResultsContainer)) {
      return true;
    }
    return false;
  }

//////////////////////////////////////////////////////////////////
//  INNER CLASSES
//////////////////////////////////////////////////////////////////

  class RootNode {
    /**
     * toString returns this label, so the tree shows it as the root text.
     */
    private String label = null;

    public String toString ()
    {
      return label;
    }

    void setLabel (String s) {
      label = s;
    }

    String getLabel () {
      return label;
    }
  }

  class Reloader implements Runnable {
    Object[] path = null;

    public Reloader (Object[] path) {
      this.path = path;
    }

    public void run () {
        fireTreeStructureChanged (ResultsTreeTableModel.this, path, null, null);
    }
  }

  /**
   * Loads a class by name and turns a ClassNotFoundException into NoClassDefFoundError.
   */
  static Class class$(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
