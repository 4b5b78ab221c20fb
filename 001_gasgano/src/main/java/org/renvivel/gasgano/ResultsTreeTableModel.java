/*
 * Presents a ResultsModel as a tree table whose root lists the model's references only while
 * groupDataByLevel is 0; otherwise the root shows no children. Under each ResultsContainer the
 * frames come first and its labels follow, and ResultsComponent nodes are the leaves. Column 0
 * holds the node itself, and the other columns hold entries from a component's display data,
 * titled from the application's display-column property. updateTree and expandAllTheNodes work on
 * the JTree passed to setTree, so setTree must be called before either. Leaf collection and
 * recursive expansion both walk the getChildren enumeration.
 */
package org.renvivel.gasgano;

import java.awt.Cursor;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * This TreeTableModel defines a tree to display ResultsModel. 
 * @see ResultsModel
 * @see ResultsComponent
*/
public class ResultsTreeTableModel extends AbstractTreeTableModel {  
  
  /**
   * Root object whose toString returns its label, so the tree shows text such as "Displaying 12
   * references " for the root row.
   */
  class RootNode
  {
    private String label;
    public String toString() { return label; }
    void setLabel(String lb) { label = lb; }
    String getLabel() { return label; }
  }

  /**
   * Reloads the tree structure below the given path.
   */ 
  class Reloader implements Runnable
  {
      Object[] path;

      public Reloader(Object[] path)
      {
          this.path = path;
      }
      public void run()
      {
        // No child indices or children are given, so the event covers the whole subtree under path
        // rather than single nodes.
        fireTreeStructureChanged(ResultsTreeTableModel.this,
                                 path,null,null);
      }
  }

  private Vector treeListeners;
  private ResultsModel dataModel;
  private RootNode root        = new RootNode();      
  private Vector displayCols;
  /**
   * 0 makes the root list references directly; any other value leaves the root with no children in
   * getChild, getChildCount and getChildren.
   */
  private int groupDataByLevel;
  /**
   * Shared buffer refilled by each getAllTheLeaves call, so a returned Vector is overwritten by
   * the next call.
   */
  protected Vector allTheLeaves = new Vector();
  private JTree theTree;
  
  public ResultsTreeTableModel(ResultsModel dataModel) {
    init(dataModel); 
  }
  
  private void init(ResultsModel dataModel) {
    this.dataModel = dataModel;
    
    treeListeners = new Vector();
    
    setRootLabel(null);
    
    // Supplies the titles of columns 1 and 2, as entries 0 and 1.
    displayCols = Application.getProperties().fsDisplayColumns;
  }
 
  public void setTree(JTree theTree)
  {
      this.theTree = theTree;
  }

  public int getGroupDataByLevel() { return groupDataByLevel; }
    
  public void setGroupDataByLevel(int gdl) {    

    // Only a real change relabels the root and rebuilds the tree.
    if (this.groupDataByLevel != gdl) {

        this.groupDataByLevel = gdl;
        
        setRootLabel(null);
        
        updateTree();
    }
  }

  /**
   * Recomputes the root text from the current reference count; updateTree calls it before each
   * rebuild so the count stays current.
   */
  public void setRootLabel(String prefix)
  { 
    String label = 
      new String("Displaying "
                 +dataModel.getReferenceCount()
                 +" references ");
    
    // -- change the label of the root --
    
    root.setLabel(label);
  }

  public String getRootLabel() {
    String label = null;
    
    if (root != null) {
      label = root.getLabel();
    }
    return label;
  }
  
  public Object getChild(Object parent, int index) { 
    
    Object ret = null;
    
    if (parent == root) {
      
      // Any other grouping level leaves ret null.
      if (groupDataByLevel==0) {
        ret = dataModel.getReferenceAt(index);
      }
    }
    else
    if (parent instanceof ResultsContainer) {
        ResultsContainer container = (ResultsContainer) parent;

        int framesC = container.getFramesCount();
        
        // Frames take indices 0 to framesC-1, and labels follow them; with 3 frames and 2 labels,
        // index 4 gives getLabelAt(1).
        if (index >= framesC) {
            ret = container.getLabelAt(index-framesC);
        }
        else {
            ret = container.getFrameAt(index);
        }
    }
    else {
        ret = null;
    }
    return ret; 
  }
    
