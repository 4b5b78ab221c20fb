package org.renvivel.gasgano.datamodel.gui;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;
import gnu.regexp.RESyntax;

import java.awt.Font;
import java.io.File;
import java.util.Vector;

import javax.swing.JComponent;

import org.renvivel.gasgano.datamodel.DataModelChangeNotifier;
import org.renvivel.gasgano.datamodel.DataModelEvent;
import org.renvivel.gasgano.datamodel.FileDescription;
import org.renvivel.gasgano.datamodel.Observation;
import org.renvivel.gasgano.datamodel.ReductionBlockCommon;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.filesystem.DFSFile;
import org.renvivel.gasgano.properties.PropertyDB;

/**
 * The observational tree is presented to the client by having Java objects describing each part of the tree (compare to nodes in a tree).
 * This class is the super class of all the Objects that describes a part of the tree. It has handles to all Observations Objects that
 * leads up to one of them. (The Observation class is the object presenting data used for 'groups' and Programs resides in). This class
 * also handles the datamodel events from all OBComponents. 
 *
 */
public abstract class OBComponent extends DataModelChangeNotifier {
	
	/**
	 * Three observation slots, indices 0 to 2. Any other position throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private Observation[] obs = new Observation[3];
	
	protected String storeProgram = null;
	protected String storeObservation = null;
    protected String storeTelescope = null;
    
	private Vector associatedReductionBlocks = null;
	private static FileDescription descFactory = null;
	private static RESyntax theSyntax = new RESyntax(RESyntax.RE_SYNTAX_PERL5);
	private static String baseNamePure = new String( "[^\\" + File.separator + "]*$");
	private static String baseNameWithDatum = new String( "\\d{4}-\\d{2}-\\d{2}\\" + File.separator + "[^\\" + File.separator + "]*$");
	private static REMatch theMatch = null;
	public static RE baseNameRe = null;
	
	private static boolean shortenName = true;
	
	private boolean isPipelineProduct = false;
	
	private Font labelFont = null;
	
	public OBComponent() {
		// The pattern is compiled once, by the first instance. If it fails, name shortening is
		// switched off for all components.
		if(null == baseNameRe) {
			try {
				baseNameRe = new RE(baseNamePure); 
			} catch (REException e) {
				shortenName = false;
			}
		}
	}
	
	public static void setShortName(boolean status) {
		shortenName = status;
	}
	
	public void setPipeProduct(boolean flag) {
		isPipelineProduct = flag;
	}
	
	/**
	 * adds a association to a reduction block
	 * 
	 * @param block
	 */
	public void addAssociatedReductionBlock(ReductionBlockCommon block) {
    	
    	if (associatedReductionBlocks == null) {
    		associatedReductionBlocks = new Vector();
    	}
    	
    	boolean found = false;
    	
    	// Duplicates are detected by identity (==), while removeElement matches by equals.
    	for(int i=0; i<associatedReductionBlocks.size(); i++) {
    		if (associatedReductionBlocks.elementAt(i) == block) {
    			found = true;
    			break;
    		}
    	}
    	
    	if (!found) {
    		associatedReductionBlocks.addElement(block);
    	}
    }
    
	/**
	 * removes a associated reduction block
	 *  
	 * @param block
	 */
    public void removeAssociatedReductionBlock(ReductionBlockCommon block) {
    	if (associatedReductionBlocks != null) {
    		associatedReductionBlocks.removeElement(block);
    	}
    }
    
    /**
     * returns all associated reduction blocks
     * 
     * @return
     */
    public Vector getAssociatedReductionBlocks() {
    	// Null until the first block is added. This is the live vector, so changes made by the
    	// caller affect this component.
    	return associatedReductionBlocks;
    }

    /**
     * returns the status of the dataobject
     * 
     * @return the status
     */
    public abstract int getStatus();

    /**
     * sets an observation to the collection of observations for this dataobject.
     * 
     * @param anObs
     * @param pos
     */
    public void setObservation(Observation anObs, int pos) {
        obs[pos] = anObs;
    }

    /**
     * shall return an observation.
     * 
     * @param pos
     * @return
     */
	public Observation getObservation(int pos) {
        return obs[pos];
    }
    
	public boolean isPipeProduct() {
		return isPipelineProduct;
	}
	
	public abstract DFSFile getSourceFile();
	
    /**
     * updates the dataobject
     * 
     * @return the status after update
     */
    public abstract int update();

    /**
     * shall return a component for display
     * 
     * @return
     */
	public abstract JComponent getDisplayComponent();

	/**
	 * returns a JComponent object to be used in the Tree
	 * 
	 * @return 
	 */
	public abstract JComponent getTreeCellComponent();
	
    /** 
     * this method should be overwritten to reflect an ID relevant for this files in this context. 
     * @return the filename of this file.
     */
    public abstract String getId();

	/**
	 *	The JTree requests a string representation from this node.
	 *
	 */
	public String toString() {
		String tmpString = null;
	
		if (shortenName) {
			// The part after the last separator is kept, e.g. "/data/a.fits" gives "a.fits". An id
			// with no separator gives -1 + 1 = 0, i.e. the whole id.
			tmpString = getId().substring( getId().lastIndexOf(File.separator) + 1);
		} else {
			tmpString = getId();
		}
		
		return tmpString;
		
	}

	public static void setDefaultFileDescription(FileDescription factory) {
		descFactory = factory;
	}

	public static FileDescription getDefaultFileDescription() {
		return descFactory;
	}

    /**
     * removes all affiliations this component has
     */
	public void cleanup() {
		// All three observation links are dropped before listeners get the type-0 event.
		this.setObservation(null, 2);
		this.setObservation(null, 1);
		this.setObservation(null, 0);
		fireDataModelChangeEvent(new DataModelEvent(0, this));			
	}
	
	/**
	 * remove file from data model
	 */
	public void removeFromDataModel() {
		
		DFSDataModel.getDataModel().removeObComponent(this);
		
	}
	
	/**
     * @param font the font to set
     */
    public void setLabelFont(Font font) {
        this.labelFont = font;
    }

	/**
     * @return the font
     */
    public Font getLabelFont() {
        
    	if (labelFont == null) {
    		String font = null;
    		String face = null;
    		String size = null;
    		DFSDataModel.getDataModel();
    		
    		font = PropertyDB.getInstance().getProperty("COMPONENT_FONT");
    		
    		// COMPONENT_FONT must read "face:size", e.g. "Dialog:12" gives face Dialog, size 12,
    		// plain style (0). A missing colon or a non-numeric size throws. The font is cached
    		// after the first build.
    		face = font.substring(0, font.indexOf(":",0));
    		size = font.substring(font.indexOf(":",0)+1, font.length());
    		
    		labelFont = new Font(face, 0, Integer.parseInt(size));
    	}
    	
    	return labelFont;
    }
    
    /**
     * returns null if objects includes no intermediate node name
     * 
     * @return
     */
    public String getIntermediateGrouping() {
    	String tmp = null;
    	
    	// Only keyword containers carry a grouping name. Every other component returns null.
    	if (this instanceof KeywordContainerOBComponent) {
    		tmp = ((KeywordContainerOBComponent)this).getIntermediateGrouping();
    	}
    	
    	return tmp;
    }
}
