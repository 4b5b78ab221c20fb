package org.renvivel.gasgano.tools;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.renvivel.gasgano.datamodel.gui.KeywordContainerOBComponent;
import org.renvivel.gasgano.properties.PropertyDB;

/**
 * A Dictionary delegating to a java.util.Hashtable, which can additionally
 * return its elements in sorted order.
 */

public class SortedHashtable extends Dictionary {

  /**
   * All mapping operations go to this table; sortedList is only a cache of its values, rebuilt
   * lazily by elementAt and indexOf.
   */
  private Hashtable hTable = null;

  private Vector sortedList = null;

  private String title = null;
  
  private boolean mjdsort;

  public SortedHashtable() {
    hTable = new Hashtable();
  }
  
  public SortedHashtable(boolean mjdsort) {
    hTable = new Hashtable();
    this.mjdsort = mjdsort;
  }

  public SortedHashtable(String label) {
    hTable = new Hashtable();
    this.title = label; // Used for sorted lists of lists of objects
  }

  public synchronized boolean contains(Object value) {
    return hTable.contains(value);
  }

  public synchronized boolean containsKey(Object key) {
    return hTable.containsKey(key);
  }

  public synchronized Object get(Object key) {
    return hTable.get(key);
  }

  public synchronized Object put(Object key, Object value) {
    // Every mutation drops the cached order so the next indexed access re-sorts.
    destroySortedList();
    return hTable.put(key, value);
  }

  public synchronized Object remove(Object key) {
    destroySortedList();
    return hTable.remove(key);
  }

  public synchronized Enumeration elements() {
    return hTable.elements();
  }

  public synchronized Enumeration keys() {
    return hTable.keys();
  }

  public synchronized void clear() {
    destroySortedList();
    hTable.clear();
  }

  public int size() {
    return hTable.size();
  }

  public boolean isEmpty() {
    return hTable.isEmpty();
  }

  public synchronized String toString() {
    // Used for sorted lists of lists of objects
    String rc = title;
    if (rc == null) {
      rc = hTable.toString();
    }
    return rc;
  }

  public synchronized Object elementAt(int index) {
    buildSortedList();
    return sortedList.elementAt(index);
  }

  public synchronized int indexOf(Object elem) {
    buildSortedList();
    return sortedList.indexOf(elem);
  }

  // Build a sorted list - the sorted list is simply a vector and
  // uses the toString method to return the labels of objects,
  // or the MJD precedence of KeywordContainerOBComponents when
  // MJD sorting is enabled.

  private void buildSortedList() {
    // Insertion sort of the values in hash enumeration order, O(n^2); a new value goes before the
    // first value it ties with, so equal labels keep no defined order.
    if (sortedList == null) {
      sortedList = new Vector(hTable.size());
      int i = 0;
      int numInserted = 0;
      String insertVal = null;
      Object insertee = null;
      Enumeration e = hTable.elements();
      while (e.hasMoreElements()) {
        insertee = e.nextElement();
        insertVal = insertee.toString();
        for ( i = 0; i < numInserted ; i++) {
        	// Both the constructor flag and the MJD_SORTING property must be "true", and the
        	// property is read on every comparison. Values that are not
        	// KeywordContainerOBComponents scan to the end and are appended, and components
        	// compare only against other components.
        	if(this.mjdsort && PropertyDB.getInstance().getProperty("MJD_SORTING").equals("true")) {
        		if (!(insertee instanceof KeywordContainerOBComponent)) {
        			//don't do anything.
        		} else if((insertee instanceof KeywordContainerOBComponent) && (sortedList.elementAt(i) instanceof KeywordContainerOBComponent) ) {
              KeywordContainerOBComponent currInsertee = (KeywordContainerOBComponent) insertee;
              if(currInsertee.precedes((KeywordContainerOBComponent)sortedList.elementAt(i)))
                break;
            }
        	} else if (insertVal.compareTo(sortedList.elementAt(i).toString()) <= 0)
        		break;
        }
        sortedList.insertElementAt(insertee, i);
        numInserted++;
      }

    }

  }

  // Invalidate the sorted list so it will be rebuilt when needed.

  private void destroySortedList() {
    sortedList = null;
  }
}