  public int getIndexOfChild(Object parent, Object child) {   
  
    int ret = -1;
  
    if (parent == root) {
      
      if (groupDataByLevel==0) {
        // Children of the root are cast to ResultsContainer here.
        ret = dataModel.getIndexOfReference((ResultsContainer)child);
      }
    }
    else   
    if (parent instanceof ResultsContainer) { 
        ResultsContainer container = ((ResultsContainer)parent);                       
                
        if (child instanceof ResultsComponent) {
            ret = container.getIndexOfFrame((ResultsComponent)child);
        }

        // labels follow the frames in the child list
        if (child instanceof ResultsContainer) {
            // Mirrors getChild's offset: with 3 frames, the label at label index 0 is child 3.
            ret = container.getIndexOfLabel((ResultsContainer)child)
              +container.getFramesCount();
        }
    } else {
        System.out.println("Child "+child+" was not located");
        ret = -1;
    }
    return ret;
  }

  public int getChildCount(Object parent) { 
    int ret = 0;
    if (parent == root) {
      
      if (groupDataByLevel==0) {
        ret = dataModel.getReferenceCount();
      }
    } 
    else if (parent instanceof ResultsContainer) {
        // Labels plus frames, which matches the index range getChild accepts.
        ret = ((ResultsContainer)parent).getLabelsCount() +
               ((ResultsContainer)parent).getFramesCount(); 
    } 
    else ret = 0;
    return ret; 
  }
        
  public int getColumnCount()
  {
    return 3;
  }

  public String getColumnName(int column)
  {
      String ret = null;

      if (column == 0)
        ret = "File";
      else {
          // Column 1 reads displayCols entry 0, and column 2 reads entry 1.
          ret = (String) displayCols.elementAt(column-1);
      }

      return ret;
  }

  /**
   * Returns the node itself for column 0.
   * For column > 0 the display data [column-1] of a ResultsComponent is given.
   */
  public Object getValueAt(Object node, int column)
  {
    Object ret = null;
    
    if (column > 0)
    {
      if (node instanceof ResultsComponent)
      {      
        Object fu = null;
        String[] frameInfo = ((ResultsComponent)node).getDisplayData();               
        
        if (frameInfo != null) {
            fu = frameInfo;                           

            // Column 2 needs at least 2 entries and reads frameInfo[1]; a shorter array leaves the
            // cell null.
            if (fu != null && ((String[])fu).length >= column) {
                ret = ((String[])fu)[column-1];
            }
        }
      }    
    } else
    {
          // Column 0 returns the node, so its own toString or renderer shows it.
          ret = node;
    }
    
    return ret;
  }
  
  public void toggleColumn()
  {
  }
  
  public Class getColumnClass(int column) 
  { 
    Class ret = null;
    
    if (column ==0)
        ret = TreeTableModel.class;
    else {
        ret = ResultsComponent.class;
    }
    
    return ret;
  }
          
  public Object getRoot() {
    if (root == null) {
      setRootLabel(null);
    }
    return root;
  }

  public boolean isLeaf(Object node) { 

    boolean leaf = false;
    
    // Only ResultsComponent nodes are leaves; the root and containers count as branches even when
    // empty.
    if (node instanceof ResultsComponent) {
      leaf = true;
    }
    
    return leaf; 
  }

  public void valueForPathChanged(TreePath path, Object newValue) {}  
  
  public void dataModelChanged(DataModelEvent e) {
       
  }

  public void updateTree() {
    setRootLabel(null);
   
    Object[] objs = {root};

    // Signals a full rebuild from the root; the root is then expanded so its first level stays
    // visible.
    fireTreeStructureChanged(this, objs, null, null);

    theTree.expandPath(new TreePath(root));
  }
  
