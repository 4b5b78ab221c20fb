/*
 * Presents an editable table of instrument names and the keyword lists that define each
 * instrument's group, backed by the parallel vectors instruments and instrumentGrouping of the
 * GasProp held in gpx, plus a row-indexed numbering array of auto-numbering flags. Edits write
 * straight into those vectors, and insertRow and removeRow keep the vectors and numbering the same
 * length before telling the table that its structure changed.
 */
package org.renvivel.gasgano.properties;

import org.renvivel.gasgano.keyword.Keyword;

/**
 * Model class for Instrument Grouping Property Table.
 */
public class InstGroupTableModel extends PropertyTableModel {
    private GasProp gpx = null;
    private String[] menuLabels = new String[4];
    private String[] menuCommands = new String[4];
    /**
     * One flag per row, read and written by row index; it stays null until loadProperties runs.
     */
    private Boolean[] numbering = null;
	
    /** 
     * At instantiation of this class we load the (initial) Gasgano
     * properties data.<p>
     */
  public InstGroupTableModel(GasProp gp) {
    loadProperties(gp);
  }
    
    /**
     * <p>This method will be called by methods of this class.
     */
    public void loadProperties(GasProp gp) {
	gpx = gp;
	// An empty instrument list still gets one blank row, so the table is never empty after
	// loading.
	if (gpx.instruments.size() == 0) {
	    insertRow(0);
	}
	// Every load rebuilds the flags, all false, so earlier auto-numbering choices are discarded.
	numbering = new Boolean[gpx.instruments.size()];
	for(int i=0;i<gp.instruments.size();i++){
	    numbering[i] = new Boolean(false);
	}
	fireTableDataChanged();
    }

    /**
     * <p>Mandatory method to overried in abstract class TableModel.
     */
    public int getColumnCount() {
	// Only two columns are reported, so a table built on this model shows instrument and grouping;
	// the column-2 branches below answer only direct calls.
	return 2;
    }


    /**
     * <p>Mandatory method to overried in abstract class TableModel.
     */
    public int getRowCount() {
	return gpx.instruments.size();
    }
    
    public int getColumnWidth(int column){ 
	// Column 0 or 2 gets 20 and any other gets 50, so column 1 gives 50.
	int wid = 50;
	if((column == 0) || (column == 2))
	    wid = 20;
	return wid;
    }

    /**
     * <p>Mandatory method to overried in abstract class TableModel.
     */
    public Object getValueAt(int row, int col) {
	// Any column other than 0, 1 or 2 yields null.
	Object rc = null;
	if(col == 0)
	    rc = gpx.instruments.elementAt(row);
	if(col == 1)
	    rc = gpx.instrumentGrouping.elementAt(row);
	if(col == 2)
	    rc = numbering[row];
	return rc;
    }

    /**
     * <p>Mandatory method to overried in abstract class TableModel.
     */
    public boolean isCellEditable(int row, int col) {
	// The auto-number flag can be edited only for rows that have a grouping; every other cell can
	// be edited.
	if((col==2) && (gpx.instrumentGrouping.elementAt(row).equals("")) )
	    return false;
	else
	    return true;
    }

    /**
     * <p>Set headers of the columns of the table.
     */
    public String getColumnName(int column) {
	String rc = null;
	if(column == 0)
	    rc = "instrument";
	if(column == 1)
	    rc = "keyword(s) defining group";
	if(column == 2)
	    rc = "auto-num.";
	return rc;
    }

    /**
     * <p>Assign a property to this Gasgano.
     */
  public void setValueAt(Object aValue, int row, int column) {
      switch (column) {
      case 0:
	  gpx.instruments.setElementAt(aValue, row);
	  break;
      case 1:
	  String val = (String)aValue;
	  // Semicolons are accepted as separators; for example, "A;B" is stored as "A,B".
	  val =  val.replace(';',',');
	  // the grouping is kept only if every listed keyword name is valid
	  String[] kwords = val.split(",");
	  boolean valid = true;
	  String kw;
	  // The loop stops at the first invalid name, and empty pieces such as the middle of "A,,B"
	  // are skipped.
	  for(int i = 0; valid && (i<kwords.length); i++) {
	      kw = kwords[i].trim();
	      if(kw.length()>0) {
		  valid = Keyword.validName(kw);
	      }
	  }
	  // Rejected input leaves the previous grouping in place without any message.
	  if(valid){
	      gpx.instrumentGrouping.setElementAt(val, row);
	  }
	  break;
      case 2:
	  // The value must be a Boolean, or the cast throws.
	  numbering[row] = (Boolean) aValue;
	  break;
      default:
	  break;
      }
    }

