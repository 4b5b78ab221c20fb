/*
 * Runs the classification builder on its own as a test harness. It loads the rule table named on
 * the command line, or starts an empty one when loading fails, shows it in a ClassificationBuilder
 * window and adds a File menu. Open Fits File loads a chosen FITS file into its own window, which
 * is titled with its classification and kept in a shared list. Reclassify runs the rule table
 * again over every listed window and refreshes the titles, so rule edits made in the builder can
 * be checked against real files.
 */
package org.renvivel.gasgano;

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

/** 

A Test Harness for the builder
*/

public class ClassBldrTest implements ActionListener {

/**
 * One window per opened FITS file. The title shows the path and current classification, and the
 * body shows a table built from the file's header.
 */
static class FitsFileWindow extends JFrame implements WindowListener {
    private ClassBldrTest owner;
    private FitsFile ffile;
    private String fileAddress;

    FitsFileWindow(ClassBldrTest owner, String fileAddress, RuleTable rt) {
        super(fileAddress);

        this.owner = owner;
        this.owner           = owner;
        this.fileAddress    = fileAddress;
        ffile             = new FitsFile(this.fileAddress, rt,null);

        this.getContentPane().add(this.getDisplayComponent());

        this.setTitle();
    }

    public JComponent getDisplayComponent() {
    boolean readHeader = true;

        // A header already in memory is left there. A header read only to build the display is
        // freed again afterwards, so opening a window does not keep it loaded.
        if (ffile.headerInMemory()) readHeader = false;
        else ffile.readFitsHeader();

        ffile.getKeyword("ORIGFILE");

        FitsFileDisplay display = new FitsFileDisplay(fileAddress, new FitsTableModel(ffile));

        if (readHeader) ffile.freeHeaderMemory();

        return display;
    }

    FitsFile getFitsFile() {
        return ffile;
    }

    private void setTitle() {
        setTitle(fileAddress+": "+ffile.getClassification());
    }

    void classify(RuleTable rt) {
        // Classifies with the owner's rule table, then refreshes the title so the new
        // classification shows.
        ffile.classify(owner.rt);

        setTitle();
    }

    public void windowOpened(WindowEvent ev) {}

    public void windowClosing(WindowEvent ev) {
        // remove from list
        owner.fitsFiles.removeElement(this);
    }

    public void windowClosed(WindowEvent ev) {}
    public void windowIconified(WindowEvent ev) {}
    public void windowDeiconified(WindowEvent ev) {}
    public void windowActivated(WindowEvent ev) {}
    public void windowDeactivated(WindowEvent ev){}

} // End of Inner class FitsFileWindow

    /**
     * Open FITS file windows. reclassify walks this list, and its size sets the cascade position
     * of each new window.
     */
    private Vector fitsFiles = new Vector();

    private ClassificationBuilder  classBldr;
    private RuleTable     rt;
    private String        filePromptDir = new String(".");

    public static void main(String[] args) {

    
        String file = null;

	if (args.length < 1) {
            System.out.println("usage: <path to rule table>");
            System.exit(0);
        }
        else file = args[0];

        new ClassBldrTest(file);
    }

    public ClassBldrTest(String file) {
        boolean new_table = false;
        rt = RuleTable.readFile(file);

	// A table that cannot be read is replaced by a new one for the same path. The flag defers the
	// warning until the builder window is showing.
	if (rt == null){rt = new RuleTable(file); new_table = true;}

        classBldr = new ClassificationBuilder(rt);


        // Closing the builder ends the whole program, including any open FITS windows.
        classBldr.addWindowListener( new WindowAdapter() {
            public void windowClosing(WindowEvent e) { System.exit(0); } }
        );
        classBldr.pack();
        classBldr.setSize(800,800);
        classBldr.setLocation(100, 300);
        classBldr.setVisible(true);

        // Make the menu
        addMenu();

	if (new_table == true)
           classBldr.userMessage("Failed to read/locate: " + file  + " starting with an empty table.");

    }

    private void addMenu() {

        MenuBar   mb    = new MenuBar();
        Menu      m1;
        MenuItem  mi1   = null, mi2 = null;


        m1 = new Menu("File");

        // Menu labels double as the action commands matched in actionPerformed, so any label
        // change must be made there too.
        mi1 = new MenuItem("Open Fits File");  mi1.addActionListener(this); m1.add(mi1);
        mi2 = new MenuItem("Reclassify");      mi2.addActionListener(this); m1.add(mi2);
        mi2 = new MenuItem("Quit");            mi2.addActionListener(this); m1.add(mi2);
        mb.add(m1);

        classBldr.setMenuBar(mb);
    }

    private void addFile() {
    
        String file;
        JFileChooser fc;

        // To Do add method to accept product as well as archive filenames!

        fc = new JFileChooser(filePromptDir);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setDialogTitle("Select FITS file");
        fc.setDialogType(JFileChooser.OPEN_DIALOG);
        fc.setApproveButtonText("Load");

        // Keeps offering the dialog until a file loads or the user cancels. A rejected file shows
        // a message and the dialog opens again.
        while ((fc.showOpenDialog(classBldr) == JFileChooser.APPROVE_OPTION)
            && (fc.getSelectedFile() != null)) { // accept or cancel?

            file = fc.getSelectedFile().getPath();
            filePromptDir = fc.getSelectedFile().getParent();

            boolean retry = true;

            // Can CPL files have extensions other than .fits or .tfits?
            if (!(file.endsWith(".fits") || file.endsWith(".tfits"))) {
                classBldr.userMessage("Selected file is not a FITS File");
                // accept a failure and try again
                retry = true;
            }else{
                FitsFileWindow window = new FitsFileWindow(this,file, rt);

                // Only a status of 3 counts as a successful load; any other status rejects the
                // file.
                if (window.getFitsFile().getStatus() == 3 ) {
                    fitsFiles.addElement(window);

                    window.pack();
                    window.setSize(1060, 380);
                    // Cascades windows by list size: the first opens at 130,130 and the second at
                    // 210,210.
                    window.setLocation(50+80*fitsFiles.size(),50+80*fitsFiles.size());
                    window.setVisible(true);

                    retry = false;
                } else {
                    classBldr.userMessage("Invalid FITS File: " + file);
                    // accept a failure and try again
                    retry = true;
                }
            }

            if (!retry) {
                break;
            }
            else {
                continue;
            }
        }

    }

    /**
     * Reclassifies every open window against the current rule table, picking up edits made in the
     * builder.
     */
    private void reclassify() {

        Enumeration enumeration = fitsFiles.elements();

        while (enumeration.hasMoreElements()) {
            FitsFileWindow window = (FitsFileWindow)enumeration.nextElement();
            if (window != null)
                window.classify(rt);
        }
    }

    public void actionPerformed(ActionEvent ev) {
        if (ev.getActionCommand() == "Quit") {
            System.exit(0);
        }
        else if (ev.getActionCommand() == "Open Fits File") {
            addFile();
        }
        else if (ev.getActionCommand() == "Reclassify") {
            reclassify();
        }
    }
}
