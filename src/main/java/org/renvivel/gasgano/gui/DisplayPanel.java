/*
 * Builds a settings panel for display, print and external-viewer options held in a GasProp object.
 * The constructor creates the widgets, puts table models over `gp.fsDisplayColumns` and an
 * `InstGroupTableModel`, and then calls `loadProperties` to fill the widgets from the properties.
 * `saveProperties` writes widget state back into the same object (`gpi`). `restartRequired`
 * compares the instrument grouping and MJD sorting with `GasProp.getProperties()`. Both tables
 * share `insertBlankRow` and `deleteSelectedRow`, which branch on the model type and set the
 * selection again later on the event queue.
 */
package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.renvivel.gasgano.properties.GasProp;
import org.renvivel.gasgano.properties.InstGroupTableModel;
import org.renvivel.gasgano.properties.PropertyTableModel;
import org.renvivel.gasgano.viewers.ExternalViewerFactory;

/**
 * Mouse presses on the keyword table's insert button are handled by their own listener, not by
 * `actionPerformed`, so left and right clicks can give different insert positions.
 */
public class DisplayPanel extends PropertyEditorSubPanel 
                               implements ActionListener {
                               
    /** a convenience pointer */
    private GasProp gpi;

    /** printer Name */
    private JTextField printJtf;

    /** external viewer: tfits */
    private JTextField tfitsToViewer;
    
    /** external viewer: fits */
    private JTextField fitsToViewer;
    
    /** external viewer: multiple fits */
    private JTextField cubeToViewer;

    /** external viewer types: tfits */
    private JComboBox tfitsViewerType;
    
    /** external viewer types: fits */
    private JComboBox fitsViewerType;
    
    /** external viewer types: multifits */
    private JComboBox cubeViewerType;
    
    /**
     * Single-column table of the keyword names kept in `gp.fsDisplayColumns`, edited through
     * `fsDispKeysModel`.
     */
    JTable fsDispKeys;
    private JTable instrTable;
    private InstGroupTableModel instrTableModel;
    private JButton instTableInsertRow;
    private JButton instTableDeleteRow;
    private KeywordListAdaptor fsDispKeysModel;
    /**
     * Passed to the table model as the column header and used again in the constructor to look up
     * that column, so the two uses must stay the same string.
     */
    private String fsHeaderLabel = new String("Filesystem - Displayed Keywords");
    
    /* interface elements */
    private JButton insertRow1;
    private JButton deleteRow1;
    private JButton fontChooser;
    private JRadioButton shortName;
    private JRadioButton radecConversion;
    private JRadioButton showExtensions;
    private JRadioButton mjdSorting;
    private JComboBox printOrient;
    /**
     * The selected index maps to the stored orientation: index 0 is saved as "L" and index 1 as
     * "P".
     */
    private String[] orients = { "landscape", "portrait" };
    
    private JLabel fontInUse;

    /**
     * Set from PRINT_FONT in `loadProperties`, handed to the font chooser as its starting font,
     * and set to null by `saveProperties`.
     */
    private Font selectedFont;
    /**
     * Pending "name:size" value from a confirmed font choice; `saveProperties` writes it to
     * PRINT_FONT only when it is non-null and then clears it.
     */
    private String newFontProperty = null;

    /**
     * The order matters here: both table models must exist before `loadProperties` runs, because
     * it reloads them.
     */
    public DisplayPanel(GasProp gp) {
	super();

	JPanel jpRadio = new JPanel( new GridLayout(4,1));
	JPanel jpElse  = new JPanel( new BorderLayout());
	JPanel jpLeft  = new JPanel( new BorderLayout());

        // All three viewer-type combo boxes are built from this one list, so they offer the same
        // choices.
        Vector viewerTypes = ExternalViewerFactory.getInstance().getViewerTypes();
	printOrient = new JComboBox(this.orients);
        printJtf = new JTextField(12);
	printJtf.addActionListener(this);

        tfitsToViewer = new JTextField(12);
	tfitsToViewer.setToolTipText("Path to viewer command");
        tfitsToViewer.addActionListener(this);
	tfitsViewerType = new JComboBox(viewerTypes);
        fitsToViewer = new JTextField(12);
	fitsToViewer.setToolTipText("Path to viewer command");
        fitsToViewer.addActionListener(this);
	fitsViewerType = new JComboBox(viewerTypes);
        cubeToViewer = new JTextField(12);
	cubeToViewer.setToolTipText("Path to viewer command");
        cubeToViewer.addActionListener(this);
	cubeViewerType = new JComboBox(viewerTypes);

	insertRow1 = new JButton("Insert Row");
	insertRow1.setToolTipText("Left-click for insert below, right-click for insert above.");
	insertRow1.addMouseListener(new MouseAdapter() {
		public void mousePressed(final MouseEvent e) {
		    // Right button inserts at the selected row (above it) and left button inserts below
		    // it; the checks are independent, so an event carrying both masks inserts two rows.
		    if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
			insertBlankRow(fsDispKeys, false);
		    if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
			insertBlankRow(fsDispKeys, true);
		}
	    });

	deleteRow1 = new JButton("Delete Row");
	deleteRow1.setToolTipText("Delete selected row.");
	deleteRow1.addActionListener(this);

	fontChooser = new JButton("Choose new font");
	fontChooser.addActionListener(this);

	shortName = new JRadioButton("truncate filenames", false);
	radecConversion = new JRadioButton("convert RA/DEC", false);
	mjdSorting = new JRadioButton("sort by MJD", false);
	showExtensions = new JRadioButton("show fits extensions", false);
	
	//Listen for changes of the radio button
	showExtensions.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // The notice is shown only when the option is switched on; switching it off shows
		    // nothing.
		    if (showExtensions.isSelected()) {
			showWarning(
				    "Display of FITS extension headers is only\n"
				  + "possible when viewing non-compressed FITS files.\n"
				  + "FITS file extension headers for compressed files\n"
				  + "will not be displayed."
				    );
		    }
		}
	    });
	
	fontInUse = new JLabel("  Font Test");
	// At this point `selectedFont` has not been read yet; `loadProperties` below applies the font
	// from PRINT_FONT.
	fontInUse.setFont(selectedFont);
	fontInUse.setBorder(new EmptyBorder(3,10,3,3));

	fsDispKeys = new JTable();
 	fsDispKeys.setRowSelectionAllowed(true);
	fsDispKeys.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	fsDispKeys.setPreferredScrollableViewportSize(new Dimension(240,140));

	// Creates `instrTable` and `instrTableModel`, which `loadProperties` needs, so this call must
	// come before it.
	JPanel instGroupingPanel = setupInstrumentGroupingPanel(gp);

	fsDispKeysModel = new KeywordListAdaptor(gp.fsDisplayColumns, fsHeaderLabel, true);
	fsDispKeys.setModel(fsDispKeysModel);
        // The cell editor is registered for whatever class column 0 reports, so all cells of that
        // class in this table use `PropertyCellEditor`.
        fsDispKeys.setDefaultEditor(fsDispKeys.getColumnClass(0),
                                    new PropertyCellEditor());

	loadProperties(gp);

	jpRadio = new JPanel( new GridLayout(4,1));
	jpElse  = new JPanel( new BorderLayout());
	jpLeft  = new JPanel( new BorderLayout());
	jpLeft.setBorder(new TitledBorder("Display Columns and Formats"));

	// Left and right grids have 15 rows each, and each label in `jpl` lines up with the widget in
	// the same row of `jpr`, so an entry added to one needs a matching entry, or a blank label, in
	// the other.
	JPanel jpr = new JPanel( new GridLayout(15,1));
	JPanel jpl = new JPanel( new GridLayout(15,1));
        JPanel jpTable1 = new JPanel(new BorderLayout());
	JPanel jpSouth = new JPanel(new BorderLayout());

        JScrollPane scrollPane1 = new JScrollPane(fsDispKeys);
        scrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

	JPanel jpOptions = new JPanel( new BorderLayout());
	jpOptions.setBorder(new EmptyBorder(3,3,3,3));
	jpTable1.setBorder( new EmptyBorder(5,5,5,5));
	jpElse.setBorder( new EmptyBorder(5,5,5,5));

        JPanel jplower = new JPanel();
        jplower.add(insertRow1);
        jplower.add(deleteRow1);

        jpTable1.add(scrollPane1, BorderLayout.CENTER);
	jpTable1.add(jplower, BorderLayout.SOUTH);
	jpLeft.add(jpTable1, BorderLayout.NORTH);

	jpRadio.add(shortName);
	jpRadio.add(radecConversion);
	jpRadio.add(mjdSorting);
	jpRadio.add(showExtensions);
	jpRadio.setBorder( new EmptyBorder(5,5,5,5));

	jpl.add(new JLabel("Printer Settings"));
	jpl.add(new JLabel("Printer Name:"));
	jpl.add(new JLabel("Printer orientation"));
 	jpl.add(new JLabel("Printer Font:"));
	// This blank pairs with `fontInUse` in the right column, which shows a sample in the current
	// print font.
	jpl.add(new JLabel(""));
	jpl.add(new JLabel(""));
	jpl.add(new JLabel("External Viewers"));
	jpl.add(new JLabel("Tfits Viewer:"));
        jpl.add(new JLabel("Tfits Viewer Type:"));
	jpl.add(new JLabel(""));
	jpl.add(new JLabel("Fits Viewer:"));
	jpl.add(new JLabel("Fits Viewer Type:"));
	jpl.add(new JLabel(""));
	jpl.add(new JLabel("Cube Viewer:"));
	jpl.add(new JLabel("Cube Viewer Type:"));

	jpr.add(new JLabel(""));
	jpr.add(printJtf);
	jpr.add(printOrient);
 	jpr.add(fontChooser);
 	jpr.add(fontInUse);
 	jpr.add(new JLabel(""));
 	jpr.add(new JLabel(""));
	jpr.add(PropertyEditorSubPanel.setupFileChooserPanel(tfitsToViewer, 0));
	jpr.add(tfitsViewerType);
	jpr.add(new JLabel(""));
	jpr.add(PropertyEditorSubPanel.setupFileChooserPanel(fitsToViewer, 0));
	jpr.add(fitsViewerType);
	jpr.add(new JLabel(""));
	jpr.add(PropertyEditorSubPanel.setupFileChooserPanel(cubeToViewer, 0));
	jpr.add(cubeViewerType);

	jpOptions.add(jpl, BorderLayout.WEST);
	jpOptions.add(jpr, BorderLayout.EAST);


	jpElse.add(jpOptions, BorderLayout.NORTH);
	jpElse.add(jpSouth, BorderLayout.CENTER);

	// set column headers
	TableColumn mColumn = fsDispKeys.getColumn(fsHeaderLabel);
	mColumn.setResizable(false);

	setBorder( new EmptyBorder(3,3,3,3));
	setLayout(new BorderLayout());
	jpLeft.add(jpRadio, BorderLayout.SOUTH);

	add(jpElse, BorderLayout.EAST);
	add(jpLeft,  BorderLayout.WEST);
	add(instGroupingPanel, BorderLayout.SOUTH);

    }

    /**
     * Builds the instrument grouping table with its insert/delete buttons and returns the bordered
     * panel; the table and model are kept in fields for later loading and saving.
     */
    private JPanel setupInstrumentGroupingPanel(GasProp gp) {
	JPanel instTableButtonPanel = new JPanel();

	instrTable = new JTable();
	instrTableModel = new InstGroupTableModel(gp);
	instrTableModel.setDebug(isDebug());
	instrTable.setModel(instrTableModel);
	instrTable.setDefaultEditor(instrTable.getColumnClass(1),
                                    new PropertyCellEditor());
	instrTable.setCellSelectionEnabled(true);
	instrTable.setPreferredScrollableViewportSize(new Dimension(240,220));
	
	// Looks up the column by its header name "instrument", which must match the name the model
	// reports.
	TableColumn mColumn = instrTable.getColumn("instrument");
	mColumn.setMinWidth(30);
	mColumn.setResizable(false);

	instTableInsertRow = new JButton("Insert Row");
	instTableInsertRow.addActionListener(this);
	instTableDeleteRow = new JButton("Delete Row");
	instTableDeleteRow.addActionListener(this);
	instTableButtonPanel.add(instTableInsertRow);
	instTableButtonPanel.add(instTableDeleteRow);

	String label;
	// Only the border title depends on `GasProp.isEnvironmentSafe()`; the table works the same
	// either way.
	if (GasProp.isEnvironmentSafe()) {
	    label = "Instrument Specific Grouping (filesystem view only)";
	} else {
	    label = "Instrument Specific Grouping";
	}
	JPanel instGroupingPanel = new JPanel(new BorderLayout ());
	instGroupingPanel.setBorder (new TitledBorder (label));
	JScrollPane scroller = new JScrollPane(instrTable);
	scroller.setPreferredSize(new Dimension (100,100));
	instGroupingPanel.add(scroller, BorderLayout.CENTER);
	instGroupingPanel.add(instTableButtonPanel, BorderLayout.SOUTH);

	return instGroupingPanel;
    }


    /**
     * Copies every shown setting from `gp` into the widgets and keeps `gp` as `gpi` for later
     * saves and for `restartRequired`.
     */
    public void loadProperties(GasProp gp) {
	gpi = gp;

	fsDispKeysModel.setData(gp.fsDisplayColumns);

 	// Cancels any open edit in the instrument table so a half-typed value is not written into the
 	// data being reloaded.
 	instrTable.getDefaultEditor(instrTable.getColumnClass(0)).cancelCellEditing();
	instrTableModel.loadProperties(gpi);

	// font property has the form "name:size"
	String fontFull = gpi.getProperty("PRINT_FONT");
	// For example, "Serif:12" gives name "Serif" and size 12; a value with no colon makes
	// `substring(0, -1)` throw, and a non-numeric size makes `parseInt` throw.
	String fontName = fontFull.substring(0, fontFull.indexOf(":", 0));
	String fontSize = fontFull.substring(fontFull.indexOf(":", 0) + 1, 
					     fontFull.length());
 	selectedFont = new Font(fontName, Font.PLAIN, Integer.parseInt(fontSize));
	fontInUse.setFont(selectedFont);

	printJtf.setText(gpi.getProperty("PRINTER_NAME"));
	// Removing before adding keeps exactly one registration of this listener, even though the
	// constructor already added it.
	printJtf.removeActionListener(this);
	printJtf.addActionListener(this);
	// An orientation other than "L" or "P" leaves the combo box at its current choice.
	if (gpi.getProperty("PRINT_ORIENTATION").equals("L"))
	    printOrient.setSelectedIndex(0);
	if (gpi.getProperty("PRINT_ORIENTATION").equals("P"))
	    printOrient.setSelectedIndex(1);
	tfitsToViewer.setText(gpi.getProperty("TFITS_TO_VIEWER"));
	tfitsViewerType.setSelectedItem(gpi.getProperty("TFITS_VIEWER_TYPE"));
	fitsToViewer.setText(gpi.getProperty("FITS_TO_VIEWER"));
	fitsViewerType.setSelectedItem(gpi.getProperty("FITS_VIEWER_TYPE"));
	cubeToViewer.setText(gpi.getProperty("CUBE_TO_VIEWER"));
	cubeViewerType.setSelectedItem(gpi.getProperty("CUBE_VIEWER_TYPE"));

	// A value of "true" selects the button and any other value deselects it. A missing value
	// leaves the button in its current state.
	if (gpi.getProperty("SHORT_FILENAME") != null) {
	    shortName.setSelected(gpi.getProperty("SHORT_FILENAME").equals("true"));
	}

	if (gpi.getProperty("RADEC_CONVERSION") != null) {
	    radecConversion.setSelected(gpi.getProperty("RADEC_CONVERSION").equals("true"));
	}

	if (gpi.getProperty("MJD_SORTING") != null) {
	    mjdSorting.setSelected(gpi.getProperty("MJD_SORTING").equals("true"));
	}

	if (gpi.getProperty("SHOW_EXTENSIONS") != null) {
	    showExtensions.setSelected(gpi.getProperty("SHOW_EXTENSIONS").equals("true"));
	}
    }

    /**
     * Writes widget state into `gpi`; the returned string is null on every path shown here.
     */
    public String saveProperties() {
	String rc = null;
	
	// Commits any open cell edit first, so the typed value is in `fsDisplayColumns` before the
	// cleanup below checks it.
	GUIUtils.stopEditing(fsDispKeys);

	// Drops null, empty and "*INVALID*" entries; `i--` re-checks the element that shifted into
	// slot `i`, for example ["A","","","B"] becomes ["A","B"].
	for (int i = 0; i < gpi.fsDisplayColumns.size(); i++) {
	    if (gpi.fsDisplayColumns.elementAt(i) == null ||
		gpi.fsDisplayColumns.elementAt(i).toString().equals("") ||
		gpi.fsDisplayColumns.elementAt(i).toString().equals("*INVALID*")) {
		gpi.fsDisplayColumns.removeElementAt(i);
		i--;
	    }
	}
	// A column added in the table has no width yet: 0 keeps the column's own width.
	while (gpi.fsDisplayColumnsSize.size() < gpi.fsDisplayColumns.size())
	    gpi.fsDisplayColumnsSize.addElement(new Integer(0));

	if (shortName.isSelected())
	    gpi.put("SHORT_FILENAME", "true");
	else
	    gpi.put("SHORT_FILENAME", "false");

	if (radecConversion.isSelected())
	    gpi.put("RADEC_CONVERSION", "true");
	else
 	    gpi.put("RADEC_CONVERSION", "false");

	if (mjdSorting.isSelected())
	    gpi.put("MJD_SORTING", "true");
	else
 	    gpi.put("MJD_SORTING", "false");

	if (showExtensions.isSelected())
 	    gpi.put("SHOW_EXTENSIONS", "true");
	else
 	    gpi.put("SHOW_EXTENSIONS", "false");

	gpi.put("TFITS_TO_VIEWER", tfitsToViewer.getText());
	String viewer = (String)tfitsViewerType.getSelectedItem();
	// A combo box with nothing selected returns null, so an empty string is stored instead.
	if (viewer == null) {
	    viewer = "";
	}
	gpi.put("TFITS_VIEWER_TYPE", viewer);

	gpi.put("FITS_TO_VIEWER", fitsToViewer.getText());
	viewer = (String)fitsViewerType.getSelectedItem();
	if (viewer == null) {
	    viewer = "";
	}
	gpi.put("FITS_VIEWER_TYPE", viewer);

	gpi.put("CUBE_TO_VIEWER", cubeToViewer.getText());
	viewer = (String)cubeViewerType.getSelectedItem();
	if (viewer == null) {
	    viewer = "";
	}
	gpi.put("CUBE_VIEWER_TYPE", viewer);

	gpi.put("PRINTER_NAME", printJtf.getText());
	// Index 0 ("landscape") is stored as "L"; any other index is stored as "P".
	gpi.put("PRINT_ORIENTATION", printOrient.getSelectedIndex() == 0 ? "L" : "P");

	// `loadProperties` sets this again from PRINT_FONT.
	selectedFont = null;
	// PRINT_FONT changes only after a confirmed font choice; otherwise the stored font is kept.
	if (newFontProperty != null) {
	    gpi.put("PRINT_FONT", newFontProperty);
	    newFontProperty = null;
	}

	return rc;
    }

    /**
     * Returns 1 when the instrument grouping or MJD sorting differs from the values in
     * `GasProp.getProperties()`, and 0 otherwise.
     */
    public int restartRequired() {

	// remove empty lines from instrument grouping
 	instrTable.getDefaultEditor(instrTable.getColumnClass(0)).stopCellEditing();
 	// Removes rows whose instrument name is empty from both parallel vectors at the same index,
 	// keeping them aligned; `i--` re-checks the shifted element.
 	for (int i = 0; i < gpi.instruments.size(); i++) {
 	    if (((String)gpi.instruments.elementAt(i)).equals("")) {
		gpi.instruments.removeElementAt(i);
		gpi.instrumentGrouping.removeElementAt(i);
		((PropertyTableModel)instrTable.getModel()).fireTableDataChanged();
		i--;
	    }
	}
	
	// compare grouping vector to default
	if (gpi.instrumentGrouping.size() != GasProp.getProperties().instrumentGrouping.size()) {
 	    return 1;
	}
 	else {
 	    for (int i = 0; i < gpi.instrumentGrouping.size(); i++) {
 		if (!gpi.instrumentGrouping.elementAt(i).
		    equals(GasProp.getProperties().instrumentGrouping.elementAt(i))) {
 		    return 1;
		}
	    }
	}

	// `&&` binds tighter than `||`, so this reads (selected and stored "false") or (not selected
	// and stored "true"); a stored value that is neither never triggers a restart.
	if (mjdSorting.isSelected() && 
		GasProp.getProperties().getProperty("MJD_SORTING").equals("false") ||
	    !mjdSorting.isSelected() && 
		GasProp.getProperties().getProperty("MJD_SORTING").equals("true")
	   ) 
	    return 1;

	return 0;
    }

    /** fire up the font chooser */

    void fireFontChooser() {
 	// Starts the chooser on the current `selectedFont`.
 	FontChooser fc = new FontChooser(selectedFont);

	if (JOptionPane.showConfirmDialog(this, fc, "Edit fonts",
					  JOptionPane.OK_CANCEL_OPTION,
					  JOptionPane.PLAIN_MESSAGE) ==
	    JOptionPane.OK_OPTION) {
	    
	    if (isDebug())
		System.out.println("selected Font is:" + fc.getNewFont().getName() 
				   + ":" + fc.getNewFont().getSize());
	    
	    // Uses the same "name:size" form that `loadProperties` parses, for example "Dialog:14";
	    // cancelling the dialog changes nothing.
	    newFontProperty = fc.getNewFont().getName() + ":" + fc.getNewFont().getSize();
	    fontInUse.setFont(fc.getNewFont());
	    selectedFont = fc.getNewFont();
	}
    }

    /**
     * Inserts a blank row after or at the chosen row. With no selection, `after` picks the last
     * row and `!after` picks row 0; for example, 5 rows, none selected, `after` gives selRow 4, a
     * new row at 5, and row 5 selected.
     */
    final void insertBlankRow(JTable table, boolean after) {
	GUIUtils.stopEditing(table);

	int selRow;
	if (table.getSelectedRow() < 0) {
	    if (after)
		selRow = table.getRowCount() - 1;
	    else
		selRow = 0;
	}
	else {
	    selRow = table.getSelectedRow();
	}	
	if (isDebug())
	    System.out.println("Insert selected row: " + selRow +
			       " after: " + after);

	// insert row
	if (after && table.getRowCount() != 0) {
	    TableModel mdl = table.getModel();
	    if (mdl instanceof ListAdaptor)
		((ListAdaptor)mdl).insertRow(selRow + 1, "");
	    else if (mdl instanceof PropertyTableModel)
		((PropertyTableModel)mdl).insertRow(selRow + 1);

	    // set marker
	    final int selRowFinal = selRow;
	    final JTable tableft = table;
	    // The selection is set on a later event-queue turn, after the table has processed the
	    // model's insert event, so the new row index is valid.
	    SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			tableft.clearSelection();
			tableft.setRowSelectionInterval(selRowFinal + 1, selRowFinal + 1);
		    }
		});
	}
	else {
	    TableModel mdl = table.getModel();
	    // With no rows, `selRow` may be -1 (for example `after` with no selection), so it is reset
	    // to 0 to insert the first row.
	    if (mdl.getRowCount() == 0) {
		selRow = 0;
	    }
	    if (mdl instanceof ListAdaptor) {
		((ListAdaptor)mdl).insertRow(selRow, "");
	    } else if (mdl instanceof PropertyTableModel) {
		((PropertyTableModel)mdl).insertRow(selRow);
	    }

	    // set marker
	    final int selRowFinal = selRow;
	    final JTable tableft = table;
	    SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			tableft.clearSelection();
			tableft.setRowSelectionInterval(selRowFinal, selRowFinal);
		    }
		});
	}

    }

    /**
     * Removes the selected row and then selects the row that took its place; with no selection it
     * does nothing.
     */
    private void deleteSelectedRow(final JTable table) {
	GUIUtils.stopEditing(table);

	final int selRow = table.getSelectedRow();
	if (selRow < 0)
	    return;

	if (isDebug())
	    System.out.println("Delete selected row: " + selRow);

	TableModel mdl = table.getModel();
	if (mdl instanceof ListAdaptor) {
	    ((ListAdaptor)mdl).removeRow(selRow);
	} else if (mdl instanceof PropertyTableModel) {
	    ((PropertyTableModel)mdl).removeRow(selRow);
	}

	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    table.clearSelection();

		    int row;
		    // If the last row was deleted, the selection moves to the new last row; for example,
		    // deleting row 2 of 3 selects row 1, and an emptied table gets no selection.
		    if (table.getRowCount() <= selRow) {
			row = table.getRowCount() - 1;
		    } else {
			row = selRow;
		    }
		    if (row >= 0) {
			table.setRowSelectionInterval(row, row);
		    }
		}
	    });
    }

    /** action listener method.
     * Handles the following components:
     * - deleteRow1
     * - printJtf
     * - fontChooser
     * - instTableDeleteRow
     * - instTableInsertRow
     */

    public void actionPerformed(ActionEvent e) {
	if (e.getSource() == deleteRow1) {
	    deleteSelectedRow(fsDispKeys);
	}
	else if (e.getSource() == printJtf) {
	    // Pressing Enter in the printer field writes the name to `gpi` at once, without waiting
	    // for `saveProperties`.
	    gpi.put("PRINTER_NAME", printJtf.getText());
	}
	else if (e.getSource() == fontChooser) {   
	    fireFontChooser();   
	}
	else if (e.getSource() == instTableDeleteRow) {
	    deleteSelectedRow(instrTable);
	}
	else if (e.getSource() == instTableInsertRow) {
	    // The instrument table's button always inserts below the selection, or at the end when
	    // nothing is selected.
	    insertBlankRow(instrTable, true);
	}
    }

    private void showWarning(String warning) {
	// Uses the error icon even though the dialog title reads "Warning".
	JOptionPane.showMessageDialog(this, warning, "Warning",
				      JOptionPane.ERROR_MESSAGE);
    }

}
