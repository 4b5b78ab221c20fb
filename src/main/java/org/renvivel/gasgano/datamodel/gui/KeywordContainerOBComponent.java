package org.renvivel.gasgano.datamodel.gui;

import java.io.File;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.renvivel.gasgano.datamodel.DataModelEvent;
import org.renvivel.gasgano.datamodel.InterContainer;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.filesystem.DFSFile;
import org.renvivel.gasgano.datamodel.filesystem.FitsFile;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.RuleTable;
import org.renvivel.gasgano.properties.GasProp;

/**
 *  This is a class describing all FITS files. If z red file is not really an
 *  Observing Block Component, i still wants keyword info and file description
 *  if presenting this Object to an user e.g. w TreeTables, and this is why
 *  This KeywordContainerOBComponent extends OBComponent.
 *
 *  It has all the knowledge to associate this file with its corresponding
 *  Program, Observation and if A FITS-file. Also knowledge of the
 *  classification of the file is stored in this class
 */
public abstract class KeywordContainerOBComponent extends OBComponent {
	
    protected FitsFile  myFile       = null;
    private String[]    columnDisplayData;

    protected String    arcFile;
    
    
    /**
     * The first three query slots always hold the id keys OBS.PROG.ID, OBS.ID and ARCFILE. User
     * keywords start at index 3.
     */
    private static final int numberIdKeys = 3;
    private static final String fakeSignature = "ffffffffffffffffffffffffffffffff";
    
    /**
     * One array is shared by every instance. Each init overwrites its values, so after init the
     * array describes the file read last.
     */
    protected static Keyword []defaultKeywordQuery  = null;
    	
    public static long initTime=0L;

    public static int initNumber=0;

    
    /**
     *	Construktor
     * 
     * @param filePath		Filename of file, should include path 	
     */
    public KeywordContainerOBComponent( String filePath) {
       
		init(filePath);
    }
    
    /**
     * initializes keywords
     * 
     * @param filePath  
     */
    public void init(String filePath) {
    	
    	// Rule table used to classify the file
    	RuleTable rulemodel = DFSDataModel.getDataModel().getRuleTable();

    	// New query
    	if (defaultKeywordQuery == null) {
    		// This lazy default holds only the three id keys and no user keywords.
    		setDefaultKeywordQuery(null);
    	}
		
    	// new file
    	for (int i=0; i<defaultKeywordQuery.length; i++) {
    		// Values left over from the previously read file are cleared, so a key missing from
    		// this file cannot keep another file's value.
    		defaultKeywordQuery[i].setValue(null);
    	}
    	
	    myFile = new FitsFile(filePath, rulemodel, defaultKeywordQuery);
	    
	    setPipeProduct(myFile.isPipelineProduct());
	    
	    // sets filedescription (tooltip) of file
	    setDescription();
	    
	    if (!isPipeProduct()) {
	    	File aux = new File(filePath); 
		    // The archive path is the file's directory plus the ARCFILE value, e.g. "/data" + "/"
		    // + "X.fits". A null value becomes the text "null".
		    arcFile = new String(aux.getParent() + File.separator + defaultKeywordQuery[2].getValue());
	    }
    }
    
    /**
     *	getClassification, A classification is set by the classify() -method 
     * 
     * @return a String comtaining a classification
     */
    public String getClassification() {
        return myFile.getClassification(); 
    }

    /**
     *	getInstrument
     * 
     * @return a string containing the instrument
     */
    public String getInstrument()  {
                
    	if (myFile.getInstrument() != null) {
    		return myFile.getInstrument();
    	}
    	
    	return null;
    }

