package org.renvivel.gasgano.keyword;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.renvivel.dfs.io.UpgradingObjectInputStream;
import org.renvivel.gasgano.properties.PropertyDB;

/** The <code>RuleTable</code> class is a table model holding the
  classification rules of all instruments. It includes
  file IO
  methods that enable the rules to be written to and restored from a
  file.  The rules are written to the file as serialized objects.
 */
public class RuleTable extends AbstractTableModel 
  implements Serializable {

    // The set of classification rule for all instruments
    private Vector rules = new Vector();
    // Organizes the classification rule for all instruments in a map.
    // The map stores under each instrument name a list of associated
    // classification rules.
    private Hashtable instRuleSet = new Hashtable();

  private static String[] columnNames = {"Instrument", "Classification", "Rule"};

  private String ruleTablePath = null;

  /**
   * Construct an empty rule table.
   */
    public RuleTable(String filePath) {
	super();
	ruleTablePath = filePath;
    }

    public String getColumnName(int c) {
	return columnNames[c];
    }

    public String getTablePath() {
	return ruleTablePath;
    }

    // Methods implemented for the tablemodel interface.

    public int getColumnCount() {
	return 3;
    }

    public int getRowCount() {
	return rules.size();
    }

    public Object getValueAt(int r, int c) {
	ClassificationRule rule = (ClassificationRule) rules.elementAt(r);
	String rc = null;
	if (c == 0)
	    rc = rule.getInstrument();
	else if (c == 1)
	    rc = rule.getClassification();
	else
	    rc = rule.getRule().toString();

	return rc;
    }

    public int getColumnWidth(int column) {
	if (column ==2)
	    return 30;
	else
	    return 10;
    }


    public boolean isCellEditable(int r, int c) { return false; }

    // End of table Interface

  /**
   * Return an enumeration of all classification rules.
   *
   * The elements in the enumeration are in the same order as the rules
   * in the RuleTable. 
   *
   * @return an enumeration of all classification rules.
   */
  public Enumeration elements() {
    return rules.elements();
  }
  
  /**
   * Return an enumeration of all classification rules applicable to a 
   * given instrument.
   *
   * The elements in the enumeration are in the same order as their 
   * counterpart has in the RuleTable. If no rule was found for the requested
   * instrument an empty enumeration is returned.  
   *
   * @return an enumeration of all classification rules for the requested 
   *         instrument.
   */
  public Enumeration elements(String instName) {
    Enumeration rc = null;
    
    Vector vec = (Vector) instRuleSet.get(instName);
    if (vec != null) {
      rc = vec.elements();
    } else {
      rc = (new Vector()).elements();
    }

    return rc;
  }

  /**
   * Module method.
   *
   * @see Vector#removeElement(Object)
   */
  public final synchronized boolean removeElement(Object obj) {
      boolean rc = rules.removeElement(obj);
      if (rc) {
	  // Remove object also from the instRuleSet map
	  ClassificationRule cr = (ClassificationRule) obj;      
	  Vector instrumentRules = (Vector) instRuleSet.get(cr.getInstrument());
	  if (instrumentRules != null) {
	   instrumentRules.removeElement(obj);
	  }
      }
      fireTableDataChanged();
      return rc;
    }

  public ClassificationRule elementAt(int index) {
      ClassificationRule rc = null;
    try {
      rc = (ClassificationRule) rules.elementAt(index);
    } catch (ArrayIndexOutOfBoundsException e) {
      System.out.println(e.toString());
    }
      return rc;
  }
   
  /**
   * Module method.
   *
   * @see java.util.Vector#removeElementAt(int)
   */
  public final synchronized void removeElementAt(int index) {
    try {
	ClassificationRule cr =  (ClassificationRule) rules.elementAt(index);  
	rules.removeElementAt(index);
	// Remove object also from the instRuleSet map
	Vector instrumentRules = (Vector) instRuleSet.get(cr.getInstrument());
	if (instrumentRules != null) {
	    instrumentRules.removeElement(cr);
	}
    } catch (ArrayIndexOutOfBoundsException e) {
	System.out.println(e.toString());
    }
      fireTableDataChanged();
  }
   
   /**
    * Module method. Appends a classification rule to the rule table.
    * 
    * @see Vector#addElement(Object)
    */ 
   public final synchronized void addElement(Object obj) {

    ClassificationRule cr = (ClassificationRule) obj;      
							// obj in the rules vector
    rules.addElement(obj);

							// obj in the instRuleSet map
    Vector instrumentRules = (Vector) instRuleSet.get(cr.getInstrument());      
     if (instrumentRules == null) {
	instrumentRules = new Vector();
	instRuleSet.put(cr.getInstrument(), instrumentRules);
    }
     instrumentRules.addElement(obj);
     fireTableDataChanged();
  }

   /**
    * Module method. 
    * Replaces the rule at a given position in the rule table with a new rule.
    * 
    * @param obj the new classification rule to replace the old rule.
    * @param index the position in the rule table where the new rule will
    * be inserted.
    * 
    * @see Vector#setElementAt(Object, int)
    */ 
   public final synchronized void setElementAt(Object obj, int index) {
     try {
       // This method must not be used to change instrument names.
	ClassificationRule old = (ClassificationRule) rules.elementAt(index);
	rules.setElementAt(obj, index);
	Vector instrumentRules = (Vector) instRuleSet.get(old.getInstrument());
	if (instrumentRules != null) {
	    int i = instrumentRules.indexOf(old);
	    if (i >= 0) {
		instrumentRules.setElementAt(obj, i);
	    }
	}
     } catch (ArrayIndexOutOfBoundsException e) {
       System.out.println(e.toString());
     }
      fireTableDataChanged();
  }

   /**
    * Changes the index of a rule. 
    *
    * @param selectedRule the rule for which the index will be changed.
    * @return <code>true</code> if the rule can be moved down one index position, <code>false</code>
    *         otherwise.
    */
   public final boolean moveElementDown(ClassificationRule selectedRule) {

     // Move the selected rule in the general rule vector.
     int index = rules.indexOf((Object) selectedRule);

     // Check whether the selected rule can be moved
     if (index == rules.size()-1) {
             return false;
     }

     ClassificationRule displacedRule = (ClassificationRule) rules.elementAt(index+1);
     rules.setElementAt(displacedRule, index);
     rules.setElementAt(selectedRule, index+1);

     // If the moved and the displaced rule are for the same instrument 
     // then also move them in the vector print of the instrument.
     if (selectedRule.getInstrument().equals(displacedRule.getInstrument())) {
	 Vector instrumentRules = (Vector) instRuleSet.get(selectedRule.getInstrument());
	if (instrumentRules != null) {
	       int index2 = instrumentRules.indexOf((Object) selectedRule);
	       displacedRule = (ClassificationRule) instrumentRules.elementAt(index2+1);
	       instrumentRules.setElementAt(selectedRule, index2+1);
	       instrumentRules.setElementAt(displacedRule, index2);
	   } else {
	     // Should never go into this code
	     System.err.println("Internal error in RuleTable");
	   }
     }
     fireTableDataChanged();
     return true;
   }

    /**
    * Changes the index of a rule. 
    *
    * @param selectedRule the rule for which the index will be changed.
    * @return <code>true</code> if the rule can be moved up one index position, <code>false</code>
    *         otherwise.
    */
   public final boolean moveElementUp(ClassificationRule selectedRule) {

     // Move the selected rule in the general rule vector.
     int index = rules.indexOf((Object) selectedRule);

     // Check whether the selected rule can be moved
     if (index == 0) {
             return false;
     }

	ClassificationRule displacedRule = (ClassificationRule) rules.elementAt(index-1);
	rules.setElementAt(displacedRule, index);
	rules.setElementAt(selectedRule, index-1);

     // If the moved and the displaced rule are for the same instrument 
     // then also move them in the vector print of the instrument.
	if (selectedRule.getInstrument().equals(displacedRule.getInstrument())) {
	    Vector instrumentRules = (Vector) instRuleSet.get(selectedRule.getInstrument());
	  if (instrumentRules != null) {
		int index2 = instrumentRules.indexOf((Object) selectedRule);
	      displacedRule = (ClassificationRule) instrumentRules.elementAt(index2-1);
	      instrumentRules.setElementAt(selectedRule, index2-1);
	      instrumentRules.setElementAt(displacedRule, index2);
	  } else {
	   // Should never go into this code
	   System.err.println("Internal error in RuleTable");
	 }
     }
     fireTableDataChanged();
     return true;
   }

    
  /**
    * Reads a rule table from a file.<P>
    *
    * @param tablePath the path to the file from which the rules
    * 	are to be read.
    *
    * @return A RuleTable object containing the rules, an empty
    *     	RuleTable if the file could not be read, or null if a
    *     	rule class could not be found.
    *
    **/
  public static RuleTable readFile(String tablePath) {
    RuleTable rc = null;

    try {
      rc = readFileEx(tablePath);
    } catch (ClassNotFoundException e) {
      if (PropertyDB.getInstance().isDebug(7)) 
          System.out.println("Error reading file: " + tablePath + " " + e.toString());
      rc = null;
    } catch (IOException e) {
      if (PropertyDB.getInstance().isDebug(7)) 
	  System.out.println("Error reading file: " + tablePath + " " + e.toString());
      rc = new RuleTable(tablePath);
      rc.setup(new Vector());
    }
    
    return rc;
  }

  /**
    * Reads a rule table from a file.<P>
    *
    * @param tablePath the path to the file from which the rules
    * 	are to be read.
    *
    * @return A RuleTable object containing the rules.
    *
    **/
  public static RuleTable readFileEx(String tablePath) 
    throws ClassNotFoundException, IOException {
    RuleTable rc = null;

    rc = new RuleTable(tablePath);
    ObjectInputStream in = new UpgradingObjectInputStream(
						      new FileInputStream(tablePath),
						      "org.renvivel.gasgano.",
						      "org.renvivel.gasgano.keyword.");    

    Vector ruleSet;
    try {
      ruleSet = (Vector) in.readObject();
    } finally {
      in.close();
    }
    rc.setup(ruleSet);

    return rc;
  }
  
  /**
   * Reads the classification rules from a file. 
   * Appends them to the established rule table.
   */
  public void importFile(String tablePath) {

    try {
	importFileEx(tablePath);
    } catch (ClassNotFoundException e) {
	if (PropertyDB.getInstance().isDebug(7))
	    System.out.println("Error importing file: " + tablePath + " " + e.toString()); 
    } catch (IOException e) {
	if (PropertyDB.getInstance().isDebug(7)) 
	    System.out.println("Error importing  file: " + tablePath + " " + e.toString());
    }
  }


  public void importFileEx(String tablePath) 
  throws IOException, ClassNotFoundException {
      // Class names under "org.renvivel.gasgano." are mapped to "org.renvivel.gasgano.keyword." while reading.
      ObjectInputStream in = new UpgradingObjectInputStream(new FileInputStream(tablePath),
							    "org.renvivel.gasgano.",
							    "org.renvivel.gasgano.keyword.");
							  

      Vector ruleSet;
      try {
	  ruleSet = (Vector) in.readObject();
      } finally {
	  in.close();
      }
      
      Enumeration e = ruleSet.elements();
      while (e.hasMoreElements()) {
	  addElement(e.nextElement());
      }
  }

  /**
    * Writes the rules to the file at the table path.<P>
    *
    **/
  public void writeFile() throws IOException {
    ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getTablePath()));
    try {
      out.writeObject(rules);
    } finally {
      out.close();
    }
  }
  
  /**
    * Replaces the content of this table with the given rules.
    *
    *  @param ruleSet the classification rules to put into the table
    **/
    private void setup(Vector ruleSet) {
      Enumeration e = ruleSet.elements();
      rules = new Vector();
      instRuleSet = new Hashtable();

      while (e.hasMoreElements()) {
	  addElement(e.nextElement());
      }
  }

    /**
        Main method
    */
    public static void main(String[] args) {
	if ((args.length != 1) || 
	    (args[0].equals("-v"))) {
	    System.out.println("RuleTable usage: [-v | <classification.rul file>]");
	    System.exit(0);
	}

	File rulFile = new File(args[0]);
	if (!rulFile.exists()) {
	    System.out.println("File " + args[0] + " does not exist.");
	    System.exit(0);
	} else if (!rulFile.canRead()) {
	    System.out.println("Can not read " + args[0] + ".");
	    System.exit(0);
	}

	RuleTable tbl = null;
	try {
	    tbl = readFileEx(args[0]);
	} catch (ClassNotFoundException e) {
	    System.out.println("Error reading file: " + e.toString());
	} catch (IOException e) {
	    System.out.println("Error reading file: " + e.toString());
	}

	if (tbl == null) {
	    return;
	}
	
	int p;
	for (int i=0; i<tbl.getRowCount(); i++) {
	    ClassificationRule rul = tbl.elementAt(i); 
	    
	    System.out.print(rul.getInstrument());
	    for (p=rul.getInstrument().length(); p<15; p++) { System.out.print(" ");;}
	    System.out.print(rul.getClassification());
	    for (p=rul.getClassification().length(); p<20; p++) { System.out.print(" ");;}
	    System.out.println(rul.getRule().toString());
	}
    }
}
