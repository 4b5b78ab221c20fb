package org.renvivel.gasgano.datamodel.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import org.renvivel.dfs.gui.RecallingComboBox;
import org.renvivel.dfs.gui.SwingFileChooser;
import org.renvivel.dfs.services.gui.FileImageDisplayService;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.filesystem.FitsFile;
import org.renvivel.gasgano.gui.KeywordTable;
import org.renvivel.gasgano.properties.PropertyDB;

/**
 *  A display Component that is able to show a FITS file in a
 *  JTable structure, allows to view several extensions, perform
 *  searches within the file.
 *  This class is heavily used together with the Model ( FitsTableModel )
 *  of a FITS file. Most of the operations that are possible with the
 *  display are delegated towards the model of the file.
 *
 */
public class FitsFileDisplay extends JPanel implements ActionListener,
                                                       KeyListener {
        
    private static final String findLabel = "Find in header:";
    private static final String findButtonLabel = "find";
    private static final String filterLabel = "Filter";
    private static final String autoDisplayLabel = "Auto Display";
    private static final String loadFilterLabel = "Load Filter";
        
    /**
     * These widgets are static and shared by every display. Each constructor clears and refills
     * them, so only the most recently built display shows them. The selections of filterView and
     * autoDisplay carry over from one display to the next.
     */
    private static JScrollPane tableView = new JScrollPane();
    private static RecallingComboBox findEntry = new RecallingComboBox(true,20);
    private static JRadioButton filterView = new JRadioButton();
    private static JRadioButton autoDisplay = new JRadioButton();
    private static JPanel upperPanel = new JPanel(new BorderLayout());
    private static JPanel controlPanel = new JPanel();
    private static JScrollPane controlPanelScroller =
		          new JScrollPane(controlPanel,JScrollPane.VERTICAL_SCROLLBAR_NEVER,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    private static JPanel findPanel = new JPanel();
    private static JPanel filterPanel = new JPanel();
    private static JPanel autoDisplayPanel = new JPanel();
    private static JPanel extensionPanel = new JPanel();
    private static JButton searchButton = new JButton(findButtonLabel);
    private static JButton loadFilterButton = new JButton(loadFilterLabel);
    private static JLabel titleLabel = new JLabel();
        
    private JTable table = null;
    private String fileName = null;
    private FitsTableModel model = null;
    private boolean cltrDown = false;
    /**
     * Static so that the last search text and the filter state carry over to the next display.
     */
    private static String findKeyEntry = null;
    private static boolean filtered = false;
    private static JComboBox extensionSelector = new JComboBox();

    /** the class is scanning itself and will remove all listeners, in
        order to avoid several listeners to be attached.
        Actually, this should never be the case, as several simoultaneous
	instaces of this class are not likely to occur.
    *   Warning: this class is not thread-safe!
    */
    private static FitsFileDisplay formerThis = null;
    
    
    /**
     *  Construct a fitsfile display. It always displayes the information
     *  presented through the supplied TableModel.
     */
    public FitsFileDisplay(String title,FitsTableModel mdl) {
        super(new BorderLayout());

        // we are going to redraw some stuff
        upperPanel.removeAll();
        // The shared panels still hold the components of the previous display. Without clearing
        // them, each new display would append a second set of controls.
        controlPanel.removeAll();
        extensionPanel.removeAll();
        filterPanel.removeAll();
        autoDisplayPanel.removeAll();
        findPanel.removeAll();
                
        titleLabel.setText(title);
        titleLabel.setHorizontalAlignment(JLabel.CENTER);
        titleLabel.setBorder(new EmptyBorder(5,0,5,0));
        titleLabel.setForeground(Color.black);
        
        model = mdl;
        table = new JTable( model );
        // The renderer wraps the table's existing default renderer, so this call must come after
        // the table is created.
        setupCellRenderer();
        table.setCellSelectionEnabled(true);
        
        tableView.setViewportView(table);
        table.addKeyListener(this);
        
        // Only the Keyword and Value columns are shown. The Extension column (model column 2)
        // stays in the model, and the selection listener reads it there. View columns 0 and 1
        // still match model columns 0 and 1, which the search and Ctrl+C copy rely on.
        table.getColumnModel().removeColumn(table.getColumnModel().getColumn(2));
        
        // The shared controls still notify the previous display. Without removing it, each action
        // would also be handled against that display's model.
        if (formerThis != null) {
        
            // we have already created a FitsFileDisplay at some point
            // remove all of its listeners and then we don't care
            // anymore ....
            
            searchButton.removeActionListener(formerThis);
            loadFilterButton.removeActionListener(formerThis);
            findEntry.removeActionListener(formerThis);
            filterView.removeActionListener(formerThis);
            extensionSelector.removeActionListener(formerThis);
            autoDisplay.removeActionListener(formerThis);
                
        }

        
        // These are registered before setupExtensionSelector runs, so refilling the selector below
        // already reaches actionPerformed on this display.
        searchButton.addActionListener(this);
        loadFilterButton.addActionListener(this);
        findEntry.addActionListener(this);
        filterView.addActionListener(this);
        extensionSelector.addActionListener(this);
	autoDisplay.addActionListener(this);
        
        formerThis = this;
                
        // The previous display's filter state is applied to the new model. The model stays
        // unfiltered when no keyword filter is loaded, so the button takes the model's state, not
        // the static flag.
        model.setFiltered(filtered);
        filterView.setText(filterLabel);
        filterView.setSelected(model.isFiltered());
        
        upperPanel.add(titleLabel,BorderLayout.NORTH);
        extensionPanel.add(new JLabel("Extension: "));
        extensionPanel.add(extensionSelector);
        extensionPanel.setBorder(new LineBorder(Color.black));
        // Needs model and table set, since it reads the extension count and adds a listener to the
        // table's selection model.
        setupExtensionSelector();
        controlPanel.add(extensionPanel);
        findPanel.add(new JLabel(findLabel));
        findPanel.add(findEntry);
        findPanel.add(searchButton);
        findPanel.setBorder(new LineBorder(Color.black));
        controlPanel.add(findPanel);
        filterPanel.add(loadFilterButton);
        filterPanel.add(filterView);
        filterPanel.setBorder(new LineBorder(Color.black));
        controlPanel.add(filterPanel);
        autoDisplayPanel.add(autoDisplay);
        autoDisplay.setText(autoDisplayLabel);
        autoDisplayPanel.setBorder(new LineBorder(Color.black));
        controlPanel.add(autoDisplayPanel);
        

        upperPanel.add(controlPanelScroller,BorderLayout.CENTER);
        add(tableView,BorderLayout.CENTER);
        add(upperPanel,BorderLayout.NORTH);
        fileName = model.getFileName();

        // autoDisplay keeps its selection from the previous display. When it is on, a newly shown
        // file is sent to the image display at once.
        if (autoDisplay.isSelected()){
	    sendFileToDisplay();
        }
    }
    
    /**
     * Return the component that is showing the fits file's keyword list.
     */
    public JTable getTableComponent() {
        return table;
    }
    
    /**
     *  Reset the extension selection box and make it listen to the
     *  list. Enable/disable depending on the presence of extensions, as
     *  the current FITSTableModel provides the information here.
     */
    private void setupExtensionSelector() {
        
        extensionSelector.removeAllItems();
        // Index 0 is the primary header and extension i sits at index i+1. This matches the
        // model's Extension column (0 for header rows, i+1 for extension i), so a row's extension
        // number can be used directly as the selector index.
        extensionSelector.addItem("HEADER");
        extensionSelector.setSelectedIndex(0);
        // -1 means the model holds no extensions. The selector then offers only HEADER, is
        // disabled, and no selection listener is added.
        if (model.getExtensionCount() != -1) {
            extensionSelector.setEnabled(true);
            int xCnt = model.getExtensionCount();
            for (int i=0; i<xCnt; i++){
                String xName = model.getExtensionName(i);
                if (xName == null || xName.length()==0){
                    // Unnamed extensions are numbered from 1, e.g. the third one becomes "EXT 3".
                    xName = "EXT"+" "+ (i+1);
                }
                extensionSelector.addItem(xName);
            }
		
        	/*
		 * Add a listener for select events to the table.
		 */
		
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){		    
			// Keeps the selector in step with the selected row. Row 0 and a cleared selection (-1)
			// are skipped. With no sorter set, the view row equals the model row.
			public void valueChanged(ListSelectionEvent event) {
				
				int row = table.getSelectedRow();
		    
				if (row > 0){
					
					int extension = ((Integer) model.getValueAt(row,2)).intValue();
			    
					updateExtensionSelectorSelection(extension);
				}
			}  
		}) ;
        }else {
            extensionSelector.setEnabled( false );
        }
        
    }
    
    /**
     *  Selects the given entry of the extensionSelector without triggering
     *  an action; the listener is switched off while setting the value.
     */
    private void updateExtensionSelectorSelection(int index) {
        // Without removing the listener, setting the index would reach displayExtension and scroll
        // to the start of the extension, moving the user's selection away.
        extensionSelector.removeActionListener(this);
        extensionSelector.setSelectedIndex(index);
        extensionSelector.addActionListener(this);
    }

    /**
     *  Sends the current file to the image display, showing a wait
     *  cursor meanwhile.
     */
    private void sendFileToDisplay() {
        Cursor c = getCursor();
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        FileImageDisplayService.getInstance().displayFile(this, new String[] {model.getFileName()}, true);
        setCursor(c);
    }
    
    /**
     *  Interface Method. Called whenever a registered component actually
     *  did some action.
     */
    public void actionPerformed(ActionEvent event) {
               
        if (event.getSource() == filterView) {
            // The model refuses filtering when no keyword filter is loaded, so the button and the
            // static flag are reset from the model's actual state.
            model.setFiltered(filterView.isSelected());
            filtered = model.isFiltered();
            filterView.setSelected(filtered);
        } else if (event.getSource() == loadFilterButton) {
            loadFilter();
        } else if (event.getSource() == extensionSelector) {
            displayExtension();
        } else if (event.getSource() == autoDisplay) {
	    // The choice is stored as property AUTO_DISPLAY. Switching it on also displays the current
	    // file right away.
	    PropertyDB.getInstance().setProperty("AUTO_DISPLAY",
						 autoDisplay.isSelected() ? "true" : "false");
	    if (autoDisplay.isSelected()){
		sendFileToDisplay();
	    }
	} else if (event.getSource() == searchButton) {
            if (findEntry.getSelectedIndex() > -1) {
                findKeyEntry = findEntry.getText();
            } else {
                return;
            }
                        
            // Matching is a case-insensitive substring test, first on the keyword name, then on
            // its value. An empty text ends the search without a message.
            String findKey = findKeyEntry.toUpperCase();

            if (findKey.length() <= 0) {
                return;
            }
            
            // The search starts at the row after the selection and wraps to row 0. With no
            // selection it starts at row 1. E.g. with 5 rows and row 3 selected, rows 4, 0, 1, 2
            // and 3 are tried, the selected row last.
            int row = table.getSelectedRow();
            if ((row < 0) || (row > (table.getRowCount()))) {
            	row = 0;
            }
            int firstSearch = row;
            int cell = 0;
            boolean found = false;
            while (!found) {
                row++;
                if ( row == table.getRowCount()) {
                    row = 0;
                }
                
                cell = 0;
                String cellValue = ((String) table.getValueAt(row,cell));
                cellValue = cellValue.toUpperCase();
                
                if (cellValue.indexOf(findKey) != -1) {
                    found = true;
                    break;
                }
                
                cell = 1;
                cellValue = ((String) table.getValueAt(row,cell));
                cellValue = cellValue.toUpperCase();
                
                if (cellValue.indexOf(findKey) != -1) {
                    found = true;
                    break;
                }

                // we have wrapped around now
                if ( firstSearch == row ) {
                    // Each row is visited once. Reaching the start row again after testing it
                    // means there is no match.
                    break;
                }
            }
            if (found) {
                // cell tells whether the name (0) or the value (1) matched, so that cell is the
                // one selected.
                showCell(row,cell);				    
            } else {
                JOptionPane.showMessageDialog(this,
                                              "'"+findEntry.getText()+
                                              "' not found.");
            }            
        }
    }
    
    /**
     *  Makes sure that the cell specified by the row/column index
     *  is visible to the user.
     */
    public void showCell(int row, int col) {                
        // Selects exactly this one cell before scrolling to it. Row and column are view indices.
        table.setRowSelectionInterval(row,row);
        table.setColumnSelectionInterval(col,col);
        
        Rectangle r = table.getCellRect(row,col,true);
        table.scrollRectToVisible(r);
    }
    
    /**
     *  Lets the user choose a keyword list file and installs it as the
     *  keyword filter.
     */
    private void loadFilter() {
        JFileChooser kwChooser = new SwingFileChooser();
        DFSDataModel.getDataModel();

        kwChooser.setCurrentDirectory(new File(PropertyDB.getInstance().getProperty("KEYWORDLIST_DIR")));
        kwChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        kwChooser.setDialogType(JFileChooser.OPEN_DIALOG);
                
        kwChooser.setDialogTitle("Select Keyword List");
                
        kwChooser.setApproveButtonText("Load");
                
        kwChooser.setMultiSelectionEnabled(false);
                
        int rc = kwChooser.showOpenDialog(this);
                
        if ( (rc == JFileChooser.APPROVE_OPTION) &&
             (kwChooser.getSelectedFile() != null) ) {
            
            String selectedFile = kwChooser.getSelectedFile().getPath();

            KeywordTable defaultKWList = new KeywordTable();
                    
            if (!defaultKWList.readFile(selectedFile)) {
                            
                JOptionPane.showMessageDialog(this,
                                              "Warning: error reading: "+
                                              selectedFile);
            }
                    
            // Open models pick up the new list only when filtering is next switched on, because
            // setFiltered reads it again then.
            FitsFile.setKeywordFilter(defaultKWList.getKeywordList());
        }
    }
    
    /**
     *  Called to display a certain extension.
     *  @param index The index of the extension to be displayed, -1 for
     *               the header, 0 the first extension and so on.
     */
    public void displayExtension( int index ) {
        // -1 yields row 0. An index outside the extensions yields -1, and nothing is shown.
        int row = model.getExtensionStartRow(index);
        if (row >= 0) {
            showCell(row,0);
        }
    }
    
    /**
     *  Called whenever the ExtensionSelector returns an action. This will
     *  make the selected extension be displayed.
     */
    private void displayExtension() {
               
        int selectIdx = extensionSelector.getSelectedIndex();
        // The index is -1 while the selector is being emptied or refilled. That case falls back to
        // the header.
        if ( selectIdx < 0 ) {
            selectIdx = 0;
        }
        // Selector index 0 is HEADER, so index k shows extension k-1 and index 0 passes -1 for the
        // header.
        displayExtension(selectIdx-1);
    }
    
    

    /**
     *  Tracks the control key and copies the selected cell on Ctrl+C.
     */
    public void keyPressed(KeyEvent event) {
        // The Ctrl state is kept between key events and is cleared only by keyReleased on this
        // table.
        if ( event.getKeyCode() == KeyEvent.VK_CONTROL ) {
            cltrDown = true;
        } else if ((event.getKeyCode() == KeyEvent.VK_C) && (cltrDown) ) {
            int row=-1,col=-1;
            int[] rows = table.getSelectedRows();
            int[] cols = table.getSelectedColumns();
			
            // Only the first selected cell, at the lowest selected row and column, is copied.
            if ( (rows.length>0) && (cols.length>0) ) {
                row = rows[0];
                col = cols[0];
				 
                // copy content of selected cell to clipboard
                Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
                cb.setContents(new StringSelection((String) table.getValueAt(row,col)),null);
            }
        }
		
    }
        
    /**
     *  Tracks the release of the control key.
     */
    public void keyReleased(KeyEvent event) {
        if ( event.getKeyCode() == KeyEvent.VK_CONTROL ) {
            cltrDown = false;
        }
		 
    }
    
    /**
     * Not used
     */
    public void keyTyped(KeyEvent event) {
    }
	
    /**
     * @return true if extensions have to be shown.
     */
    public static boolean isShowExtensions() {
        // Only the value "true", in any letter case, enables extensions.
        return PropertyDB.getInstance().getProperty("SHOW_EXTENSIONS").equalsIgnoreCase("true");
    }

    /**
     *  Sets a tableCellRenderer for this table, wrapping the default
     *  renderer in a FitsKeywordDisplayRenderer.
     */
    private void setupCellRenderer() {
        // AbstractTableModel reports Object as the class of every column, so this renderer covers
        // every cell.
        TableCellRenderer tcr = table.getDefaultRenderer(Object.class);
        table.setDefaultRenderer(Object.class, new FitsKeywordDisplayRenderer(tcr));
    }
    
	
}
