package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.renvivel.gasgano.properties.GasProp;

/** 
 * The Panel in the <I>Property Editor</I> dialog which deals with the 
 * <I>datafiles</I> properties. The Panel hosts two <code>JPanel</code>s 
 * with two <code>GridLayout</code>s which contain the labels with the 
 * names of the properties and their values, eventually in the form of 
 * <code>JTextField</code>s. The <I>Data Files</I> property
 * is edited through a <code>FileListChooser</code>.
 * <p>
 * Other properties which are controlled by object of this class are:
 * <center>
 * <TABLE ALIGN="CENTER" BORDER=1 CELLPADDING="5" CELLSPACING="1" WIDTH="500" ><TR>
 * <TD> <b>Property</b> </TD> <TD> <b>Description</b> </TD> </TR>
 * <TR><TD>KEYWORDLIST_DIR</TD><TD>location of the directory storing the keyword list files</TD></TR>
 * <TR><TD>SCRIPTS_DIR</TD><TD>location of the directory storing command scripts</TD></TR>
 * <TR><TD>FILTER_FILE</TD><TD>location of the file storing the filter rules</TD></TR>
 * <TR><TD>SHORTEN_FILES_PATH</TD><TD>when true the paths of files passed to commandline are shortened</TD></TR>
 * <TR><TD>CLASSRULE_FILE</TD><TD>location of the file storing the classification rules</TD></TR>
 * </TABLE>
 * </center>
 */
public class DataPanel extends PropertyEditorSubPanel {
    private GasProp gpi;			// link with the object managing the props
    private String selectedFile;	// selected file
    private JTextField keyList;     	// keywordlist directory
    private JTextField scriptDir;	// scripts directory  
    private JTextField filterRule;      // filter file
    private JTextField classificationRule;// Classification rule file
    private JComboBox updateTimer;	// Automatic update timer
    private JTextField verboseLevel;	// verbose level
    private JRadioButton shortenPaths;  // shorten the path of data files
    private JComboBox verboseLevelBox;	
    /**
     * The position in this list is the verbose level. VERBOSE_LEVEL is stored as that index, so
     * inserting or reordering entries changes the meaning of existing saved values.
     */
    private Vector verboseVector = new Vector();
    private Vector updateTimerVector = new Vector();
    /**
     * Parallel to updateTimerVector: the label at index i is shown, and the minute count at index
     * i is what gets saved. For example, "5 minutes" is index 3, which holds 5. Both vectors must
     * be edited together.
     */
    private Vector updateTimerValues = new Vector(5);
    private JTextField textExt;		// semicolon separated list of extensions.

    private FileListChooser fileListChooser;
    
