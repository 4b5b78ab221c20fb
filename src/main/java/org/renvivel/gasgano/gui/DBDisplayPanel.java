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
 * GUI for displaying the Properties box for Databases.
 * 
 */
public class DBDisplayPanel extends PropertyEditorSubPanel {

  /**
   * Set by loadProperties. saveProperties edits this object's dbDisplayColumns in place.
   */
  private GasProp       gpi;

  // Custom Menu Setup 
  private JTable        menuTable = new JTable();
  private MenuTableModel menuTableModel;

  // For DB field setup
  private JTable        dbDispKeys;      
  private KeywordListAdaptor dbDispKeysModel;  


  /**
   * The Constructor
   */
  public DBDisplayPanel(GasProp gp)
    {
      
      // Custom Menu Setup
      // Menu Table Model
      menuTableModel  = new MenuTableModel(gp);
      menuTable.setModel(menuTableModel);
      menuTable.setDefaultEditor(menuTable.getColumnClass(1), 
                                 new PropertyCellEditor());
      
      menuTable.setCellSelectionEnabled(true);
      menuTable.setPreferredScrollableViewportSize(new Dimension(240, 100));

      JScrollPane scrollPane = new JScrollPane(menuTable);
      JPanel jpTable2 = new JPanel(new BorderLayout());
      jpTable2.setBorder(new TitledBorder("Database pull-down menus associations"));
      jpTable2.add(scrollPane, BorderLayout.CENTER);      

      setBorder(new EmptyBorder(3, 3, 3, 3));
      setLayout(new BorderLayout());

      JPanel jpTable1 = setupDBDisplayColumnsTable(gp);

      // load data for the table
      loadProperties(gp);

      // Both tables are always built and loaded, but they are added to the panel only when
      // GasProp.isEnvironmentSafe() is true. Otherwise the panel stays empty.
      if (GasProp.isEnvironmentSafe()) {
	add(jpTable1, BorderLayout.NORTH);
	add(jpTable2, BorderLayout.SOUTH);
      }

    }


