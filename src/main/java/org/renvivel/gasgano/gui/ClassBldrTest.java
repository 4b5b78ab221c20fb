/*
 * Opens the rule builder window on a rule table read from the path given as the first argument, or
 * on an empty table bound to that path if reading fails, and gives it a File menu for opening FITS
 * files, reclassifying them and quitting. Each FITS file that loads gets its own FitsFileWindow,
 * which shows the file's header and puts its classification in the title. Open windows are kept in
 * a shared Vector so that Reclassify can run the rule table over each of them, and a window
 * removes itself from that Vector when it is being closed. The builder and the windows share one
 * RuleTable object, so rules edited in the builder apply at the next Reclassify.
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
import org.renvivel.gasgano.properties.GasProp;

public class ClassBldrTest implements ActionListener  {
	
	/**
	 * Holds the FitsFileWindow instances: addFile adds one only after a successful load,
	 * windowClosing removes it, and reclassify walks the list.
	 */
	private Vector fitsFiles = new Vector() ;	//A collection of ffiles
	private ClassificationBuilder classBldr = null ;	
	private RuleTable rt = null ;
	/**
	 * Start directory for the file chooser. It is updated to the parent of each selected file, so
	 * the next prompt opens where the last file was.
	 */
	private String filePromptDir = new String (".");
	
	public static void main(String[] args) {
		
		String ruleTablePath = null ;
		
		if(args.length < 1) {
		    System.out.println("usage: <path to rule table>") ;
		    System.exit(0) ;
		}
		else ruleTablePath = args[0] ;
		
		// Standalone, the default properties stand in for the program's.
		GasProp.setProperties(new GasProp());
		new ClassBldrTest(ruleTablePath) ;
	}

	public ClassBldrTest(String rulePath) {
		
		// When readFile returns null, a new table bound to the same path is created so that saves
		// from the builder still go to that file. The flag delays the message until the builder
		// window exists.
		boolean rtNotFound = false ;
		this.rt = RuleTable.readFile(rulePath) ;
		if(this.rt == null) {
			this.rt = new RuleTable(rulePath) ;
			rtNotFound = true ;
		}

		classBldr = new ClassificationBuilder(rt) ;		
		// Closing the builder ends the whole program, including any open FITS windows.
		classBldr.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		classBldr.pack();
		classBldr.setSize(800,800) ;
		classBldr.setLocation(100,300) ;
		classBldr.setVisible(true) ;
		
		//Add menu to builder
		addMenu() ;
		
		if(rtNotFound)
			classBldr.userMessage("Failed to read/locate: " + 
		               rulePath + " starting with an empty table.") ;
	}
	
	private void addMenu() {
		
		MenuBar mb = new MenuBar() ;
		Menu m = new Menu("File") ;
		MenuItem mi = null ;
		mi = new MenuItem("Open Fits File") ;
		mi.addActionListener(this) ;
		m.add(mi) ;
		mi = new MenuItem("Reclassify") ;
		mi.addActionListener(this) ;
		m.add(mi) ;
		mi = new MenuItem("Quit") ;
		mi.addActionListener(this) ;
		m.add(mi) ;
		mb.add(m) ;

		// This replaces the File menu that ClassificationBuilder installs in its own init, so only
		// these three items are shown.
		classBldr.setMenuBar(mb) ;		
	}
	
	private void addFile() {
		
		boolean promptAgain = true ;
		
		JFileChooser fc = new SwingFileChooser(this.filePromptDir) ;
	    fc.setFileSelectionMode(JFileChooser.FILES_ONLY) ;
	    fc.setMultiSelectionEnabled(false) ;
	    String selectedFile = null ;

	    fc.setDialogTitle("Select FITS file");
	    fc.setDialogType(JFileChooser.OPEN_DIALOG) ;
	    fc.setApproveButtonText("Load") ;
	    
	    // The dialog reopens after each rejected or invalid file. The loop ends when the user
	    // cancels, or through the break once one file has loaded.
	    while((fc.showOpenDialog(classBldr) == JFileChooser.APPROVE_OPTION) &&
	    	   (fc.getSelectedFile() != null)) {

	    	selectedFile = fc.getSelectedFile().getPath() ;
			this.filePromptDir = fc.getSelectedFile().getParent() ;
	    	promptAgain = true ;
			// Only the extension is checked here. Whether the content is valid is decided by the
			// FitsFile status below.
			if((!selectedFile.endsWith(".fits")) && (!selectedFile.endsWith(".tfits"))) {
				classBldr.userMessage("Selected file is not a FITS File") ;
				promptAgain = true ;
			}	
			else {
				FitsFileWindow ffile = new FitsFileWindow(this,selectedFile,this.rt) ;
				//Status 3 means the file was loaded successfully
				if(ffile.getFitsFile().getStatus() == 3) {
					fitsFiles.addElement(ffile) ;
					promptAgain = false ;
					ffile.pack();
					ffile.setSize(1060,380) ;
					// Windows cascade by the list size after adding. For example, the first file
					// is placed at (130,130) and the second at (210,210).
					ffile.setLocation(50 + 80 * fitsFiles.size(), 50 + 80 * fitsFiles.size()) ;
					ffile.setVisible(true) ;
				}
				else {
					classBldr.userMessage("Invalid FITS File: " + selectedFile) ; 
					promptAgain = true ;
				}
			}
			if(!promptAgain) 
				break ;
	    }
	}
	
	//Iterate throug the fits files and 
	//apply current rule table to them
	private void reclassify() {
		
		Enumeration e = fitsFiles.elements() ;
		while(e.hasMoreElements()) {
			FitsFileWindow f = (FitsFileWindow)e.nextElement() ;
			if(f != null) f.classify(rt) ;
		}
	}
	
    public void actionPerformed(ActionEvent event) {
	// The action command defaults to the item label, the same literal used in addMenu, so the
	// reference comparison matches only while those labels stay identical.
	if(event.getActionCommand() == "Quit") {
	    System.exit(0) ;
	} 
        
        else if(event.getActionCommand() == "Open Fits File") {
	    this.addFile() ;
        }
        
        else if(event.getActionCommand() == "Reclassify") {
	    this.reclassify() ;
        }
    }

	/**
	 * Being a static nested class, it gets the launcher passed in as owner to reach the shared
	 * rule table and window list.
	 */
	static class FitsFileWindow extends JFrame implements WindowListener {
			
		private FitsFile ffile ;
		private String fileAddress = null ;
		private final ClassBldrTest owner;
		
		FitsFileWindow(ClassBldrTest owner, String fAddress, RuleTable r) {
			super(fAddress) ;
			this.owner = owner ;
			addWindowListener(this) ;
			ffile = null ;
			fileAddress = fAddress ;
		 
			// The FitsFile is built with the rule table, and the title set below shows the
			// classification that results from it.
			ffile = new FitsFile(fileAddress,r,null) ;
			getContentPane().add(getDisplayComponent()) ;
			//Set the classification as part of the title
			setTitle() ;  
		}

		/**
		 * The header is read, with extensions per the display setting, only if it is not already
		 * in memory. It is freed after the display is built only when this method was the one that
		 * read it.
		 */
		public JComponent getDisplayComponent() {
			
			JComponent rc = null ;
			boolean freeMemory = true ;
			
			if(ffile.headerInMemory()) freeMemory = false ;
			else ffile.readFitsHeaderAndExtensions(FitsFileDisplay.isShowExtensions()) ;
			
			String title = null ;
			ffile.getKeyword("ORIGFILE") ;

			rc = new FitsFileDisplay(fileAddress,new FitsTableModel(ffile)) ;
						
			if(freeMemory) ffile.freeHeaderMemory() ;

			return rc ;
		}
			
		FitsFile getFitsFile() {return ffile ;}
		
		private void setTitle() {
			
			this.setTitle(fileAddress + ": " + ffile.getClassification()) ;
		}
		
		/**
		 * The argument is not used: the file is classified with the owner's table, which is the
		 * same object reclassify holds.
		 */
		void classify(RuleTable r) {
			
			ffile.classify(owner.rt) ;
			this.setTitle() ;
		}
		
  		public void windowOpened(WindowEvent e) {} 
  		/**
  		 * Only closing removes the window from the list, so a closed window is no longer
  		 * reclassified.
  		 */
  		public void windowClosing(WindowEvent e) {owner.fitsFiles.removeElement(this) ;} 
  		public void windowClosed(WindowEvent e) {} 
  		public void windowIconified(WindowEvent e) {} 
  		public void windowDeiconified(WindowEvent e) {} 
  		public void windowActivated(WindowEvent e) {} 
  		public void windowDeactivated(WindowEvent e) {} 
	}

}
