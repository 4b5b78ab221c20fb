/*
 * Reads a rule table from the path given on the command line and opens a classification builder
 * window for it, with a File menu to open FITS files, reclassify them or quit. If the table cannot
 * be read, a new RuleTable is built from the same path and the user is told so. Each FITS file
 * that loads opens in its own window, showing its header table with its classification in the
 * title. The rule table and the vector of open windows are shared by all of these. Reclassify runs
 * every open window's file through the table again, and closing a file window drops it from the
 * vector.
 */
package org.renvivel.gasgano.gui;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

import org.renvivel.dfs.gui.SwingFileChooser;
import org.renvivel.gasgano.datamodel.filesystem.FitsFile;
import org.renvivel.gasgano.datamodel.gui.FitsFileDisplay;
import org.renvivel.gasgano.datamodel.gui.FitsTableModel;
import org.renvivel.gasgano.keyword.RuleTable;

/**
 * Test harness for the classification builder: opens FITS files in
 * separate windows and classifies them with the given rule table.
 *
**/
public class ClassBldrTest implements ActionListener
{
    /**
     * Holds the FitsFileWindow instances that are currently open; addFile appends to it and each
     * window removes itself when it closes.
     */
    private Vector fitsFiles = new Vector();
    private ClassificationBuilder classBldr = null;
    private RuleTable rt = null;
    /**
     * Directory where the file chooser starts; after each choice it becomes the chosen file's
     * parent, so the next prompt opens there.
     */
    private String filePromptDir = new String(".");

    public static void main(String args[])
    {

        String ruleTable = null;

        if (args.length < 1) {
	    System.out.println("usage: <path to rule table>");
            System.exit(0);
        }
        else {
           ruleTable = args[0];
        }
        ClassBldrTest c = new ClassBldrTest(ruleTable);
    }