    private JPanel jpl = new JPanel();
    private JPanel jpr = new JPanel();
    private JPanel jpll = new JPanel();
    private JPanel jprl = new JPanel();
    private JPanel miniPanel = new JPanel();

    
    /** Public constructor */
    public DataPanel(GasProp gp) {

	// initialize the verbose level selection box
	verboseVector.addElement("No Verbose");
	verboseVector.addElement("DataModel Change");
	verboseVector.addElement("DataModel Events");
	verboseVector.addElement("External Commands");
	verboseVector.addElement("Basenames");
	verboseVector.addElement("Timing");
	verboseVector.addElement("Events");
	verboseVector.addElement("Expression Rules");
	verboseVector.addElement("Database");
	verboseVector.addElement("All verbose levels");
	// initialize the update timer selection box
	updateTimerVector.addElement("No update");
	updateTimerVector.addElement("1 minute");
	updateTimerVector.addElement("2 minutes");
	updateTimerVector.addElement("5 minutes");
	updateTimerVector.addElement("30 minutes");
	updateTimerValues.addElement(new Integer(0));
	updateTimerValues.addElement(new Integer(1));
	updateTimerValues.addElement(new Integer(2));
	updateTimerValues.addElement(new Integer(5));
	updateTimerValues.addElement(new Integer(30));

	//
	//create gui elements able to receive /transmit information
	//
	keyList = new JTextField(20);
	keyList.setToolTipText
	    ("Default directory for keyword list files.");

	scriptDir = new JTextField(20);
	scriptDir.setToolTipText
	    ("Default directory for script files.");

	filterRule = new JTextField(20);
	filterRule.setToolTipText
	    ("Location of filter rule file.");

	classificationRule = new JTextField(20);
	classificationRule.setToolTipText
	    ("Location of classification rule file.");

	textExt = new JTextField(20);
	textExt.setToolTipText
	   ("Semi-colon (;) separated list of text file extensions.");

	verboseLevelBox= new JComboBox(verboseVector);

	updateTimer = new JComboBox(updateTimerVector);

	// The initial "true" is always replaced by loadProperties.
	shortenPaths = new JRadioButton("shorten data files paths for commands", true);

	// set proper values in the gui elements just created        
	loadProperties(gp);
        
	// instantiate containers
        TitledBorder tb = new TitledBorder("Filesystem specifications");
	JPanel filesPanel = new JPanel(new BorderLayout());
        JPanel otherPanel = new JPanel(new BorderLayout());
        JPanel tmpPanel = new JPanel(new BorderLayout());
        // set layout manager for this
        this.setLayout(new BorderLayout(5, 5));

        filesPanel.setBorder(tb);
	//Build the LHS columns and place it into 
	// left panel
	jpl.setLayout(new GridLayout(8,1));
	jpl.setBorder(new EmptyBorder(3, 3, 3, 3));
	jpl.add(new JLabel("Keyword List directory:", JLabel.RIGHT));
	jpl.add(new JLabel("Scripts directory:", JLabel.RIGHT));
	jpl.add(new JLabel("Filter Rule file:", JLabel.RIGHT));
	jpl.add(new JLabel("Classification Rule file:", JLabel.RIGHT));
	jpl.add(new JLabel());
	jpl.add(new JLabel("Textfile Extensions:", JLabel.RIGHT));

	// build the right collumn with the info
	jpr.setLayout(new GridLayout(8,1));
	jpr.setBorder(new EmptyBorder(3, 3, 3, 3));
	jpr.add(PropertyEditorSubPanel.setupFileChooserPanel(keyList, JFileChooser.DIRECTORIES_ONLY));
	jpr.add(PropertyEditorSubPanel.setupFileChooserPanel(scriptDir, JFileChooser.DIRECTORIES_ONLY));
	jpr.add(PropertyEditorSubPanel.setupFileChooserPanel(filterRule, JFileChooser.FILES_ONLY));
	jpr.add(PropertyEditorSubPanel.setupFileChooserPanel(classificationRule, JFileChooser.FILES_ONLY));
	jpr.add(new JLabel());
	jpr.add(textExt);
        
        
        // build the panels holding the refresh timer and verbose level selectors
	jprl = new JPanel(new GridLayout(2,1));
	jprl.setBorder(new EmptyBorder(3, 3, 3, 3));
	jpll = new JPanel(new GridLayout(2,2));
	jpll.setBorder(new EmptyBorder(3, 3, 3, 3));
        otherPanel.setBorder(new EtchedBorder());
	// Each label added to jpll lines up with the selector added to jprl at the same position.
	jpll.add(new JLabel("Automatic Filesystem Refresh:", JLabel.RIGHT));
	jprl.add(updateTimer);
	jpll.add(new JLabel("Verbose Level:", JLabel.RIGHT));
	jprl.add(verboseLevelBox);
	tmpPanel.add("Center", jpll);
	tmpPanel.add("East", jprl);
	// add all subpanels to the "global" panel
	otherPanel.add("North", shortenPaths);
	otherPanel.add("West", tmpPanel);

	filesPanel.add("West", jpl);
	filesPanel.add("Center", jpr);
      
        add("North",fileListChooser);
        add("Center",filesPanel);
        add("South",otherPanel);
    }


