package org.renvivel.gasgano;

import java.awt.Dimension;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import org.renvivel.gasgano.gui.DFSFileTreeTable;

/** A GASGANO component. Displays as a window with a scrollable list
 presenting the contents of a file system directory. The directory is determined by the
 instrument currently selected in the file tree this ScriptDirBoard is associated with.
 A double-click on the scroll-boxed contents hands the selection over to
 the main GASGANO display for execution.
 A radio-button selects if the user should confirm the execution
 by a dialog or not.
 Only shows the script directory for instruments.
*/

public class ScriptDirBoard 
    extends javax.swing.JFrame 
    implements java.awt.event.ActionListener,
    javax.swing.event.TreeSelectionListener,
    java.awt.event.ComponentListener 
{
    // recall what the user did the last time
    private boolean isBeingShown = false;
    
    // local session data
    private JFileChooser            fc = null;
    private ScriptBoardModel        scriptTableModel = null;
    JTable                          scriptTable = null; // package visibility
    
    private JPanel                  scriptPanel = null;
    private JPanel                  buttonPanel = null;
    private JPanel                  radioPanel = null;
    private JButton                 dismissButton = null;
    
    private JButton overrideButton = null;
    private JRadioButton confirmButton = null;         // for graphical user-control of the execution   
    private JRadioButton classificationSupplyButton = null; // for graphical user-control of the execution
    private JRadioButton backGroundButton = null;           // for graphical user-control of the execution
    boolean confirmExec = true;
    boolean classificationSupply = false;
    boolean backGround = false;
    
    private JScrollPane             scrollPane = null;
    private String[]                fileList = null;// names of the files in the script directory
    String                          selectedDir = null;
    private String                  baseDir = null;
    private String                  instrumentName = null;
    private File                    scriptDir = null;
    private Dimension               recordedBounds = null;
        
    GasganoDisplay gasganoDisplay        = null; // I have a reference to the master, and some of his public functions to call
    
    private DFSFileTreeTable fsTree = null;
    
    // local session data
    private boolean showingDefault = false;
    
    /** Constructor for the scriptDirBoard class.
       @param baseDirectory the directory to be used as a base for harvesting the namespace of executable scripts.
    */
     public ScriptDirBoard( String baseDirectory ,
                            GasganoDisplay gasgano,
                            DFSFileTreeTable fs) {

        super(  "Gasgano Script Directory Board" );
    // for access to the main GASGANO display
        baseDir = baseDirectory;
        gasganoDisplay = gasgano; 
        fsTree = fs;

    // display the script directory to choose from it

        selectedDir = baseDirectory;

        // With a null base directory the constructor stops here. No table, buttons or panels are
        // built.
        if( selectedDir == null ) {
        System.out.println( "User selected null file?" );
        return;
         }   

    // create a file object from the path
        scriptDir = new File( selectedDir );

         // initially default
        instrumentName = "";

     // lookup files,dirs and permissions

        // by constructing and array of all entries in the directory :
        // exclude directories first
        fileList = scriptDir.list( new NoDirsFilter() );
    // populate without worrying about number of columns
        scriptTableModel = new ScriptBoardModel( fileList );

    // create a display table...
        scriptTable = new JTable( scriptTableModel );
        // The double-click handler below finds the clicked cell from the mouse position, not from
        // this selection.
        scriptTable.setCellSelectionEnabled( true );
                scriptTable.setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        scriptTable.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );
        // The table shows about 240 by 100 pixels, and the scroll pane adds bars when the grid is
        // larger.
        scriptTable.setPreferredScrollableViewportSize( new Dimension (240, 100 ) );  

    /* 
        - use a MouseListener , to catch events comming from the file display aera.
      - inspect if it was a double click; if otherwise discard.
      - mark the row and column detected via the table coordinates
      - finally hand the selected script over to the main display
    */
        scriptTable.addMouseListener( new java.awt.event.MouseAdapter() {

        public void mouseClicked( java.awt.event.MouseEvent e ) {

        // discard if it was NOT a double click event
        if( e.getClickCount() == 2 ) {
        // find the row and column of the relevant selection by MouseEvent
        java.awt.Point p = e.getPoint();

        // rowAtPoint and columnAtPoint give -1 when the point lies in no cell, e.g. in empty space
        // below the last row.
        int row = scriptTable.rowAtPoint( p );
        int col = scriptTable.columnAtPoint( p );

        if( row != -1 && col != -1 && ((String) scriptTable.getModel().getValueAt( row ,col )).length() > 0 ) {

            // The model holds bare file names, so the full path is rebuilt from selectedDir. That
            // field and the three option flags are read at click time, so they follow the
            // directory and radio buttons current at that moment.
            String fileName = new String ( selectedDir + File.separator + (String) scriptTable.getModel().getValueAt( row ,col ) );
            // getAbsolutePath resolves a relative base directory against the process working
            // directory.
            String actualPath = (new File( fileName )).getAbsolutePath();

            // delegate it to my parent
            gasganoDisplay.selectedFilesToCommand(  actualPath ,
                                                    confirmExec , classificationSupply, backGround);

            }  else {
            System.out.println( "Clicked outside table" );
        }
        }
              
        }
        }
                             );

        //-------- supply GUI with dismiss button to allow controlled collapsing of the panel -----------

        dismissButton = new JButton( "Dismiss" );
        dismissButton.setSize( dismissButton.getMinimumSize() );
        
        dismissButton.addActionListener( this );

                overrideButton = new JButton( "use default scripts" );
        overrideButton.setSize( overrideButton.getMinimumSize() );
        overrideButton.addActionListener( this );

        //------------------ supply GUI with radiobutton allowing to pick execution options a ----
        confirmButton = new JRadioButton( "confirm" );
        // The radio buttons are not put in a ButtonGroup, so each one toggles on its own like a
        // check box.
        confirmButton.setSelected( confirmExec );
        confirmButton.addActionListener( this );
        
        // a second one to allwo gasgano to supply the classification
        classificationSupplyButton = new JRadioButton( "Supply classification" );
        classificationSupplyButton.addActionListener( this );
        classificationSupplyButton.setSelected( classificationSupply );

        // a third one to allow background processing
        backGroundButton = new JRadioButton( "Run in background" );
        backGroundButton.addActionListener( this );
        backGroundButton.setEnabled( false ); // NOT NOW!
        backGroundButton.setSelected( backGround );

        //------------------ supply GUI with panel to contain the radiobutton ----
        scriptPanel = new javax.swing.JPanel( new java.awt.BorderLayout() );
        buttonPanel = new javax.swing.JPanel( new java.awt.BorderLayout() );
        radioPanel = new javax.swing.JPanel( new java.awt.GridBagLayout() );
        scrollPane = new javax.swing.JScrollPane( scriptTable );
        
        scriptPanel.add( (java.awt.Component)   scrollPane,
                 java.awt.BorderLayout.CENTER );
        scriptPanel.setBorder( new javax.swing.border.TitledBorder( new javax.swing.border.EtchedBorder(),
                                "Double-click to execute" ) );

        radioPanel.add( (java.awt.Component) confirmButton );
        radioPanel.add( (java.awt.Component) classificationSupplyButton );
        radioPanel.add( (java.awt.Component) backGroundButton );
        radioPanel.setBorder( new javax.swing.border.EmptyBorder( 2,  5, 2, 5 ) );

        buttonPanel.add((java.awt.Component)dismissButton, java.awt.BorderLayout.EAST);
        buttonPanel.add((java.awt.Component)overrideButton, java.awt.BorderLayout.WEST);
        buttonPanel.setBorder( new javax.swing.border.EmptyBorder( 5,  5, 5, 5 ) );

        getContentPane().setLayout( new java.awt.BorderLayout() );
        getContentPane().add( (java.awt.Component) scriptPanel, java.awt.BorderLayout.CENTER );
        getContentPane().add( (java.awt.Component) buttonPanel, java.awt.BorderLayout.NORTH );
        getContentPane().add( (java.awt.Component) radioPanel,  java.awt.BorderLayout.SOUTH );

    //--------- supply GUI with a WindowAdapter to allow controlled collapsing of the window-----        
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // With DO_NOTHING_ON_CLOSE, closing the window only hides it, as Dismiss does. The board
        // keeps its listing, flags and size, and showBoard can bring it back.
        addWindowListener
        ( new java.awt.event.WindowAdapter()
            {
            public void windowClosing(java.awt.event.WindowEvent e)
                {
                    // This window is being closed; just hide it
                    setVisible( false );
                }                                
            } 
        );                               
        pack();
        this.addComponentListener( this );

        // This picks instrument or default scripts from the tree's current selection. The frame is
        // not visible yet, so only scriptDir and selectedDir change here. The table keeps the
        // base-directory listing built above until showBoard reloads it.
        displayScripts(); 
    }   // end constructor


    //------------------ GUI interaction handlers ----------------------------  

    // dealing with the buttons
    public void actionPerformed( java.awt.event.ActionEvent evt ) {
    
        if( evt.getSource()==overrideButton ) {
        // displayScripts may still fall back to the defaults when the instrument has no
        // subdirectory. The display methods then set showingDefault to what is actually shown.
        showingDefault = ! showingDefault; // toggle behaviour
        displayScripts();
        }
    
    if( evt.getSource() ==  dismissButton ) {
        setVisible(  false );
    }
    // set a flag to allow folks to insert confirmation dialog
    if( evt.getSource() == confirmButton ) {
        // These flags are passed along on the next double-click, so a change applies to the next
        // execution.
        confirmExec = confirmButton.isSelected();
    }

    // set a flag to allow gasgano the set --classification option automatically
    if( evt.getSource() == classificationSupplyButton ) {
        classificationSupply = classificationSupplyButton.isSelected();
    }
    // not used yet
    if( evt.getSource() == backGroundButton  ) {
        backGround = backGroundButton.isSelected();
        }

    }//end actionPerformed

        /**
         * The Runnable runs later on the event dispatch thread and reads instrumentName and
         * showingDefault then, not when it is scheduled. With no usable instrument the button is
         * disabled and blank. Otherwise the label names the view the button switches to: the
         * instrument's scripts while defaults are shown, else the defaults.
         */
        private void configureScriptButton() {
                // update the button on the event dispatch thread
                javax.swing.SwingUtilities.invokeLater(
                        new Runnable() {
                                public void run() {
                                        overrideButton.setEnabled( instrumentName != null );
                                        String buttonText = "";
                                        if (instrumentName != null) {
                                           if (showingDefault) buttonText = "Show " + instrumentName + " Scripts";
                                           else buttonText = "Show Default Scripts";
                                        }
                                        overrideButton.setText( buttonText );
                                }
                        }
                );
        };
    
  
    // we listen to the OB selections in our parent, hence required to deal with this kind of event
    public void valueChanged( javax.swing.event.TreeSelectionEvent evt ) {
        // With no OB component selected, the current listing is kept.
        if( fsTree.getSelectedOBComponents().size() == 0 ) {
            return;
        }
        displayScripts();
    }

        /**
         * Instrument scripts are shown only when the tree names an instrument and baseDir holds a
         * subdirectory of that name. Otherwise, or when the user chose defaults, baseDir itself is
         * listed. In the fallback case instrumentName is null, which also disables the override
         * button.
         */
        public void displayScripts() {
               instrumentName = fsTree.getSelectedInstrument();
               // If we don't have any scripts for the instrument then default them
               if (!canDisplayInstrumentScripts()) {instrumentName = null;}
               // show them
               if (showingDefault || instrumentName == null) {
                  // user asked to see the default scripts
                  displayDefaultScripts();
               }else {
                  // User didn't say 'show me the default scripts' so we must
                  // have found a suitable directory for the instruments
                displayInstrumentScripts();
               }
               // update the override button
               configureScriptButton();
        }

        private boolean canDisplayInstrumentScripts() {
           if (instrumentName == null) {
              return false;
           }
           String dirName = baseDir + File.separator + instrumentName;
           File newDir = new File(dirName);
           return newDir.exists() && newDir.isDirectory();
       }


        /**
         * scriptDir must be set before showBoard, which lists it. While the frame is hidden
         * nothing is reloaded; the next showBoard does it. showingDefault is reset so the toggle
         * and button label match the view.
         */
        private void displayInstrumentScripts() {
               // The instrument scripts live in a subdirectory of the base
               // directory named after the instrument.
               selectedDir = baseDir + File.separator + instrumentName;
               scriptDir = new File (selectedDir);
               scriptPanel.setBorder(
                  new javax.swing.border.TitledBorder(
                     new javax.swing.border.EtchedBorder(),
                             "Double-click to execute ("+instrumentName+")"
                ) );
               // showBoard reloads the model from scriptDir. The extra structure event and
               // sizeColumnsToFit(-1) then spread a possibly changed column count across the table
               // width.
               if( isVisible() ) {
                    showBoard();
                    // will not destroy the panel, if hidden but will recompute geometry if required
                    scriptTableModel.fireTableStructureChanged();
                    scriptTable.sizeColumnsToFit( -1 );
               }
               showingDefault = false;
        }

        /**
         * This lists baseDir itself under the plain title, with the same reload rule as
         * displayInstrumentScripts.
         */
        private void displayDefaultScripts() {
           selectedDir = baseDir ;
           scriptDir = new File( selectedDir );                
           scriptPanel.setBorder( new javax.swing.border.TitledBorder( new javax.swing.border.EtchedBorder(),
                                "Double-click to execute ") );
                   if( isVisible() ) {
                           showBoard();
                           // will not destroy the panel, if hidden but will recompute geometry if required
                           scriptTableModel.fireTableStructureChanged();
                           scriptTable.sizeColumnsToFit( -1 );
                           }
                   showingDefault = true;       
        }

    // APIs    
    public void showBoard() {
        
          // The frame is made visible first, then the directory is listed again, so scripts added
          // or removed since the last showing appear. recordedBounds holds the last size seen by
          // componentResized, so reopening restores it instead of the packed size.
          setVisible( true );

    // always scan for the dynamic demands of the display more thoroughly
          scriptTableModel.loadFiles( scriptDir.list( new  NoDirsFilter() ) );
            // restore a recorded dimension
            if( recordedBounds != null ) {
                setSize( recordedBounds );
            }
    }  
  
    public void hideBoard() {   
        setVisible( false ); 
    }
  
  // to support keeping the size except when unsupervised
    public void componentResized( java.awt.event.ComponentEvent e ) {
        // This runs on every resize, including the setSize in showBoard, so it always holds the
        // frame's latest size.
        recordedBounds = getSize();
    }

    public void componentMoved( java.awt.event.ComponentEvent e ) {
    // ignore
    }

    public void componentShown(  java.awt.event.ComponentEvent e ) {
    }

    public void componentHidden( java.awt.event.ComponentEvent e ) {
    }


    //***************** supporting class(es) **********************

    private static class NoDirsFilter implements java.io.FilenameFilter {
            
            /**
             * Names starting with a dot are left out, and so are subdirectories. The full path is
             * rebuilt for the directory check because name may be only the entry's base name.
             */
            public boolean accept( File dir,        // the path down to what to inspect
                                   String name )    // potentially only a basename
            {
                // 1. discard if a hidden file
            if( name.startsWith( "." ) )
               return false;
            // 2. discard if it is a directory
            File tmp = new File(  dir.toString() + File.separator + name );
            if( tmp.isDirectory() ) 
            return false;

            // accept in any other cases
            return true;
            }  
    }

    /**
     * File names are laid out row by row in a near-square grid. Fewer than 10 names give one
     * column. Otherwise columns is floor(sqrt(n)) capped at 6, and rows rounds up. E.g. 23 names:
     * sqrt gives 4 columns and 23/4 gives 5 rows. 20 cells are one row short, so 6 rows make 24
     * cells with one empty padding cell. 100 names: sqrt gives 10, capped at 6, so 17 rows.
     */
    private static class ScriptBoardModel  extends AbstractTableModel  {
    // do not allow too many elements in one row
    private final int maxOneCol = 10;

            private int columns = 0;
            private int rows	= 0;
            private int old_columns;
            private int old_rows = 0;

            private java.util.Vector fileListLabel = new java.util.Vector();

            public ScriptBoardModel( String[] fileList ) {
                    loadFiles( fileList );
            }
            
            public int getColumnCount() {
                    return columns;
            }

            public int getRowCount() {
                    return rows;
            }

            public Object getValueAt( int row, int col ) {
                    // Cell (row, col) maps to entry row * columns + col. With 4 columns, cell
                    // (2,1) is entry 9.
                    return fileListLabel.elementAt( row * columns + col );
            }

            public boolean isCellEditable( int row, int col ) {
                    return false;
            }

            // no headers in this resource
            public java.lang.String getColumnName( int column ) {
            // Empty names keep the header row blank.
            return new String( "" );
            }

            public void setValueAt( Object value, int row, int col ) {
            }

            public void removeRow( int row ) {
            }

            public void insertRow( int row ) {
            }			

            /**
             * An empty array gives one column and zero rows.
             */
            public void loadFiles( String[]  fileList ) {
                    // set consequent dims. considering the number of elements

              if( fileList == null ) fileList = new String[0];
              jal.String.Sorting.sort(fileList, 0, fileList.length );

              if( fileList.length < maxOneCol ) {
                            // only one column
                            columns = 1;
                            rows    = fileList.length;
                            }
                    else {
                 columns = Math.min( (int)Math.sqrt( (  double) fileList.length ) , 6 );
                 rows    = fileList.length / columns;
                             if( (rows * columns) < fileList.length )
                    rows++;
                    }

             // The vector is cleared and resized to the full grid. setSize pads with nulls, which
             // the loop below replaces with empty strings so every cell casts to String.
             fileListLabel.removeAllElements(); 

                    fileListLabel.setSize( rows * columns );
                    for( int i=0; i < fileList.length ; i++ ) {
                  fileListLabel.setElementAt(  fileList[i] , i );
                    }

                    // there must be no null ptrs in it, if the number of elements are non-rectangle...

                    for( int i = fileList.length ; i < (rows * columns ); i++) {
                  fileListLabel.setElementAt( new  String( "" ) , i );
                    }

                    // notify the table if any lower level changes took place
                    fireTableDataChanged();
                    // and of a changed geometry
                    if( (old_columns != columns ) || ( old_rows != rows ) ) {
                  // A structure event makes the JTable rebuild its columns. It is sent only when
                  // the grid shape changed; same-shape updates need only the data event above.
                  // old_columns starts at 0, so the first load always sends it.
                  fireTableStructureChanged();
            }
            old_columns = columns;
            old_rows 	= rows;

            }

    }   // end table model

}   // end class