  /**
   * Builds a Table for Database keywords drop down menu
   */
  private JPanel setupDBDisplayColumnsTable(GasProp gp) {

    // Labels for header
    String dbHeaderLabel = new String ("Database - Displayed Keywords");

    /* Button for inserting rows */
    JButton insertRow = new JButton("Insert Row");
    insertRow.setToolTipText("Left-click for insert below, right-click for insert above.");
    insertRow.addMouseListener(new MouseAdapter() {
	// Inserts on mouse press, not click. The two masks are tested independently, and any other
	// button does nothing.
	public void mousePressed(MouseEvent e) {
	  // if right button , add above
	  if ( (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0 ) {
	    insertBlankRow(dbDispKeys, false);
	  }

	  // if left button , add below
	  if ( (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0 ) {
	    insertBlankRow(dbDispKeys, true);
	  }
	}
      });

    /* Button for deleting rows */
    JButton deleteRow = new JButton("Delete Row");
    deleteRow.setToolTipText("Delete selected row.");
    deleteRow.addActionListener(new AbstractAction() {
	public void actionPerformed(ActionEvent e) {
	  deleteSelectedRow(dbDispKeys);
	}
      });
   
    dbDispKeys = new JTable();
    dbDispKeys.setCellSelectionEnabled(true);
    dbDispKeys.setPreferredScrollableViewportSize(new Dimension(240, 140));

    /* table model */
    dbDispKeysModel = new KeywordListAdaptor(gp.dbDisplayColumns, 
                                             dbHeaderLabel, 
                                             true);
    dbDispKeys.setModel(dbDispKeysModel);
    dbDispKeys.setDefaultEditor(dbDispKeys.getColumnClass(0), 
				new PropertyCellEditor());

    TableColumn mColumn = dbDispKeys.getColumn(dbHeaderLabel);
    mColumn.setMinWidth(210);
    mColumn.setResizable(false);

    // use vertical scrollpane as horiz. cannot be used.
    JScrollPane scrollPane = new JScrollPane(dbDispKeys);
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        
    /* insert and delete buttons */  
    JPanel jpLower  = new JPanel();
    jpLower.add(insertRow);
    jpLower.add(deleteRow);

    JPanel rc = new JPanel(new BorderLayout());
    rc.setBorder(new TitledBorder("Database - Displayed Keywords"));
    rc.add(scrollPane, BorderLayout.CENTER);
    rc.add(jpLower, BorderLayout.SOUTH);

    return (rc);
  }


  //
  // Properties Interface
  //
  public void loadProperties(GasProp gp) {
    gpi = gp;
    dbDispKeysModel.setData(gp.dbDisplayColumns);
    // cancel the edit, as the panel is reached again
    // and no table should be in edit mode
    menuTable.getDefaultEditor(menuTable.getColumnClass(0)).
      cancelCellEditing();
    menuTableModel.loadProperties( gpi );
  }


  public String saveProperties() {

    // Always returns null.
    String rc = null;

    // stop the edit
    dbDispKeys.getDefaultEditor( dbDispKeys.
				 getColumnClass(0)).stopCellEditing();
    // remove invalid entries from vector
    for (int i = 0; i < gpi.dbDisplayColumns.size(); i++){
      // Null, empty and "*INVALID*" entries are dropped, and i-- re-checks the entry that shifted
      // down. Example: [a, "", "", b] removes index 1, i goes back to 1, and the second "" is
      // removed too.
      if (gpi.dbDisplayColumns.elementAt(i) == null ||
          gpi.dbDisplayColumns.elementAt(i).toString().equals("") || 
          gpi.dbDisplayColumns.elementAt(i).toString().equals("*INVALID*")) {
        gpi.dbDisplayColumns.removeElementAt(i);
        // re-check the element that moved into this position
        i--;
      }
    }	


    // retrieve the menu configuration and save it
    // into gpi props. 
    Object[][] tableContent = menuTableModel.
      getTableContent();

    // assign some default values to the custom menus
    // if no values have been entered by the user
    if(tableContent[0][1].equals("")) {
      tableContent[0][1] = "Custom  Menu1";
    }
    if(tableContent[1][1].equals("")) {
      tableContent[1][1] = "Custom  Menu2";
    }
    if(tableContent[2][1].equals("")) {
      tableContent[2][1] = "Custom  Menu3";
    }
    if(tableContent[3][1].equals("")) {
      tableContent[3][1] = "Custom  Menu4";
    }

    // update the preference values with
    // values of the table model
    gpi.put("MENU_CUSTOM1_LBL", tableContent[0][1]);
    // Rows 0-3 are the four custom menus, with the label in column 1 and the value in column 2.
    // Row 4 is the retrieve menu, whose label is not saved. The table must have at least five
    // rows.
    gpi.put("MENU_CUSTOM2_LBL", tableContent[1][1]);
    gpi.put("MENU_CUSTOM3_LBL", tableContent[2][1]);
    gpi.put("MENU_CUSTOM4_LBL", tableContent[3][1]);

    gpi.put("MENU_CUSTOM1", tableContent[0][2]);
    gpi.put("MENU_CUSTOM2", tableContent[1][2]);
    gpi.put("MENU_CUSTOM3", tableContent[2][2]);
    gpi.put("MENU_CUSTOM4", tableContent[3][2]);
    gpi.put("MENU_RETRIEVE", tableContent[4][2]);
    
    // reset the menuTableModel with 
    // the updated content
    menuTableModel.setTableContent(tableContent);

    return ( rc );
  }


  /**
   * Commits any pending menu-table edit as a side effect and always returns 0.
   */
  public int restartRequired() {
    menuTable.getDefaultEditor( menuTable.
				getColumnClass(0)).
      stopCellEditing();

    return( 0 );
  }


  /**
   * Inserts a blank row into the given table, either just below
   * or just above the selected row.
   * 
   * @param table The table currently on set up display.
   * @param after True to insert below the selected row, false for above.
   */
  private void insertBlankRow( JTable table, boolean after ) { 
    int selRow = table.getSelectedRow(); 
    if ( selRow < 0 ) {
      // With no selection, insert-below goes after the last row and insert-above goes at the top.
      // Example: 5 rows, nothing selected, left-click: selRow is 4 and the new row lands at index
      // 5.
      selRow = after ? 
        Math.max(table.getRowCount() - 1, 0) : 0; 
    }
    if (isDebug()) {
      System.out.println("selected row: " + selRow);
    }
    // An empty table always gets the new row at index 0, whichever button was used.
    if ( after && table.getRowCount() != 0 ) {
	((ListAdaptor)table.getModel()).insertRow( selRow + 1, "" ); 
	table.setRowSelectionInterval( selRow + 1, selRow + 1 );
    }
    else { 
	((ListAdaptor)table.getModel()).insertRow( selRow, "" ); 
	table.setRowSelectionInterval( selRow, selRow );
    }
  }
  
  
  /**
   * Deletes the currently selected row from the table.
   * 
   * @param table The table currently on set up display.
   */
  private void deleteSelectedRow( JTable table ) { 
    int selRow = table.getSelectedRow(); 
    // With nothing selected, nothing is deleted. The selection is not moved after a removal.
    if ( selRow < 0 ) {
      return; 
    }
    if (isDebug()) {
      System.out.println("selected row: " + selRow);
    }
    ((ListAdaptor)table.getModel()).removeRow( selRow );
  }

}
