package org.renvivel.gasgano.gui;

import java.util.Vector;

import javax.swing.tree.TreePath;

/**
 *  This class allows to iterate over a TreeTableModel, keeping all the 
 *  iterator status in a vector of TreeTableNodes.
 *  The class initializes itself with the root. After each iteration step the instance
 *  of the class holds the current path, which allows to retrieve the 
 *  different steps (nodes) with getCurrentPath()
 */
public class TreeModelIterator {
    private TreeTableModel tm = null;
    private Vector currentPath = null;
    private boolean hasIterated = false;
	
    /**
     * Constructor which takes a TreeTableModel and a starting path. If the passed
     * path is invalid (e.g. null) the search is performed from the root, otherwise
     * it is performed from the specified node
     * @param model the TreeTableModel object
     * @param start start path of iteration
     */
    public TreeModelIterator(TreeTableModel model,TreePath start){
        tm=model;
        currentPath=new Vector();
        if (start ==null || start.getPathCount()<= 0) {
			currentPath.addElement(tm.getRoot());
        } else {
            Object startPath[]=start.getPath();
		    for(int i=0;i<startPath.length;i++){
			    currentPath.addElement(startPath[i]);
			}
        }
    }
	
    /**
     * Returns the whole current path as a vector of tree nodes
     * @return the current path as a vector of tree nodes
     */
    public Vector getCurrentPath(){
        return currentPath;
    }
	
    /**
     *  Iterates the path by one node through the TreeTable object
     */
    public void iteratePath(){
        int pathLength=currentPath.size();
        Object me=currentPath.elementAt(pathLength-1);
        if(pathLength<=1){ // in a first or root iteration, drill down
            Object parent=me;
            // drill down as long as there are children
            while(tm.getChildCount(parent)>0){
                parent=tm.getChild(parent,0); //first member
                currentPath.addElement(parent);
            }
            return;
        }
		
        // case pathlength >1
        Object myParent=currentPath.elementAt(pathLength-2);
		
        // get the index of the current node in the current path
        int myIndex=tm.getIndexOfChild(myParent,me);
		
        // if this is not the last child, take next sibling
        if((myIndex+1)<tm.getChildCount(myParent)){
            Object parent=tm.getChild(myParent,myIndex+1);
            currentPath.setElementAt(parent,pathLength-1);
            // drill down
            while(tm.getChildCount(parent)>0){
                parent=tm.getChild(parent,0); //first member
                currentPath.addElement(parent);
            }
            return;
        }
        // last child
        currentPath.removeElementAt(pathLength-1);
    }
}