    public ClassBldrTest(String ruleTable)
    {
	boolean dummyRT = false;
	// A null result means the table could not be read, so a new RuleTable is built from the same
	// path and the message is shown once the window is up.
	rt = RuleTable.readFile(ruleTable);
	if (rt == null) {
	    rt = new RuleTable(ruleTable);
	    dummyRT = true;
        }

        classBldr = new ClassificationBuilder(rt);

	// Closing the builder window exits the program, which also closes any FITS windows still open.
	classBldr.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {System.exit(0);}
	});
	classBldr.pack();
	classBldr.setSize(800, 800);
	classBldr.setLocation(100, 300);
	classBldr.setVisible(true);

	addMenu();

	if (dummyRT) {
	    classBldr.userMessage("Failed to read/locate: " + ruleTable +
				  " starting with an empty table.");
	}


    }

    private void addMenu()
    {
	MenuBar menuBar = new MenuBar();
	Menu m = new Menu("File");
	MenuItem mi = null;

	mi = new MenuItem("Open Fits File");
	mi.addActionListener(this);
	m.add(mi);

	mi = new MenuItem("Reclassify");
	mi.addActionListener(this);
	m.add(mi);

	mi = new MenuItem("Quit");
	mi.addActionListener(this);
	m.add(mi);

	menuBar.add(m);
	classBldr.setMenuBar(menuBar);
    }

    private void addFile()
    {
	String filePath = null;
	int result = 1;
	// The loop below ends once a file loads, or when the dialog is cancelled or returns no file.
	boolean oops = true;

	JFileChooser fc = new SwingFileChooser(filePromptDir);
	fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
	fc.setMultiSelectionEnabled(false);
	javax.swing.filechooser.FileFilter ff = null;
        fc.setDialogTitle("Select FITS file");
        fc.setDialogType(JFileChooser.OPEN_DIALOG);
        fc.setApproveButtonText("Load");

	// keep prompting until a valid FITS file has been loaded
	while(oops &&
	      (fc.showOpenDialog(classBldr) == JFileChooser.APPROVE_OPTION) &&
	      (fc.getSelectedFile() != null))
	{
	    filePath = fc.getSelectedFile().getPath();
	    filePromptDir = fc.getSelectedFile().getParent();
	    oops = true;
	    if ((filePath.endsWith(".fits")) ||
		(filePath.endsWith(".tfits"))) {
		FitsFileWindow f = new FitsFileWindow(this, filePath, rt);
		// Only a file whose status is 3 is kept and shown; any other status reports it as invalid
		// and prompts again.
		if (f.getFitsFile().getStatus() == 3) {
		    oops = false;
		    fitsFiles.addElement(f);
		    f.pack();
		    f.setSize(1060,380);
		    // Each new window is offset by 80 pixels per open file, so with two files open the
		    // second lands at (210, 210).
		    f.setLocation(50+(80 * fitsFiles.size()),
				  50+(80 * fitsFiles.size()));
		    f.setVisible(true);
		}
		else {
		    classBldr.userMessage("Invalid FITS File: " + filePath);
                }
	    }
	    else {
		classBldr.userMessage("Selected file is not a FITS File");
	    }
	}
    }

    private void reclassify()
    {
	for (Enumeration ff=fitsFiles.elements(); ff.hasMoreElements();) {
	    FitsFileWindow f = (FitsFileWindow) ff.nextElement();
	    // Null entries in the vector are skipped.
	    if (f != null) f.classify(rt);
	}
    }

    public void actionPerformed(ActionEvent e) {
        // A MenuItem's action command is its label, so the three labels set in addMenu choose the
        // branch.
        if (e.getActionCommand() == "Quit") {
	    System.exit(0);
        } else
	if (e.getActionCommand() == "Open Fits File") {
            addFile();
        } else
	if (e.getActionCommand() == "Reclassify") {
	    reclassify();
        }
    }

    static class FitsFileWindow extends JFrame implements WindowListener
    {
        private FitsFile ffile;
	private String fileAddress;
	private final ClassBldrTest owner;

	FitsFileWindow(ClassBldrTest bo, String path, RuleTable rt)
	{
	    super(path);
	    owner = bo;
	    ffile = null;
	    fileAddress = null;

	    fileAddress = path;
	    ffile = new FitsFile(fileAddress, rt, null);
	    getContentPane().add(getDisplayComponent());
	    setTitle();
	    addWindowListener(this);

	}

	public JComponent getDisplayComponent()
	{
	    FitsTableModel ttm = null;
	    boolean removeHeader = true;
	    // A header that is already in memory is kept. Otherwise the header and extensions are read
	    // only to build the display and are freed afterwards.
	    if (ffile.headerInMemory()) {
                removeHeader = false;
	    } else {
                ffile.readFitsHeaderAndExtensions(
		    FitsFileDisplay.isShowExtensions());
	    }
	    ffile.getKeyword("ORIGFILE");
	    FitsFileDisplay ttt =
		new FitsFileDisplay(fileAddress, new FitsTableModel(ffile));
            if (removeHeader) { /*free up memory*/
		ffile.freeHeaderMemory();
	    }
	    return ttt;
	}

	FitsFile getFitsFile()
	{
	    return ffile;
	}

	private void setTitle()
	{
	    setTitle(fileAddress + ": " + ffile.getClassification());
	}

	void classify (RuleTable rt)
	{
            // Classifies against the owner's shared rule table, then refreshes the title so it
            // shows the new classification.
            ffile.classify(owner.rt);
	    setTitle();
	}

	public void windowOpened(WindowEvent e) {}
	public void windowClosing(WindowEvent e)
	{
	    // Dropping the window from the vector keeps later reclassify runs from reaching it.
	    owner.fitsFiles.removeElement(this);
	}
	public void windowClosed(WindowEvent e)		    {}
	public void windowIconified(WindowEvent e)	    {}
	public void windowDeiconified(WindowEvent e)	    {}
	public void windowActivated(WindowEvent e)	    {}
	public void windowDeactivated(WindowEvent e)	    {}
    }
}