    /**
     * returns true if the file belongs to an instrument using intermediate nodes
     * 
     * @return
     */
    public boolean hasIntermediate() {
    	String instrument = getInstrument();
    	
    	// Grouping needs both things: the instrument must have grouping enabled, and the file must
    	// carry an intermediate grouping name.
    	if (!GasProp.getProperties().hasInstrumentGrouping(instrument)) {
    		return false;
    	} else if (getIntermediateGrouping() != null) {
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     *	classify
     * 
     * 	Assigns a classification to the file
     */
    public void classify() {
        myFile.classify(DFSDataModel.getDataModel().getRuleTable());
        
        if (OBComponent.getDefaultFileDescription() != null) {
        	OBComponent.getDefaultFileDescription().classificationChanged(this);
        }
    }
    
    /**
     * Only user keywords (index 3 on) are blanked, and to "" rather than null. The id keys keep
     * their values. The array must already exist.
     */
    public static void setDefaultKeywordQueryToNull () {
    	for (int i=numberIdKeys; i< defaultKeywordQuery.length; i++) {
    		defaultKeywordQuery[i].setValue("");
    	}
    }

    /**
     * This replaces the whole array. With two extras its length is 3 + 2 = 5, with extras at
     * indices 3 and 4.
     */
    public static void setDefaultKeywordQuery(Keyword[] extraUserKeywords) {
    	int extras = 0;
    	
    	if (extraUserKeywords != null) {
    		extras = extraUserKeywords.length;
    	}
    	
    	defaultKeywordQuery = new Keyword[numberIdKeys+extras];

        defaultKeywordQuery[0] = new Keyword("OBS.PROG.ID", null);
        defaultKeywordQuery[1] = new Keyword("OBS.ID", null);
        defaultKeywordQuery[2] = new Keyword("ARCFILE", null);
        
        if (extraUserKeywords != null) {
        	System.arraycopy(extraUserKeywords, 0, defaultKeywordQuery, numberIdKeys, extraUserKeywords.length);
        }
    }

    /**
     * This appends to the current array without checking for duplicates. If no array exists yet,
     * it acts like setDefaultKeywordQuery. Null extras on an existing array change nothing.
     */
    public static void addToDefaultKeywordQuery(Keyword[] extraUserKeywords) {
    	if (defaultKeywordQuery == null) {
    		// if it's not set already
    		setDefaultKeywordQuery(extraUserKeywords);
    	} else if (extraUserKeywords != null) {
    		Keyword[] temp = defaultKeywordQuery;
    		
    		defaultKeywordQuery = new Keyword[temp.length + extraUserKeywords.length];
    		
    		System.arraycopy(temp, 0, defaultKeywordQuery, 0, temp.length);
            System.arraycopy(extraUserKeywords, 0, defaultKeywordQuery, temp.length, extraUserKeywords.length);
        }
    }
    
    
    public static Keyword[] getDefaultKeywordQuery() {
    	return defaultKeywordQuery;
    }

    // Column data utitities
    public String[] getDisplayData() {
        return columnDisplayData;
    }
    public void setDisplayData(String[] serialData) {
        this.columnDisplayData = serialData;
    }
    
    public void resetDescription() {
    	setDefaultKeywordQueryToNull();
    	
    	myFile.updateKeywords(defaultKeywordQuery);
    	
    	setDescription();
    }
    
	public void setDescription() {
		if (OBComponent.getDefaultFileDescription() != null) {
        	OBComponent.getDefaultFileDescription().setDescription(this);
        }
	}
    
	public String getArcfile() {
		if (isPipeProduct()) {
			// Pipeline products never get an archive path. They report "" rather than null.
			return new String("");
		}
		
		return arcFile;
	}
	
	/**
	 * Program and observation ids are captured before init, because init rewrites slots 0 and 1 of
	 * the shared query with the file's current values.
	 */
	public int update() {
		if (myFile.dataRefreshRequired()) { 
			boolean partOfDataModel = false;
			String itsProgramId = null;
			String itsObservationId = null;
			
			// Records whether the status was 3 before the re-read, so that a change away from 3
			// can remove the file.
			if (getStatus() == 3) {
				partOfDataModel = true;
			}
						
            if (hasIntermediate() ) {
            	// With intermediate grouping, slot 0 holds an InterContainer. The real
            	// observation, and through it the program, sits one level above.
            	InterContainer itsGroup = (InterContainer) getObservation(0);
            	itsObservationId = itsGroup.getObservation().getId();
            	itsProgramId = itsGroup.getObservation().getProgram().getId();
            } else {
            	itsProgramId = getObservation(0).getProgram().getId();
            	itsObservationId = getObservation(0).getId();
            }
                       
            myFile.getTelescope();
            
			// Re-reading the file refreshes the shared keyword values compared below.
			init(myFile.getPathString());
			
			if (getStatus() == 3) {
				// The file is moved only when the program id or the observation id changed. An
				// unchanged file stays where it is and fires no event.
				if (!(itsProgramId.equals((defaultKeywordQuery[0]).getValue()) && itsObservationId.equals((defaultKeywordQuery[1]).getValue()))) {
					if (partOfDataModel) {
						removeFromDataModel();
					}
					addToDataModel((defaultKeywordQuery[0]).getValue(), (defaultKeywordQuery[1]).getValue(), myFile.getTelescope());
					
	                DFSDataModel.getDataModel().fireDataModelChangeEvent( new DataModelEvent(1) ) ;
				}
			} else {
				// The status is no longer 3 but was 3 before, so the file leaves the data model.
				if (partOfDataModel) {
					removeFromDataModel();
				}
			}
		}
			
		return getStatus();
	}

	public abstract void addToDataModel(String programId, String observationId, String telescope);

	public String getId() {
		return myFile.getAddress();
	}

	public DFSFile getSourceFile() {
		
		return myFile;
	}
	
    public int getStatus() {
        return myFile.getStatus();
    }

    /**
     * Get the FitsFileDisplay with all the keywords from the file and extensions if they shall be displayed.
     * If the header info is not in memory, the header is parsed from the file
     * and freed again after the display has been built.
     */
    public JComponent getDisplayComponent() {
            FitsFileDisplay comp = null;
            // Tracks whether this call loaded the header. Only a header loaded here is freed
            // afterwards, and one already in memory stays.
            boolean tmpHeaderDataRead = true;
            
            // the header keyword-data is loaded to memory if necessary
            if (myFile.headerInMemory()) {
               tmpHeaderDataRead = false;
            } else if (myFile.readFitsHeaderAndExtensions(FitsFileDisplay.isShowExtensions()) == 1) {
               // if that fails for a file it could mean that the file was removed/moved (no valid filename in that case).
               // then update the datamodel/tree and avoid loading the file.
               if (! DFSDataModel.getDataModel().isUpdating()) {
                 // A read result of 1 is treated as a vanished file. The model update runs on its
                 // own thread so this caller is not blocked. It is skipped while an update is
                 // already running.
                 Thread tmpUpdateThread = new Thread(new Runnable() {
                                                     public void run() {
                                                        DFSDataModel.getDataModel().update();
                                                     }
                                                  } );
                 tmpUpdateThread.start();
               }
               return new JLabel("The file has been slyly removed from the filesystem",SwingConstants.CENTER);
            }

            Keyword masterkey = null;

            // the original file name is shown next to the id
            masterkey = myFile.getKeyword("ORIGFILE");

            String tmpKeyWordName = null;
            if (masterkey == null) {
            	// Without ORIGFILE, the tree name (possibly shortened) is shown instead of the
            	// full id.
            	tmpKeyWordName = toString() + "    <unknown orig name>\t   " + myFile.getClassification();
            } else {
            	tmpKeyWordName = getId() + 
                     "                " + 
                     masterkey.getValue() + 
                     "\t  " +
                     myFile.getClassification();
            }
            
            comp = new FitsFileDisplay(tmpKeyWordName, new FitsTableModel(myFile) );

            // the header keyword-data is removed from memory if it was loaded here
            if (tmpHeaderDataRead) {
               myFile.freeHeaderMemory();
            }
            
            return comp;
         }
    
    public String getIntermediateGrouping() {
    	return myFile.getIntermediateGrouping();
    }
    
    public boolean isCalibFrame () {
    	return myFile.isCalibFrame();
    }
    
    public String getSignature () {
    	return myFile.getSignature();
    }
    
    public boolean containsRbInfo () {
    	return myFile.containsRbInfo();
    }
    
    public String getAssociatedRecipeName() {
    	String tmpRecipeName = "";
    	
    	Keyword recName = myFile.getKeyword("PRO.REC1.ID");
    	
    	if (recName != null) {
    		tmpRecipeName = recName.getValue();
    		// A recipe key without a value gives "" as well, so callers never get null.
    		if (tmpRecipeName == null) {
    			tmpRecipeName = "";
    		}
    	}
    	
    	return tmpRecipeName;
    }
    
    /**
     * Returns two parallel vectors: names at index 0 and signatures at index 1, always of equal
     * length. A missing DATAMD5 gets fakeSignature. The outer counter "cal" actually steps the REC
     * number. Keys run PRO.REC1.CAL1.NAME, PRO.REC1.CAL2.NAME, ... up to the first gap, then
     * PRO.REC2.CAL1.NAME. A REC without CAL1 ends the search, and entries after a gap are never
     * read.
     */
    public Vector getAssociatedMasterInfo() {
    	String recKey = "PRO.REC";
        String calKey = recKey+ "1.CAL";
        String nameKey = calKey + "1.NAME";
        String datamd5Key = calKey + "1.DATAMD5";
        Vector tmpFiles = new Vector();
        
        Vector tmpNames = new Vector();
        Vector tmpSigns = new Vector();
        
        int name     = 1;
        int cal      = 1;
        Keyword key = null;

        tmpFiles.addElement(tmpNames);
        tmpFiles.addElement(tmpSigns);
        
        // get key addres to PRO.REC<rec number>.CAL<calib number>.NAME
        while ((key = myFile.getKeyword(nameKey)) != null) {
            // iterate over the calib numbers of this rec number
            while ((key = myFile.getKeyword(nameKey)) != null) {
                tmpNames.addElement(key.getValue());

                key = myFile.getKeyword(datamd5Key);
                
                if (key != null) {
                	tmpSigns.addElement(key.getValue());
                } else {
                	tmpSigns.addElement(KeywordContainerOBComponent.fakeSignature);
                }
                
                name++;
                nameKey = calKey + name + ".NAME";
                datamd5Key = calKey + name + ".DATAMD5";
            }
            cal++;
            calKey = recKey + cal + ".CAL";
            name = 1;
            nameKey = calKey + name + ".NAME";
            datamd5Key = calKey + name + ".DATAMD5";
        }

        return tmpFiles;
    }
    
    
    /**
     * finds all names of raw files associated with this file.
     * @return a List with Strings containing the names of all associated raw-files
     */
    public Vector getAssociatedRawFrames() {
        // Same walk as getAssociatedMasterInfo: "raw" counts RECs and "name" counts RAW entries.
        // PRO.REC1.RAW1.NAME, RAW2, ... stop at the first gap. A REC without RAW1.NAME ends the
        // search.
        String recKey = "PRO.REC";
        String rawKey = recKey + "1.RAW";
        String nameKey = rawKey + "1.NAME";
            Vector tmpFiles = new Vector();
        int name    = 1;
        int raw     = 1;
            Keyword key = null;
    
        // get key addres to PRO.REC<rec number>.RAW<raw number>.NAME
        while ((key = myFile.getKeyword(nameKey)) != null) {
            // iterate over the raw numbers of this rec number
            while ((key = myFile.getKeyword(nameKey)) != null) {
                tmpFiles.addElement(key.getValue());
                name++;
                nameKey = rawKey + name + ".NAME";
            }
            raw++;
            rawKey = recKey + raw + ".RAW";
            name = 1;
            nameKey = rawKey + name + ".NAME";
        }
        return tmpFiles;
    }
    
    /**
     * Frees memory used for FITS keywords.
     */
    public void freeHeaderMemory()
    {
       myFile.freeHeaderMemory();
    }
    
    /**
     * Compares the MJD-OBS values of both files; a file without a value never precedes.
     */
    public boolean precedes(KeywordContainerOBComponent other) {
    	boolean retValue = false;
    	
    	FitsFile otherComp = (FitsFile) other.getSourceFile();
    	
    	String self = myFile.getMjdObs();
    	String otherTime = otherComp.getMjdObs();
    					
		// MJD-OBS values are compared as strings, not numbers, and equal values count as
		// preceding. If both are empty, the result is false.
		if(self.equals("")) {
			retValue =  false;
		} else if(otherTime.equals("")) {
			retValue =  true;
		} else if (self.compareTo(otherTime) <= 0) {
			retValue =  true;
		} else {
			retValue =  false;
		}
    	
    	return retValue;
    }
}
