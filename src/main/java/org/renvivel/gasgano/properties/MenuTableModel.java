/*
 * Shows five fixed rows, four custom menus and a file-retrieve entry, each with a fixed name, a
 * label and a shell command read from GasProp properties. Edits change only the tableContent
 * array, so callers must read it back through getTableContent to save them.
 */
package org.renvivel.gasgano.properties;

/**
 * Model class for Menu Property Table.
 */
public class MenuTableModel extends PropertyTableModel {
    private GasProp gpx = null;
    private String[] menuLabels = new String[4];
    private String[] menuCommands = new String[4];
    private Object[][] tableContent;

    /**
     * Loaded from MENU_RETRIEVE; it is separate from the command cell in row 4 once that cell is
     * edited.
     */
    private String retrieveCommand;
    /** 
     * At instantiation of this class we load the (initial) Gasgano
     * properties data.<p>
     */
    public MenuTableModel(GasProp gp) {
	loadProperties(gp);
    }
    
    public void loadProperties(GasProp gp) {
	gpx = gp;
	menuLabels[0] = gpx.getProperty("MENU_CUSTOM1_LBL");
	menuLabels[1] = gpx.getProperty("MENU_CUSTOM2_LBL");
	menuLabels[2] = gpx.getProperty("MENU_CUSTOM3_LBL");
	menuLabels[3] = gpx.getProperty("MENU_CUSTOM4_LBL");
	menuCommands[0] =  gpx.getProperty("MENU_CUSTOM1");
	menuCommands[1] =  gpx.getProperty("MENU_CUSTOM2");
	menuCommands[2] =  gpx.getProperty("MENU_CUSTOM3");
	menuCommands[3] =  gpx.getProperty("MENU_CUSTOM4");
	retrieveCommand = gpx.getProperty("MENU_RETRIEVE");
	// Rows 0 to 3 pair MENU_CUSTOMn_LBL with MENU_CUSTOMn, and row 4 has a fixed label.
	java.lang.Object[][] trickArray = {{"Custom Menu 1", menuLabels[0], menuCommands[0]},
					   {"Custom Menu 2", menuLabels[1], menuCommands[1]},
					   {"Custom Menu 3", menuLabels[2], menuCommands[2]},
					   {"Custom Menu 4", menuLabels[3], menuCommands[3]},
					   {"Retrieve Files", "Retrieve Files", retrieveCommand}};
	tableContent = trickArray;
	fireTableDataChanged();
    }
	
    public int getColumnCount() {
	return 3;
    }
	
    public int getRowCount() {
	return 5;
    }
    
    public int getColumnWidth(int column){ 
	int wid = 50;
	if((column == 0) || (column == 2))
	    wid = 20;
	return wid;
    }

    public Object getValueAt(int row, int col) {
	Object rc = tableContent[row][col];
	return rc;
    }
    
    public boolean isCellEditable(int row, int col) {
	// The name column and the retrieve label can't be edited; all the other cells can.
	if(((col==1) && (row == 4)) || (col==0))
	    return false;
	else
	    return true;
    }

    public String getColumnName(int column) {
	String rc = null;
	if(column == 0)
	    rc = "";
	if(column == 1)
	    rc = "label";
	if(column == 2)
	    rc = "command";
	return rc;
    }

    public void setValueAt(Object aValue, int row, int column) {
	// Values must be Strings; nothing is written back to gpx or the label and command arrays.
	tableContent[row][column] = (String) aValue;
    }
	
    public Class getColumnClass(int col) {
	Class cl = null;
	switch (col) {
	case 0:
	case 1:
	case 2:
	    cl = (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
	    break;
	default:
	    break;
	}
	return cl;
    }
	
    /**
     * Leaves the table unchanged; getRowCount always returns five.
     */
    public void removeRow(int rowNum){

    }


    public void insertRow(int rowNum){

    }

    public Object[][] getTableContent() {
	return tableContent;
    }

    public void setTableContent(Object[][] content) {
	this.tableContent = content;
    }

    public String getRetrieveCommand() {
	return retrieveCommand;
    }

    /**
     * Changes only the field, not the command cell in row 4 of tableContent.
     */
    public void setRetrieveCommand(String retrieveCommand) {
	this.retrieveCommand = retrieveCommand;
    }

	
    static Class stringClass;
    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
