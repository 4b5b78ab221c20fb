package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;

import org.renvivel.gasgano.properties.GasProp;
import org.renvivel.gasgano.properties.MenuTableModel;

/** 
 * Defines the properties input field used for the data base display part 
 * of the GasganoPropertyPanel
 *
**/
public class DBDisplayPanel extends PropertyEditorSubPanel
{
    private GasProp gpi;

    // pull-down menu data model
    private JTable menuTable = new JTable();
    private MenuTableModel menuTableModel;

    // display FITS keywords in the DB display table
    JTable dbDispKeys;
    private KeywordListAdaptor dbDispKeysModel;
 

    public DBDisplayPanel(GasProp gpi)
    {     
        menuTableModel = new MenuTableModel(gpi);
        menuTable.setModel(menuTableModel);
        menuTable.setDefaultEditor(menuTable.getColumnClass(1),
            new PropertyCellEditor());
        menuTable.setCellSelectionEnabled(true);
        menuTable.setPreferredScrollableViewportSize(new Dimension(240, 100));
        JScrollPane ttp = new JScrollPane(menuTable);
   	JPanel p = new JPanel(new BorderLayout());
	p.setBorder(new TitledBorder("Database pull-down menus associations"));
	p.add(ttp, BorderLayout.CENTER);
   	this.setBorder(new EmptyBorder(3,3,3,3));
	this.setLayout(new BorderLayout());
        // Must run before loadProperties, which uses dbDispKeysModel; reversing the order would
        // throw a NullPointerException.
        JPanel kp = setupDBDisplayColumnsTable(gpi);
	loadProperties(gpi);
	// The models are loaded either way, but the panels are only shown when the environment check
	// passes.
	if (GasProp.isEnvironmentSafe()) {	
	    this.add(kp, BorderLayout.NORTH);
	    this.add(p, BorderLayout.SOUTH);
	}
    }

   
  /**
  * Defines the properties of table used for configuration of the FITS file
  * display in the data base
  *
  * @param gpi the properties
  */
  private JPanel setupDBDisplayColumnsTable(GasProp gpi)
  {
    String DB_DISPLAY_KEYS = new String ("Database - Displayed Keywords");
    JButton insertButton = new JButton ("Insert Row");
    insertButton.setToolTipText("Left-click for insert below, " +
				"right-click for insert above.");
    // The two button checks are independent: right button inserts above, left button below.
    insertButton.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
	    insertBlankRow (dbDispKeys, false);
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
	    insertBlankRow (dbDispKeys, true);
      }
    });
    JButton deleteButton = new JButton ("Delete Row");
    deleteButton.setToolTipText("Delete selected row.");
    deleteButton.addActionListener(new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
	deleteSelectedRow(dbDispKeys);
      }
    });

    dbDispKeys = new JTable();
    dbDispKeys.setCellSelectionEnabled(true);
    dbDispKeys.setPreferredScrollableViewportSize(new Dimension(240, 140));
    // The header text given here is the identifier getColumn looks up below, so both must stay
    // identical.
    dbDispKeysModel = new KeywordListAdaptor(gpi.dbDisplayColumns, DB_DISPLAY_KEYS, true);
    dbDispKeys.setModel(dbDispKeysModel);
    
    dbDispKeys.setDefaultEditor(dbDispKeys.getColumnClass(0), new PropertyCellEditor());

    TableColumn pl = dbDispKeys.getColumn(DB_DISPLAY_KEYS);
    pl.setMinWidth(210);
    pl.setResizable(false);

    JScrollPane dbDispKeysPane = new JScrollPane(dbDispKeys);
    dbDispKeysPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    JPanel dbButtons = new JPanel();
    dbButtons.add(insertButton);
    dbButtons.add(deleteButton);
    JPanel dbDispKeysPanel = new JPanel(new BorderLayout());
    dbDispKeysPanel.setBorder(new TitledBorder("Database - Displayed Keywords"));
    dbDispKeysPanel.add(dbDispKeysPane, BorderLayout.CENTER);
    dbDispKeysPanel.add(dbButtons, BorderLayout.SOUTH);
    return dbDispKeysPanel;
  }

  /**
  * Loads the display part of the properties panel with the properties from
  * the given object
  *
  * @param gpi the properties
  */
  public void loadProperties(GasProp gpi)
  {
    this.gpi = gpi;
    dbDispKeysModel.setData(gpi.dbDisplayColumns);
    // Drops any edit in progress so a stale editor value is not written into the freshly loaded
    // model.
    menuTable.getDefaultEditor(menuTable.getColumnClass(0)).cancelCellEditing();
    menuTableModel.loadProperties(this.gpi);
  }

  /**
  * Stores properties and returns some feedback
  */
  public String saveProperties()
  {
      String feedback = null;

      // Commits a pending cell edit so the typed value is included in the cleanup below.
      dbDispKeys.getDefaultEditor(dbDispKeys.getColumnClass(0)).stopCellEditing();
     
      // Removes null, empty and "*INVALID*" entries. The i-- rechecks the element that shifts into
      // slot i: for [a, "", ""], index 1 is removed twice and only a remains.
      for(int i=0; i<gpi.dbDisplayColumns.size(); i++)
         if (gpi.dbDisplayColumns.elementAt(i) == null ||
             gpi.dbDisplayColumns.elementAt(i).toString().equals("") ||
             gpi.dbDisplayColumns.elementAt(i).toString().equals("*INVALID*"))
	    gpi.dbDisplayColumns.removeElementAt(i--);

      // Expects at least five rows with label in column 1 and value in column 2. Rows 0 to 3 are
      // the custom menus and row 4 is the retrieve entry.
      Object [][] m = menuTableModel.getTableContent();
 
      // Empty custom labels get defaults; a null label would throw here.
      if(m[0][1].equals(""))m[0][1] = "Custom  Menu1";
      if(m[1][1].equals(""))m[1][1] = "Custom  Menu2";
      if(m[2][1].equals(""))m[2][1] = "Custom  Menu3";
      if(m[3][1].equals(""))m[3][1] = "Custom  Menu4";
      gpi.put("MENU_CUSTOM1_LBL", m[0][1]);
      gpi.put("MENU_CUSTOM2_LBL", m[1][1]);
      gpi.put("MENU_CUSTOM3_LBL", m[2][1]);
      gpi.put("MENU_CUSTOM4_LBL", m[3][1]);
      gpi.put("MENU_CUSTOM1", m[0][2]);
      gpi.put("MENU_CUSTOM2", m[1][2]);
      gpi.put("MENU_CUSTOM3", m[2][2]);
      gpi.put("MENU_CUSTOM4", m[3][2]);
      gpi.put("MENU_RETRIEVE",m[4][2]); 
      // Writes the content back so the default labels show in the table.
      menuTableModel.setTableContent(m);
      
      // Always null; no feedback is produced.
      return feedback;
  }

  /**
  * Stops editing of the menu table; a restart is never required, always returns 0.
  */
  public int restartRequired()
  {
      menuTable.getDefaultEditor(menuTable.getColumnClass(0)).stopCellEditing();
      // Always 0.
      return 0;
  }
  
 /**
  * Inserts a blank row either below or above the selected row, depending
  * on the value of the boolean parameter
  *
  * @param dataTable  the data model which provides the information on the correlation between table data and property parameters
  * @param below distingishes whether the row is add above or below the selected row 
  */
 final void insertBlankRow (JTable dataTable, boolean below)
 {
     // With no selection, "below" uses the last row and "above" uses row 0. For 5 rows, inserting
     // below places the new row at index 5, the end.
     int row = dataTable.getSelectedRow();
     if(row<0)
     {
         if(below && dataTable.getRowCount() > 0) row = dataTable.getRowCount()-1;
         else row = 0;
     }
     if (isDebug())
        System.out.println("selected row: " + row);
     if ((below) && (dataTable.getRowCount() != 0)) {
       ((ListAdaptor) dataTable.getModel()).insertRow (row+1, "");
       dataTable.setRowSelectionInterval(row+1, row+1);      
     }
     else {
       ((ListAdaptor) dataTable.getModel()).insertRow (row, "");
       // Selecting the new row makes the next insert relative to it.
       dataTable.setRowSelectionInterval(row, row);               
     }
 }
 
 /**
  * Deletes the row that is currently selected
  *
  * @param dataTable  the data model which provides the information on the correlation between table data and property parameters
  */
 final void deleteSelectedRow (JTable dataTable)
 {
     int row = dataTable.getSelectedRow();
     // Does nothing when no row is selected.
     if (row < 0) return;
     if (isDebug()) 
       System.out.println("selected row: " + row);
     ((ListAdaptor) dataTable.getModel()).removeRow (row);
 } 
}
