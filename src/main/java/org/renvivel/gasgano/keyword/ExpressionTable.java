package org.renvivel.gasgano.keyword;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.renvivel.dfs.io.UpgradingObjectInputStream;
import org.renvivel.gasgano.properties.PropertyDB;

/**
 * This class represents a table of keyword expressions.
 */
public class ExpressionTable extends AbstractTableModel implements Serializable {
    /** Serial version UID */
    static final long serialVersionUID = -3380960670794527145L;

    /** The keyword expressions */
    private Vector expressions = new Vector();

    /** The column names */
    private static String[] columnNames = {"Expression"};

    /** The path of the file this table is associated to */
    private String tablePath = null;

    /**
     * Constructor
     * @param filePath path where the file is or should reside
     */
    public ExpressionTable(String filePath) {
        this.tablePath = filePath;
    }

    /** Get the name of column c */
    public String getColumnName(int c) {
        return (String) this.columnNames[c];
    }

    /**
     * Get the Path of File this table was loaded from
     * @return a string representing the path/filename
     */
    public String getTablePath() {
        return this.tablePath;
    }

    /** Get the number of columns the table has */
    public int getColumnCount() {
        return 1;
    }

    /** Get the number of rows the table has */
    public int getRowCount() {
        return this.expressions.size();
    }

    /** Get the table element at row r, column c */
    public Object getValueAt(int r,int c) {
        KeywordExpression expr = (KeywordExpression) this.expressions.elementAt(r);
        String rc = null;
        if (expr != null) {
            rc = expr.toString();
        }

        return rc;
    }

    /** Get the column width (same for all) */
    public int getColumnWidth(int column) {
        return 30;
    }

    /** Check if cell (r,c) is editable (no editing possible) */
    public boolean isCellEditable(int r,int c) {
        return false;
    }

    /** Get the enumeration of elements in this table
     **/
	public Enumeration elements(){
		return expressions.elements();
	}

/** 
  * Removes an object from this table
  * @param o Object to be removed
  * @return true if the object was found and removed
*/
	public final synchronized boolean removeElement( Object o ) {        
		int idx;
		idx = expressions.indexOf( o );
		if (idx >= 0) {
			expressions.removeElementAt(idx);
			fireTableRowsDeleted(idx, idx);
		}
		return (idx >= 0);
	}

    /** Get the expression in row index 
     **/
    public KeywordExpression elementAt(int index) {
        KeywordExpression rc = null;
        try {
	    rc = (KeywordExpression) expressions.elementAt(index);
	} catch (ArrayIndexOutOfBoundsException e) {
	    System.out.println(e.toString());
	}    
        return rc;    
    }

	/**
	 * Remove the element at index idx
	 * @param idx the row index
	 */
	public final synchronized void removeElementAt(int idx) {
	    try {
	    	expressions.removeElementAt(idx);
	    } catch (ArrayIndexOutOfBoundsException e) {
	        System.out.println(e.toString());
	    }
	    fireTableRowsDeleted(idx, idx);
	}


   /**
    * Replace an existing element of this table
    * @param oldObj element to be replaced 
    * @param newObj new element to be put at same position
    *               of oldObj
    *  @return true if oldObj could be replaced, false otherwise
    */
   public final synchronized boolean replaceElement(Object oldObj,Object newObj) {
      boolean rc;
      int idx = expressions.indexOf(oldObj);
      if (idx >= 0) {
         expressions.set(idx,newObj);
         rc = true;
         fireTableRowsUpdated(idx, idx);
      }
      else {
         rc = false;
      }   
      return rc;        
   }

    /**
	 * Add new element to the end of this table
	 * @param obj the element to add
	 */    
	public final synchronized void addElement(Object obj){
		expressions.addElement(obj);
		fireTableRowsInserted( expressions.size()-1, expressions.size()-1);
	}
    
   /**
    * Set the element at the given row of this table
    * @param obj the new element
    * @param index the row index
    */
   public final synchronized void setElementAt(Object obj,int index) {
       try {
		  expressions.setElementAt(obj, index);
	   } catch (ArrayIndexOutOfBoundsException e) {
        	System.out.println(e.toString());
	   }
       fireTableRowsUpdated(index, index);
   }

   public static ExpressionTable readFile(String path) {
       ExpressionTable rc = new ExpressionTable(path);
       ObjectInputStream in = null;
       try {
           in =
               new UpgradingObjectInputStream(new FileInputStream(path),
                                                      "org.renvivel.gasgano.",
                                                      "org.renvivel.gasgano.keyword.");
           rc.expressions = (Vector) in.readObject();
       }
       catch (ClassNotFoundException e) {
           if( PropertyDB.getInstance().isDebug(7)){ System.out.println("Error reading file: " + path + " " +e.toString());}
           rc = null;
       }
       catch (IOException e) {
           if( PropertyDB.getInstance().isDebug(7)){ System.out.println("Error reading file: " + path + " " +e.toString());}
           rc = null;
       }
       finally {
           if (in != null) {
               try {
                   in.close();
               } catch (IOException e) {
                   if( PropertyDB.getInstance().isDebug(7)){ System.out.println("Error closing file: " + path + " " +e.toString());}
               }
           }
       }
      return rc;
   }

    /** Write the expression table back to file */
    public void writeFile() throws IOException {
	ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(this.getTablePath()));
	try {
	    out.writeObject(this.expressions);
	} finally {
	    out.close();
	}
    }
}