  protected Enumeration getChildren(Object parent) {
    
    Object ret = null;
    
    if (parent == root) {
      
      if (groupDataByLevel==0) {        
        // Unlike getChild, a container here yields getDescendants rather than frames then labels;
        // leaves and unknown nodes yield null, which callers check.
        ret = dataModel.getReferenceSet();                      
      } 
    } 
    else if (parent instanceof ResultsContainer) {
        ret = ((ResultsContainer)parent).getDescendants().elements();
        if (ret == null) System.err.println("No children");
    } 
    else if (parent instanceof ResultsComponent) {
        ret = null; 
    } 
    else ret = null;
    
    return (Enumeration) ret;    
  }
  
  
  /**
   * Walks getFather upward from the node, appends the root, then reverses the list so path[0] is
   * the root. For example, frame F in container C with no father gives [F, C, root], which becomes
   * [root, C, F]. Nodes of other types give null.
   */
  public Object[] getPathToRoot(Object aNode)
  {
    Object[] path = null;
    int len = 0;
    
    // -- check for reference --
  
    if (aNode instanceof ResultsComponent) {
        
      Vector pathVect = new Vector();
      ResultsComponent currFrame = (ResultsComponent) aNode;

      pathVect.addElement(aNode);
      
      ResultsContainer father = (ResultsContainer) currFrame.getFather();
      do {
        pathVect.addElement(father);
        father = father.getFather();
      } while (father != null);
      
      pathVect.addElement(getRoot());
      
      len = pathVect.size();
      
      path = new Object[len];
      
      for (int i=0; i < len; i++) {
        path[len-i-1] = pathVect.elementAt(i);
      } 
    }

    if (aNode instanceof ResultsContainer)
    {
      ResultsContainer currCont = (ResultsContainer) aNode;

      Vector pathVect = new Vector();

      pathVect.addElement(aNode);
      
      ResultsContainer father = currCont.getFather();

      do 
      {
        // A container with no father yields just [root, container].
        if (father == null) break;
        pathVect.addElement(father);

        father = father.getFather();
      }
      while (father != null);
      
      pathVect.addElement(getRoot());
      
      len = pathVect.size();
      
      path = new Object[len];
      
      for (int i=0; i < len; i++) {
        path[len-i-1] = pathVect.elementAt(i);
      }
    }      
  
    // The root's path is only itself.
    if (aNode instanceof RootNode)
    {
      path = new Object[1];
      path[0] = aNode;
    }
     
    return path;
  }
  
  public Vector getAllTheLeaves(Object obj)
  {
      allTheLeaves.removeAllElements();
      // Fills the shared allTheLeaves buffer depth first, after it was cleared.
      rec_traverse(obj);
      return allTheLeaves;
  }

  public void rec_traverse(Object obj)
  {
      // Leaves are added in getChildren order; a branch with a null enumeration contributes
      // nothing.
      if (isLeaf(obj))
          allTheLeaves.addElement(obj);
      else
          {
          Enumeration e = getChildren(obj);
          while (e != null && e.hasMoreElements())
              rec_traverse(e.nextElement());
                      }
      }

  /**
   * Expand all nodes under the specified row, asynchronously.
   * The cursor of the tree is restored when finished.
   */

  public void expandAllTheNodes(int row)
  {                            
      // The path is resolved now, on the caller's thread, so row refers to the current display; a
      // row with no path gives null, and recExpand then returns at once.
      final TreePath path = theTree.getPathForRow(row);

      Runnable expander = new Runnable()
      {
          public void run()
          {
              Cursor oldCursor = theTree.getCursor();

              recExpand(path);

              theTree.setCursor(oldCursor);
          }
      };

      // Expansion runs later on the Swing event thread, with the cursor saved before it and
      // restored after it.
      SwingUtilities.invokeLater(expander);
  }

  private void recExpand(TreePath fullPath)
  {
      if (fullPath == null) return;
      Object obj = fullPath.getLastPathComponent();
      // The node is expanded before the leaf check, then each child path from getChildren is
      // expanded in turn, down to the leaves.
      theTree.expandPath(fullPath);
      if (isLeaf(obj)) return;

      Enumeration children = getChildren(obj);
      while (children != null && children.hasMoreElements())
      {
          Object child = children.nextElement();
          TreePath path = fullPath.pathByAddingChild(child);
          recExpand(path);
      }
  }

  public boolean isPopupSuitable(Object component)
  {
    // Popups are offered for every node except containers, so they include the root and the
    // leaves.
    return ( component instanceof ResultsContainer
             ? false
             : true);
  }
}