    /**
     * <p>Mandatory method to overried in abstract class TableModel.
     */
    public Class getColumnClass(int col) {
	Class cl = null;
	switch (col) {
	case 0:
	    // The class is looked up once and cached in the static field.
	    cl = (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
	    break;
	case 1:
	    cl = (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
	    break;
	case 2:
	    cl = (booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass);
	    break;
	default:
	    break;
	}
	return cl;
    }
    

	public void removeRow(int rowNum){
		try { 
			// With three flags and rowNum 1, n gets the old entry 0, then the old entry 2 at index
			// 1.
			gpx.instruments.removeElementAt(rowNum);
			gpx.instrumentGrouping.removeElementAt(rowNum);
			if (numbering != null) {
				Boolean[] n = new Boolean[numbering.length - 1];
				System.arraycopy(numbering, 0, n, 0, rowNum);
				System.arraycopy(numbering, rowNum + 1, n, rowNum, numbering.length - rowNum - 1);
				numbering = n;
			}
			fireTableStructureChanged();
		} catch(ArrayIndexOutOfBoundsException e) { 
			if(isDebug())
				System.out.println("GasPropEditor: array out of bound"); 
		}
	}

public void insertRow(int rowNum){
    try { 
		// With two flags and rowNum 1, n becomes old 0, false, old 1.
		gpx.instruments.insertElementAt("", rowNum);
		gpx.instrumentGrouping.insertElementAt("", rowNum);
		if (numbering != null) {
			Boolean[] n = new Boolean[numbering.length + 1];
			System.arraycopy(numbering, 0, n, 0, rowNum);
			n[rowNum] = new Boolean(false);
			System.arraycopy(numbering, rowNum, n, rowNum + 1, numbering.length - rowNum);
			numbering = n;
		}
		fireTableStructureChanged();
    } catch(ArrayIndexOutOfBoundsException e) { 
	  	if(isDebug())
			System.out.println("GasPropEditor: array out of bound"); 
    }
}
	
	/**
	 * Returns the live array, not a copy, so changes made through it show in the table.
	 */
	public Boolean[] getNumbering() {
		return numbering;
	}
	
	/**
	 * getValueAt indexes this array by row, so its length has to match the row count.
	 */
	public void setNumbering(Boolean[] numbering) {
		this.numbering = numbering;
	}
	
    /**
     * Prints how String.split treats spaces, empty pieces, trailing commas and an empty string,
     * the cases that setValueAt meets when it splits groupings.
     */
    public static void main(String[] args) {
	String t1= "1,2,3,456,7";
	System.out.println("\n<<<"+t1+">>>\n");
	String[] split = t1.split(",");
	for(int i=0;i<split.length;i++)
	    System.out.println("<"+split[i]+">");
	
	String t11= "1, 2, 3  , 456 ,7";
	System.out.println("\n<<<"+t11+">>>\n");
	String[] split1 = t11.split(",");
	for(int i=0;i<split1.length;i++)
	    System.out.println("<"+split1[i]+">");
	
	String t12= "1,,t2,  ,t3,t456,7,";
	System.out.println("\n<<<"+t12+">>>\n");
	String[] split2 = t12.split(",");
	for(int i=0;i<split2.length;i++)
	    System.out.println("<"+split2[i]+">");
	
	String t13= "1";
	System.out.println("\n<<<"+t13+">>>\n");
	String[] split3 = t13.split(",");
	for(int i=0;i<split3.length;i++)
	    System.out.println("<"+split3[i]+">");
	
	String t14= ",";
	System.out.println("\n<<<"+t14+">>>\n");
	String[] split4 = t14.split(",");
	for(int i=0;i<split4.length;i++)
	    System.out.println("<"+split4[i]+">");
	
	String t15= "";
	System.out.println("\n<<<"+t15+">>>\n");
	String[] split5 = t15.split(",");
	for(int i=0;i<split5.length;i++)
	    System.out.println("<"+split5[i]+">");

    }
    static Class stringClass;
    static Class booleanClass;
    /**
     * Turns a missing class into an unchecked NoClassDefFoundError.
     */
    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