    /** loads properties into this panel for editing */
    public void loadProperties(GasProp gp) {
	gpi = gp;
        
	if (fileListChooser == null)
	    fileListChooser = new FileListChooser();
        
        Vector vec = null;
	vec = GasProp.stringScanner(gp.getProperty("DATA_FILES"),';');
	// When the scanner yields null, the chooser keeps the list it already had.
	if (vec != null)
	    fileListChooser.setFileList(vec);
        
	keyList.setText(gp.getProperty("KEYWORDLIST_DIR"));
	scriptDir.setText(gp.getProperty("SCRIPTS_DIR"));
	filterRule.setText(gp.getProperty("FILTER_FILE"));
	classificationRule.setText(gp.getProperty("CLASSRULE_FILE")); 
	textExt.setText(gp.getProperty("TEXTFILE_EXTENSIONS")); 
	// SHORTEN_FILES_PATH must be present. Any value other than "true" clears the button.
	if (gp.getProperty("SHORTEN_FILES_PATH").equals("true"))
	    shortenPaths.setSelected(true);
	else 
	    shortenPaths.setSelected(false);
	try {
	    // VERBOSE_LEVEL must lie within 0..9, the entries of verboseVector. Only parse failures
	    // are handled below.
	    int pippo = Integer.parseInt(gp.getProperty("VERBOSE_LEVEL"));
	    verboseLevelBox.setSelectedIndex(pippo);
	    // update timer must be translated, if not existing ---> select "no update"

	    pippo = updateTimerValues.indexOf(Integer.valueOf(gp.getProperty("UPDATE_TIMER")));
	    if (pippo==-1)updateTimer.setSelectedIndex(0);
	    else updateTimer.setSelectedIndex(pippo);

	} catch (NumberFormatException nfe) {
	    verboseLevelBox.setSelectedIndex(0);
	    updateTimer.setSelectedIndex(0);
	}
    }

    /** save properties into the GasProp object */
    public String saveProperties() {
	// Holds only the last empty-field message, or null when all required fields are filled. An
	// empty field leaves its old property value in place, while the other fields are still saved.
	String rc = null;
        
	// DATA_FILES	
	gpi.put("DATA_FILES",
	    GasProp.stringBuilder(fileListChooser.getFileList(),';'));

	// KEYWORDLIST_DIR...
	if (!keyList.getText().trim().equals("")) {
  	    // Emptiness is tested on the trimmed text, but the untrimmed text is what gets stored.
  	    gpi.put("KEYWORDLIST_DIR", keyList.getText());
	} else {
	    rc = "Data Panel: Keyword List Directory field  empty";
	}

	// SCRIPTS_DIR...
	if (!scriptDir.getText().trim().equals("")) {
	    gpi.put("SCRIPTS_DIR", scriptDir.getText());
	} else {
	    rc = "Data Panel: Scripts Directory field empty";
	}

	// FILTER_FILE...
	if (!filterRule.getText().trim().equals("")) {
	    gpi.put("FILTER_FILE", filterRule.getText());
	} else {
	    rc = "Data Panel: Filter File field  empty";
	}

	// CLASSRULE_FILE...
	if (!classificationRule.getText().trim().equals("")) {
	    gpi.put("CLASSRULE_FILE", classificationRule.getText());
	} else {
	    rc = "Data Panel: Classification Rules File field  empty";
	}

	// TEXTFILE_EXTENSIONS
	gpi.put("TEXTFILE_EXTENSIONS", textExt.getText());

	// VERBOSE_LEVEL
	gpi.put("VERBOSE_LEVEL", String.valueOf(verboseLevelBox.getSelectedIndex()));

	// UPDATE_TIMER

	gpi.put("UPDATE_TIMER", String.valueOf(updateTimerValues.elementAt(updateTimer.getSelectedIndex())));

	// SHORTEN_FILES_PATH
        if (shortenPaths.isSelected())
            gpi.put("SHORTEN_FILES_PATH", "true");
        else
            gpi.put("SHORTEN_FILES_PATH", "false");

	return rc;
    }

    /** returns whether the changed properties need the restart of <I>Gasgano</I> */
    public int restartRequired() {
	return 0;
    }

}
