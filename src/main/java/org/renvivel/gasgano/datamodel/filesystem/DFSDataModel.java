package org.renvivel.gasgano.datamodel.filesystem;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.renvivel.dfs.services.ServiceException;
import org.renvivel.dfs.services.data.AssociationHandler;
import org.renvivel.dfs.services.data.AssociationNode;
import org.renvivel.dfs.services.data.FileAssociationNode;
import org.renvivel.gasgano.datamodel.DataModelChangeNotifier;
import org.renvivel.gasgano.datamodel.DataModelEvent;
import org.renvivel.gasgano.datamodel.FileDescription;
import org.renvivel.gasgano.datamodel.FrameInfo;
import org.renvivel.gasgano.datamodel.InterContainer;
import org.renvivel.gasgano.datamodel.OBComponentFilter;
import org.renvivel.gasgano.datamodel.Observation;
import org.renvivel.gasgano.datamodel.ObservationDescription;
import org.renvivel.gasgano.datamodel.Program;
import org.renvivel.gasgano.datamodel.ProgramDescription;
import org.renvivel.gasgano.datamodel.ReductionBlockCommon;
import org.renvivel.gasgano.datamodel.gui.DFSTextFileOBComponent;
import org.renvivel.gasgano.datamodel.gui.FitsFileOBComponent;
import org.renvivel.gasgano.datamodel.gui.KeywordContainerOBComponent;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.datamodel.gui.ReductionBlockOBComponent;
import org.renvivel.gasgano.datamodel.gui.TFitsFileOBComponent;
import org.renvivel.gasgano.datamodel.gui.VirtualReductionBlockOBComponent;
import org.renvivel.gasgano.keyword.RuleTable;
import org.renvivel.gasgano.properties.GasProp;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.SortedHashtable;

/**
 * Does the real grunt work
 * - reads headers to classify files into observations and programs when
 * filenames added to it. Provides the file selection model one implementation. DataModel implements the AssociationHandler interface.
 */
public class DFSDataModel extends DataModelChangeNotifier
implements AssociationHandler {
	
	/**
	 * The vector of objects that select files.
	 */
	private Vector fileSelectionModels;
	
	
	/**
	 * The FileSelection model that the DataModel will use to retrieve files
	 * from the DataFlowServices that are associated with a Service Manager.
	 */
	private ServiceFileSet serviceFileModel;
	
	/**
	 * The filters that are applied on the model
	 */
	private OBComponentFilter fileFilter;
	
	/**
	 * Indicate if the component arcName hashtable index should be used ot not
	 */
	private static final boolean useArcNameIndex = true;

	/**
	 * The main set of programs.
	 */
	private SortedHashtable programs;

	/**
	 * The set of directories, each containing its own set of programs.
	 */
	private SortedHashtable directories;

	/**
	 * The set of telescopes, each containing its own set of programs.
	 */
	private SortedHashtable telescopes;

	/**
	 * Fixed field information for building programs from files. Set with
	 * setDefaultProgramDescription().
	 */
	private ProgramDescription progDescFactory;

	/**
	 * Name used where a file has no "progid", used in associations.
	 */
	public static final String UNKNOWN_PROGRAM_ID = "Unknown Program";
	
	/**
	 * Name used where a file has no "obsid", used in associations.
	 */
	public static final String UNKNOWN_OBSERVATION_ID = "Unknown Observation";

	/**
	 * Name used where a file has no "teleid", used in associations.
	 */
	public static final String UNKNOWN_TELESCOPE_ID = "Unknown Telescope";

        private int totalFilesInSet = 0;
        private int numberOfFilesUpdated = 0;
        
        
	/**
	 * Hashtables for indexes :
	 *              0. File names -> ObComponents
	 *              1. "Base" names -> Vectors of ObComponents
	 *              2. FITS file Arcnames -> ObComponents
	 *              3. Filesystem base names -> ObComponents
	 *              4. Fits header signature (MD5) -> Obcomponent
	 *              5. Virtual Reduction Blocks indexed by 
	 *                 DFSFile.extractBaseName().
	 */
	private Hashtable[] indexes;
	private static final int NUMBER_OF_INDEXES = 6;
	
	private static final int NAME_INDEX = 0;
	private static final int BASE_NAME_INDEX = 1;
	private static final int ARC_NAME_INDEX = 2;
	private static final int FS_BASE_NAME_INDEX = 3;
        private static final int MD5_INDEX = 4;
	private static final int VRB_INDEX = 5;

	
	// this object is used for reclassification
	private RuleTable ruleTable;
	
	/**
	 * The DataModel class is a singleton
	 */
	private static DFSDataModel theDataModel;
	

    /**
     * Updates with a number of removals lower than eventTolerance
     * will notify the tree. Those greater will update the indexes and the trees
     * in one swoop.
     */
    private final int eventTolerance = 30;

	/**
	 * Used to alert the FrameTab that the model is updating
	 */
    private boolean dataModelUpdating = false;
	
	
	/**
	 * Create the data model. Private because the class is a singleton,
	 * use getDataModel().
	 */
	private DFSDataModel() {
		fileSelectionModels = new Vector();
		
		serviceFileModel = new ServiceFileSet();
		
		fileSelectionModels.add(serviceFileModel);

		programs = new SortedHashtable();
		directories = new SortedHashtable();
		telescopes = new SortedHashtable();
		indexes = new Hashtable[NUMBER_OF_INDEXES];
		
		// Every index must exist before the first lookup, so NUMBER_OF_INDEXES must stay above the
		// largest index constant.
		for (int i=0; i<NUMBER_OF_INDEXES; i++) {
			indexes[i] = new Hashtable();	
		}
	}
	
	
	
	public void displayHashtableSizes()
	{
	    System.out.println( "" );
	    System.out.println( " Hashtables for names : " + indexes[NAME_INDEX].size() + " " +
		indexes[BASE_NAME_INDEX].size() + " " +
		indexes[ARC_NAME_INDEX].size() + " " +
		indexes[FS_BASE_NAME_INDEX].size() );
	    System.out.println( " Telescopes: " + telescopes.size() + " Directories " +
		directories.size() + " programs " + programs.size() );
	    System.out.println( "" );
	}
	
	/**
	 * Set the description of the Program.
	 * @param p the ProgramDescription to set the Program fields
	 * to.
	 */
	public void setDefaultProgramDescription(ProgramDescription p) {
		progDescFactory = p;
	}
	
	
	
	/**
	 * Get the default ProgramDescription.
	 * @return the default ProgramDescription.
	 */
	public ProgramDescription getDefaultProgramDescription() {
		return progDescFactory;
	}
	
	
	
	/**
	 * Set the description of the Observation.
	 * @param p the ObservationDescription to set the observation 
	 * fields to.
	 */
	public void setDefaultObservationDescription(ObservationDescription p) {
		Program.setDefaultObservationDescription(p);
	}
	
	
	
	/**
	 * Get the default ObservationDescription.
	 * @return the default ObservationDescription.
	 */
	public ObservationDescription getDefaultObservationDescription() {
		return Program.getDefaultObservationDescription();
	}
	
	
	
	/**
	 * Set the default description of the Fits File.
	 * @param fd the FileDescription to set the file
	 * fields to.
	 */
	public void setDefaultFileDescription(FileDescription fd) {
		OBComponent.setDefaultFileDescription(fd);
	}
	
	
	
	/**
	 * Get the default FileDescription.
	 * @return the default FileDescription.
	 */
	public FileDescription getDefaultFileDescription() {
		return OBComponent.getDefaultFileDescription();
	}
	
	
	/**
	 * Get a reference to the model. Uses Singleton pattern.
	 * return Instance of the singleton
	 */
	public synchronized static DFSDataModel getDataModel() {
		// The check and the creation run under the class lock, so concurrent first calls still
		// share one instance.
		if (theDataModel == null) {
			theDataModel = new DFSDataModel();
		}
		return theDataModel;
	}
	
	/**
	 * Add a model to provide a set of Strings of Filenames
	 * @param m The model providing the files
	 */
	public void addFileSelectionModel(FileSelectionModel m) {
		fileSelectionModels.add(m);
	}
	
	
	/**
	 * Remove a model from the list that provides the Strings of 
	 * filenames.
	 * @param m the model to remove.
	 */
	public void removeFileSelectionModel(FileSelectionModel m) {
		fileSelectionModels.remove(m);
	}
	
	
	
	
	/**
	 * Gets an object from the index given its base file name.
	 * @param name  The name of an object held in the model.
	 * @return The reference to the object ObComponent or null if not found
	 */
	public OBComponent getObComponentByFilesystemBaseName(String name) {
		OBComponent rc = null;
		if (name != null) {
			rc = (OBComponent) indexes[FS_BASE_NAME_INDEX].get(name);
		}
		
		return rc;
	}
	
	
	
	/**
	 * Gets an object or a vector of files that have the same "absolute filename base".
	 * Only the file specified,
	 * in DFSFile.extractBaseName(), will be found, associations are not
	 * checked.
	 * @param name  The name of an object held in the model.
	 * @return The reference to the vector of OBComponents or null if not found
	 */
	public Vector getObComponentByBaseName(String name) {
		Vector rc = null;
		
		rc = (Vector) indexes[BASE_NAME_INDEX].get(name);

		return rc;
	}

	
	
	/**
	 * Gets an object from the index given the "relative filename base". Only the file specified,
	 * in DFSFile.extractBaseName(), will be found, associations are not
	 * checked.
	 * @param name  The name of an object held in the model.
	 * @return The vector of matching OBComponents, empty if none found
	 */
	public Vector getObComponentByBaseName(String name, String dirName) {
		Vector baseMatch = getObComponentByBaseName(name);
		Vector rc = new Vector();
	
		if (baseMatch != null) {
			// The directory is compared in canonical form with the parent of each component's
			// path. If it cannot be made canonical, the result is empty; unlike the one-argument
			// form, this method never returns null.
			dirName = DFSFile.getCanonicalPath(dirName);
			if (dirName == null) {
				return rc;
			}
				
			Enumeration e = baseMatch.elements();
		
			while(e.hasMoreElements()) {
				OBComponent obc = (OBComponent) e.nextElement();
				
				String directory = obc.getSourceFile().getPath().getParent();
				if (directory.equals(dirName)) {
					rc.addElement(obc);
				} 
			}
		}
		
		return rc;
	}
	
	
	/**
	 * Gets an object from the index given its "full path" plus name.
	 * @param name  The name of an object held in the model.
	 * @return The reference to the object ObComponent or null if not found
	 */
	public OBComponent getObComponentByName(String name) {
		OBComponent rc = null;

		// The name is made canonical before the lookup; getObComponentByFakeName below uses the
		// string exactly as given.
		name = DFSFile.getCanonicalPath(name);
		if (name != null) {
			rc = (OBComponent) indexes[NAME_INDEX].get(name);
		}

		return rc;
	}


	
	/**
	 * Gets an object from the index given the "full path" plus name of the
	 * "fake file" that is actually stored in the OBComponent
	 * that is local to the client.
	 * @param name  The name of an object held in the model.
	 * @return The reference to the object ObComponent or null if not found
	 */
	public OBComponent getObComponentByFakeName(String name) {
		OBComponent rc = null;
		
		if (name != null) {   // must be non-null for a valid lookup in index
			rc = (OBComponent) indexes[NAME_INDEX].get(name);
		}
		
		return rc;
	}
	
	

        /**
         * Gets an object from the index given the signature (MD5) used for
         * DICB enabled keyword containers.
         */
        public OBComponent getObComponentBySignature( String sig) {
            OBComponent rc = null;

            if (sig != null) {
		rc = (OBComponent) indexes[MD5_INDEX].get(sig);
            }

            return rc;
        }



	/**
	 * Gets an object from the index given the file name that was 
	 * archived in the ARCFILE keyword in that object.
	 * @param name  The name of an object held in the model.
	 * @return The reference to the object ObComponent or null if not found
	 */
	public OBComponent getObComponentByArcname(String name) {
		OBComponent rc = null;

		// The unconverted name is kept because name is replaced by its canonical form. If the
		// archive-name index has no entry, the lookup falls back to the file-name index with the
		// original string.
		String backName = new String(name);
		name = DFSFile.getCanonicalPath(name);
		
		if (name != null) {
			rc = (OBComponent) indexes[ARC_NAME_INDEX].get(name);
            // If returns NULL, it might be because variable itself contained a name instead of a path.
            if (rc==null) return getObComponentByName(backName);
		}
			
		return rc;
	}
	
	
	/**
	 * Add an OBComponent to the appropriate places in the indexes.
	 * @param obc the OBComponent to index.
	 */
	private void addObComponentToIndexes(OBComponent obc) {
		
            indexes[NAME_INDEX].put(obc.getId(), obc);

		if (obc instanceof FitsFileOBComponent && !obc.isPipeProduct()) {
			FitsFileOBComponent ffoc = (FitsFileOBComponent) obc;
			// Components for which isPipeProduct is true stay out of the archive-name index.
			// Removal below uses the same test, so both sides must stay in step.
			indexes[ARC_NAME_INDEX].put(ffoc.getArcfile(), obc);
		}
		
		
		// Keyed by file name only, so a later component with the same file name in another
		// directory replaces the earlier entry.
		indexes[FS_BASE_NAME_INDEX].put(
			DFSFile.getFileName(obc.getId()), obc);
		
		// Components sharing a base name are kept together in one vector rather than replacing
		// each other.
		String baseName = DFSFile.extractBaseName(obc.getId());
		Vector v = getObComponentByBaseName(baseName);
		if (v == null) {
			v = new Vector();
			indexes[BASE_NAME_INDEX].put(baseName, v);
		}
		v.addElement(obc);
		
                // Check for DICB enabled container ( i.e. has MD5 signature )
                if ( obc instanceof KeywordContainerOBComponent )
                {
                    String signature = ((KeywordContainerOBComponent)obc).getSignature();

                    // Containers with an empty signature are left out of the MD5 index.
                    if ( !signature.equals("") ) {
                        indexes[MD5_INDEX].put( signature, obc );
                    }
                }

	}
	
	
	/**
	 * Remove an OBComponent from the appropriate places in the indexes.
	 * @param obc the OBComponent to index.
	 */
	private void removeObComponentFromIndexes(OBComponent obc) {


		indexes[NAME_INDEX].remove(obc.getId());
		if (obc instanceof FitsFileOBComponent && !obc.isPipeProduct()) {
			FitsFileOBComponent ffoc = (FitsFileOBComponent) obc;
			indexes[ARC_NAME_INDEX].remove(ffoc.getArcfile());
		}
		
		// note that the map is keyed by filename and not baseName
		indexes[FS_BASE_NAME_INDEX].remove(DFSFile.getFileName(obc.getId())); 
		
		String baseName = DFSFile.extractBaseName(obc.getId());
		Vector v = getObComponentByBaseName(baseName);
		if (v != null) {
			v.removeElement(obc);

			// An emptied vector is dropped so that getObComponentByBaseName returns null rather
			// than an empty vector.
			if (v.isEmpty()) {
				indexes[BASE_NAME_INDEX].remove(baseName);
			}

		}

		if ( obc instanceof KeywordContainerOBComponent )
		{
			String signature = ((KeywordContainerOBComponent)obc).getSignature();
			if ( !signature.equals("") && indexes[MD5_INDEX].get(signature) == obc ) {
				indexes[MD5_INDEX].remove(signature);
			}
		}

		
		
	}
	
	
	/**
	 * Return the main set of programs of the DFSDataModel
	 * @return the main set of programs of the DFSDataModel
	 */
	public SortedHashtable getProgramSet() {
		return programs;
	}


	/**
	 * Return the set of telescopes of the DFSDataModel
	 */
	public SortedHashtable getTelescopesSet() {
		return telescopes;
	}


	/**
	 * Get the program set of a directory.
	 */
	public SortedHashtable getDirectory(String dir) {
		return (SortedHashtable) directories.get(dir);
	}


	/**
	 * Get the program set of the directory at the specified location.
	 */
	public SortedHashtable getDirectoryAt(int i) {
		return (SortedHashtable) directories.elementAt(i);
	}


	/**
	 * Return the index of a directory in the set.
	 */
	public int getDirectoryIndex(Object dir) {
		return directories.indexOf(dir);
	}


	/**
	 * Return the number of directories in the set.
	 */
	public int getDirectoryCount() {
		return directories.size();
	}


	/**
	 * Return the program sets of all directories.
	 */
	public Enumeration getDirectories() {
		return directories.elements();
	}


	/**
	 * Get the program set of a telescope.
	 */
	public SortedHashtable getTelescope(String tel) {
		return (SortedHashtable) telescopes.get(tel);
	}
	
	
	/**
	 * Get a SortedHashtable of all Observations in a Program
	 * @param programId The program to query
	 */
	public SortedHashtable getObservationSet(String programId) {
		return getObservationSet(programs, programId);
	}


	/**
	 * Get a SortedHashtable of all Observations in a Program of a
	 * particular program set.
	 */
	private SortedHashtable getObservationSet(SortedHashtable progSet, String programId) {
		SortedHashtable rc = null;
		
		Program p = (Program) progSet.get(programId);
		if (p != null) {
			rc = p.getObservationSet();
		}
		
		return rc;
	}
	
	
	/**
	 * Get the hashtable containing the index by name
	 */
	public Hashtable getFilesByName() {
		return indexes[NAME_INDEX];

	}
	
	
	/**
	 * Get the total files in the set.
     * @return the total number of files in the set.
	 */
	public int getTotalFilesInSet() {
            return totalFilesInSet;	
	}
	
	/**
	 * Get the number of files processed when updating 
     * @return the number of files processed (added).
	 */
	public int getNumberOfFilesUpdated() {
            return numberOfFilesUpdated;	
	}
	
	
	/**
	 * Get the full list of filenames as a Vector of Vectors.
	 * Each Vector represents a unique list of filenames.
	 * @return The Vector of Vectors which represent the list of all filenames.
	 */
	public Vector getFileSet() {
            // Builds one vector per selection model, in registration order, with the service model
            // first because the constructor adds it. A file offered by two models is counted twice
            // in the total.
            Vector rc = new Vector(fileSelectionModels.size());
            Enumeration fileSelections = fileSelectionModels.elements();
            int total = 0;

            while(fileSelections.hasMoreElements()) {
                FileSelectionModel fileSelection = (FileSelectionModel) fileSelections.nextElement();
		Vector fileList = fileSelection.getFileList();
                total += fileList.size();
		rc.addElement(fileList);
            }
            totalFilesInSet = total;
            numberOfFilesUpdated = 0;
            return rc;
	}
	
	
	/**
	 * Perform an update to the model : In reality, it call update( getFileSet() ).
	 */
	public void update() 
	{
            update( getFileSet() );	
	}
	

	/**
	 * Perform an update to the model using the vector of vectors 
	 * provided. The indexes and the tree are updated at the same time.
	 */
	public synchronized void update(Vector vectorOfFileVectors) 
	{
		DataModelEvent modelChangedEvent = null;
		// The flag stays raised for the whole scan so that isUpdating can report it to readers.
		dataModelUpdating = true;
		
		// create a temporary copy of index
		Hashtable tempIndex = ((Hashtable) indexes[NAME_INDEX].clone());
		
		Vector updateSet = new Vector();
		
		Enumeration fileLists = vectorOfFileVectors.elements();
		while (fileLists.hasMoreElements()) {
			Vector fileList = (Vector) fileLists.nextElement();
			
			Enumeration files = fileList.elements();
                	while(files.hasMoreElements()) {
                    		String fileName = (String) files.nextElement();
                                
             			// Counts every listed file, new or already known; with 200 files in the
             			// set and 40 processed, progress reads 40 of 200. Only getFileSet resets
             			// this counter, so calling this method directly keeps adding to the
             			// previous count.
             			numberOfFilesUpdated++;

                    		// remove from the temporary copy of index
				OBComponent comp = 
					(OBComponent) tempIndex.remove(fileName);
				if (comp == null) {
					int rc = addFile(fileName);
					
					// Statuses 3 and 4 announce the new component with an event. Any other status
					// leaves the file out of the model and is only logged at debug level 1.
					if (rc == 3 ||
						rc == 4) {
							
						modelChangedEvent =
								new DataModelEvent(
									1,
									getObComponentByName(fileName));
								fireDataModelChangeEvent(modelChangedEvent);
							}
						else {
							if (PropertyDB.getInstance().isDebug(1))
							{
								System.out.println(fileName + ": " + 
									DFSFile.getStringStatus(rc) 
									+ ", ignored.");
							}
						}
				} else {
					updateSet.addElement(comp);
				}
            	}
		}
		
		// files left in the copy are no longer in the set
		Enumeration compToRemove = tempIndex.elements();
		int eCount = tempIndex.size();
		while (compToRemove.hasMoreElements()) {
			OBComponent c = (OBComponent) compToRemove.nextElement();
			
			// eCount is taken once before the loop, so every stale file gets the same treatment.
			// With 29 left over, each one is announced through an event. With 30 or more, each is
			// removed here directly, and removeObComponent then fires its own per-tree events.
			if (eCount < eventTolerance) {
				modelChangedEvent = new DataModelEvent(
					0, c);
				fireDataModelChangeEvent(modelChangedEvent);
			} else {
				removeObComponent(c);
			}
			
		}
		
		
		// update after done with change events 
		Enumeration updateList = updateSet.elements();
		while (updateList.hasMoreElements()) {
			OBComponent c = (OBComponent) updateList.nextElement();
			// Known components are refreshed only after new files are added and stale ones
			// handled.
			c.update();
		}
		
		
		tempIndex.clear();
		tempIndex = null;
		
		
		dataModelUpdating = false;
	}	
   
	
	
	/**
	 * Return true if data model is updating.
	 */
	public boolean isUpdating() {
		return dataModelUpdating;
	}
	

	
	/**
	 * Add a file that is described by an String. Perform checks.
	 * Can call addObComponent after this
	 * @return The status of the operation
	 */
	private int addFile(String fileName) {
		// 2 is returned when no suffix is recognised. Otherwise the component's own status is
		// returned, and only 3 is logged as added.
		int rc = 2;
		OBComponent comp = null;

		// Suffix checks are case-sensitive and tried in this order. Only names that match none of
		// the fixed suffixes are checked against TEXTFILE_EXTENSIONS, a ';'-separated list in
		// which the first matching entry wins.
		if (fileName.endsWith(".fits") || 
		    fileName.endsWith(".fit") || 
		    fileName.endsWith(".FIT") ||
		    fileName.endsWith(".fits.Z") || 
		    fileName.endsWith(".fits.gz")) {
			comp = new FitsFileOBComponent(fileName);

		} else if (fileName.endsWith(".tfits") ) {
			comp = new TFitsFileOBComponent(fileName);

		} else if (fileName.endsWith(".rX") || 
			fileName.endsWith(".rY") || 
			fileName.endsWith(".rZ") ||
			fileName.endsWith(".rb")) {
			
			comp = new ReductionBlockOBComponent(fileName);
			
		} else if(PropertyDB.getInstance().getProperty("TEXTFILE_EXTENSIONS") != null) {
			Vector extTmp = 
					GasProp.stringScanner(
							  PropertyDB.getInstance().getProperty(
							          "TEXTFILE_EXTENSIONS") , ';');
			for (int i=0; i < extTmp.size(); i++) {
	
				if (fileName.endsWith(
					(String) extTmp.elementAt(i))) {
					
					comp = new DFSTextFileOBComponent(fileName);
					break;
				}
			}
		}
		
 		if ((comp == null) && PropertyDB.getInstance().isDebug(1)) {
			System.out.println(fileName + ": not recognized");
		}

		if (comp != null) {
			
			KeywordContainerOBComponent tmpHeader = null; 
			if (comp instanceof KeywordContainerOBComponent) {
				
				tmpHeader = (KeywordContainerOBComponent) comp;
				
				// If this new file (product of a reduction block) is
				// the first product of that id. Create the virtual
				// reduction block to hold the non-existant rb.
				if (tmpHeader.containsRbInfo() && (getAssociatedVRB(DFSFile.extractBaseName(tmpHeader.getId())) == null)) {
					// Create new virtual reductionBlock
					VirtualReductionBlockOBComponent vrb =
						new VirtualReductionBlockOBComponent(tmpHeader);
					
					// Get the new file to associate with it
					comp.addAssociatedReductionBlock(vrb);
					addDataModelChangeListener(vrb);
					addAssociatedVRB(DFSFile.extractBaseName(tmpHeader.getId()), vrb);
				}
				
				// Header data is released only after containsRbInfo and getId have used it;
				// anything else that needs the header must run before this line.
				tmpHeader.freeHeaderMemory();
			}
			
			// read the file to determine if it is local
			rc = comp.getStatus();

 		}

		if ((rc == 3) && PropertyDB.getInstance().isDebug(1)) {
			System.out.println(fileName + ": added.");
		}
		
		return rc;
	}

	
	/**
	 * Reclassify all frames.
	 */
	public void reclassify() {
		Enumeration files = indexes[NAME_INDEX].elements();
		long startTime = 0;
		int filesClassified = 0;
		
		// Timing is measured only at debug level 5; otherwise nothing is printed. Only FITS
		// components are reclassified.
		if (PropertyDB.getInstance().isDebug(5)) {
			startTime = System.currentTimeMillis();
		}
		
		while (files.hasMoreElements()) {
			OBComponent obc = (OBComponent) files.nextElement();
			if (obc instanceof FitsFileOBComponent) {
				FitsFileOBComponent ffobc = 
					(FitsFileOBComponent ) obc;
					
				ffobc.classify();
                            	filesClassified++;	
			}
		}

		if (PropertyDB.getInstance().isDebug(5)) {
			startTime = System.currentTimeMillis() - startTime;
			System.out.println("Reclassified " + filesClassified + 
				" files in " + startTime + " milliseconds.");	
		}

	}
	
        /**
         * Refresh Description for all files
         */
        public void resetDescription() {
	  Enumeration files = indexes[NAME_INDEX].elements();
	  long startTime = 0;
	  int filesReset = 0;
		
	  if (PropertyDB.getInstance().isDebug(5)) {
	  	startTime = System.currentTimeMillis();
	  }
		
	  while (files.hasMoreElements()) {
	    OBComponent obc = (OBComponent) files.nextElement();
	    		
	    if ( obc instanceof KeywordContainerOBComponent ) {
		KeywordContainerOBComponent hhobc = (KeywordContainerOBComponent ) obc;
		hhobc.resetDescription();
           	filesReset++;	
	    }
	  }

	  if (PropertyDB.getInstance().isDebug(5)) {
	     startTime = System.currentTimeMillis() - startTime;
	     System.out.println("Description Reset " + filesReset + " files in " + startTime + " milliseconds.");	
	  }
    }    	
		
		
	/**
	 * Set the rule table to be used.
	 * Note that this does not communicate to any 
	 * DesciptionView that may be set. The client is responsible for this.
	 * @param rt the RuleTable to use.
	 */
	public void setRuleTable(RuleTable rt) {
		ruleTable = rt;
	}
	
	
	
	/**
	 * Get the RuleTable being used.
	 * @return the RuleTable being used.
	 */
	public RuleTable getRuleTable() {
		return ruleTable;
	}
	
	
	/**
	 * Set the FileFilter, filtered files won't appear in the model
	 */
	public void setFileFilter( OBComponentFilter f ) {
	fileFilter = f;
	}
	
	/**
	 * Get the FileFilter
	 */
	public OBComponentFilter getFileFilter() {
		return fileFilter;
	}
	
	
	/**
	 * Apply the filter to all the files in the DataModel
	 */
	public void applyFilter() {
		Enumeration files = indexes[NAME_INDEX].elements();
		DataModelEvent modelChangedEvent = null;
		
		while (files.hasMoreElements()) {
			OBComponent obc = (OBComponent) files.nextElement();
			// Only components that fail the filter get an event. Components that pass get none,
			// including any that failed an earlier filter.
			if (!passFilter(obc)) {
				modelChangedEvent = 
					new DataModelEvent(
						0, obc);
				fireDataModelChangeEvent(modelChangedEvent);
			}
		}
	
	}
	
	/**
	 * Check if a single OBComponent passes through the current filter
	 */
	public boolean passFilter(OBComponent comp) {
		boolean rc = true;
		// With no filter set, every component passes.
		if (fileFilter != null) {
			rc = fileFilter.accept(comp);
		}
		
		return rc;
	}

	/**
	 * Add a telescope to the set
	 */
	public SortedHashtable addTelescope(String telName) {
		DataModelEvent modelChangedEvent = null;
		SortedHashtable rc = findTelescope(telName);
		if (rc == null) {
			rc = new SortedHashtable( telName );
			telescopes.put(telName, rc);
			
			// The event fires only when the telescope is new, while the debug line below is
			// printed in either case.
			modelChangedEvent = new DataModelEvent(
				10, rc);
			
			modelChangedEvent.setTreeType( 
				2 );	

			fireDataModelChangeEvent(modelChangedEvent);
		} 

		if (PropertyDB.getInstance().isDebug(1)) {
			System.out.println("Added Telescope: " + telName);
		}

		return rc;
	}
	
	
	/**
	 * Find a Telescope. Return null If the telescope was not found.
	 */
	public SortedHashtable findTelescope(String telName) {
		return (SortedHashtable) telescopes.get(telName);
	}

	
	
	/**
	 * Remove a Telescope from the set
	 */
	public void removeTelescope(String telName) {
		DataModelEvent modelChangedEvent = null;

		// The event is built before the removal so it still carries the table. An unknown name
		// fires an event carrying null.
		modelChangedEvent = new DataModelEvent(
				9, 
				findTelescope(telName));	
		modelChangedEvent.setTreeType(
			2);
			
		telescopes.remove(telName);
		fireDataModelChangeEvent(modelChangedEvent);
		
		if (PropertyDB.getInstance().isDebug(1)) {
			System.out.println("Removed Telescope: " + telName);
		}
		
	}


	/**
	 * Add a directory to the set
	 */
	public SortedHashtable addDirectory(String dirName) {
		DataModelEvent modelChangedEvent = null;
		SortedHashtable rc = findDirectory(dirName);
		if (rc == null) {
			rc = new SortedHashtable( dirName );
			directories.put(dirName, rc);

			modelChangedEvent = new DataModelEvent(
				8, findDirectory(dirName));

			modelChangedEvent.setTreeType( 1 );

			fireDataModelChangeEvent(modelChangedEvent);
		}

		return rc;
	}


	/**
	 * Find a Directory. Return null If the directory was not found.
	 */
	public SortedHashtable findDirectory(String dirName) {
		return (SortedHashtable) directories.get(dirName);
	}


	/**
	 * Remove a Directory from the set
	 */
	public void removeDirectory(String dirName) {
		DataModelEvent modelChangedEvent = null;

		modelChangedEvent = new DataModelEvent(
				7,
				findDirectory(dirName));
		modelChangedEvent.setTreeType( 1 );

		directories.remove(dirName);
		fireDataModelChangeEvent(modelChangedEvent);
	}
	
	
	/**
	 * Add a Program to the main program set
	 */
	public Program addProgram( String id, OBComponent obc ) {
		return addProgram(programs, id, obc);
	}


	/**
	 * Add a Program to a particular program set, if not already there.
	 */
	private Program addProgram( SortedHashtable progSet, String id, OBComponent obc ) {
		DataModelEvent modelChangedEvent = null;
		Program rc = findProgram(progSet, id);
		if (rc == null) {
			rc = new Program(id);
			
			if (progDescFactory != null) {
				progDescFactory.setDescription(rc, obc);
			}
			
			progSet.put(id, rc);
			
			modelChangedEvent = new DataModelEvent(
				4, rc);

			// The tree type depends on which collection progSet is. The main set is matched by
			// identity; any other set is looked up by progSet.toString() among directories and
			// then telescopes, so a set's string form must equal the key it is stored under. The
			// directory or telescope recorded on the Program here is what addObservationAndFire
			// and addIntermediate later use to pick their own tree type.
			if (progSet == programs) {
				modelChangedEvent.setTreeType( 0 );
			} else if (findDirectory(progSet.toString()) != null) {
				rc.setDirectory(progSet);
				modelChangedEvent.setTreeType( 1 );
			} else if (findTelescope(progSet.toString()) != null) {
				rc.setTelescope(progSet);
				modelChangedEvent.setTreeType( 2 );
			} else {
				System.out.println("Unidentified progSet " + progSet);
			}

			fireDataModelChangeEvent(modelChangedEvent);

			if (PropertyDB.getInstance().isDebug(1)) {
				System.out.println("Added Prog: " + id + " to " +
					((progSet == programs) ? "programs" :
						progSet.toString()));
			}
		} 
		
		
		return rc;
	}
	
	
	
	/**
	 * Find a Program. Return null If the program was not found.
	 * Search in the main program list
	 */
	public Program findProgram(String id) {
		return findProgram(programs, id);
	}
	
	
	
	/**
	 * Find a Program. Return null If the program was not found.
	 * Search in a particular tree list
	 */
	public Program findProgram(SortedHashtable progSet, String id) {
		return (Program) progSet.get(id);	
	}
	
	
	
	/**
	 * Remove a Program from the main program set
	 */
	public void removeProgram(String id) {
		removeProgram(programs, id);
	}
	
	
	
	
	/**
	 * Remove a program from a particular program set.
	 */
	private void removeProgram(SortedHashtable progSet, String id) {
		DataModelEvent modelChangedEvent = null;
		
		Program tmpProgram = null;
		tmpProgram = findProgram(progSet, id);
		if (tmpProgram != null) {
		
			modelChangedEvent = new DataModelEvent(
					3, tmpProgram);	

			if (progSet == programs) {
				modelChangedEvent.setTreeType( 0 );
			} else if (findDirectory(progSet.toString()) != null) {
				modelChangedEvent.setTreeType( 1 );
			} else if (findTelescope(progSet.toString()) != null) {
				modelChangedEvent.setTreeType( 2 );
			} else {
				System.out.println(
					"DataModel::removeProgram: Unidentified progSet "
					+ progSet);
			}

			// The event is built before the removal. An unknown id fires nothing, though the debug
			// line below is still printed.
			progSet.remove(id);
			
			fireDataModelChangeEvent(modelChangedEvent);
			
		}
		if (PropertyDB.getInstance().isDebug(1)) {
			System.out.println("Removed Prog: " + id + " from " +
				((progSet == programs) ? "programs" :
					progSet.toString()));
		}
	}
	
	
	/**
	 * Add an Observation to a Program. Create it if necessary
	 */
	public Observation addObservationAndFire( Program prog, String obId, OBComponent obc ) {
		DataModelEvent modelChangedEvent = null;
		
		Observation obs = null;
		if (prog.findObservation(obId) == null) {
			obs = prog.addObservation(obId, obc);
			obs.setProgram( prog );
		
			modelChangedEvent = new DataModelEvent(
				6, obs);	
			// Telescope is tested before directory. A program with neither counts as part of the
			// main set only if findProgram finds its id there.
			if (prog.getTelescope() != null) {
				modelChangedEvent.setTreeType(
					2);	
			} else if (prog.getDirectory() != null) {
				modelChangedEvent.setTreeType(
					1);
			} else {
				if (findProgram(prog.getId()) != null) {
					modelChangedEvent.setTreeType( 0 );
				} else {

				    /* Error case, looks for unknown progSet, 
				    * exit gracefully with early return
				    */

                                    System.out.println(
					"DataModel::addObservation: Unidentified progSet " 
					+ prog);
				    displayHashKeys( programs );
				    System.out.flush();
				    System.out.println(
					"%%%%%%%%%%%%%%%%");
				    // This path returns before firing, so the observation exists in the program
				    // but no listener hears of it.
				    return obs;
				}
			}

			fireDataModelChangeEvent(modelChangedEvent);
			
		} else {
			// An existing observation still receives the component through addObservation, but no
			// event is fired.
			obs = prog.addObservation(obId, obc);
		}
		
		return obs;
	}

	/* Add an InterContainer
	 */
	public InterContainer addIntermediate(
		Observation obs, 
		OBComponent obc, 
		int treeModelMode, 
		String name) {
		
		InterContainer rc = null;
		
		DataModelEvent modelChangedEvent = null;
		
		rc = obs.findIntermediate(name);
		if (rc == null) {
			rc = obs.addIntermediate(name);
			
			modelChangedEvent = new DataModelEvent(
				12, rc);	

			Program prog = obs.getProgram();
			if (prog.getTelescope() != null) {
				modelChangedEvent.setTreeType(
					2);	
			} else if (prog.getDirectory() != null) {
				modelChangedEvent.setTreeType(
					1);
			} else {
				if (findProgram(prog.getId()) != null) {
					modelChangedEvent.setTreeType( 0 );
				} else {

				    /* Error case, looks for unknown progSet, 
				    * exit gracefully with early return
				    */

                                    System.out.println(
					"DataModel::addIntermediate: Unidentified progSet " 
					+ prog);
				    displayHashKeys( programs );
				    System.out.flush();
				    System.out.println(
					"%%%%%%%%%%%%%%%%");
				    return rc;
				}
			}
		}

		// The component is attached before the event fires, so listeners first see a new container
		// that already holds it. The early return above skips this attachment.
		rc.addObComponent(obc);
		obc.setObservation(rc, treeModelMode);
		rc.setObservation(obs);
		
		if (modelChangedEvent != null) {
			fireDataModelChangeEvent(modelChangedEvent);
		}
		
		return rc;
	}
	
	
	public void removeIntermediate(
		Observation obs, 
		InterContainer inter, 
		int treeModelMode) {
		
		DataModelEvent modelChangedEvent = 
			new DataModelEvent(
				11, inter);
		
		modelChangedEvent.setTreeType(treeModelMode);	
		
		obs.removeIntermediate(inter);
		inter.cleanup();
		
		fireDataModelChangeEvent(modelChangedEvent);	
	}
	

	/**
	 * Add an OBComponent and fire an event.
	 */
	public void addObComponent(String progId, String obId, 
		String directoryName, String telName, OBComponent obc) {
	
		boolean debug = false;
		boolean interMediate = false;
		String interMediateName = null;
		
		// A component already indexed under its canonical id is ignored, so adding the same file
		// twice leaves the indexes and trees unchanged.
		if (getObComponentByName(obc.getId()) == null) {
			
			if (obc instanceof KeywordContainerOBComponent) {
				interMediate = 
				((KeywordContainerOBComponent) obc).hasIntermediate();
					
				interMediateName = obc.getIntermediateGrouping();
			}

			
			
			// add to obc indexes
			addObComponentToIndexes(obc);
			
			if (debug) {
				System.out.println("********* Prog/OB Tree");
				System.out.flush();
			}
		
			// add to the program/observation tree structure
			Program prog = 
				addProgram(progId, obc);
			
			// Create the observation if it is not already present.
			Observation obs =
				addObservationAndFire( prog, obId, obc );
				
			//Add new intermediate, find it if it already exists
			if (interMediate) {
				addIntermediate(obs, obc, 0, 
					interMediateName);
			} else {	
				obs.addObComponent(obc);
				// Mode 0 marks the main program tree; the directory tree below uses 1 and the
				// telescope tree 2. removeObComponent and provideFrameInfo read the observation
				// back with the same numbers, so each number must stay paired with its tree.
				obc.setObservation(obs, 0);
			}
			
			// add to the directory/program/observation tree structure
			if (debug) {
				System.out.println(
					"********* Directory/ Prog/OB Tree");
				System.out.flush();
			}
			// From here the same program and observation ids are built a second time, as separate
			// objects under the directory's own program set, and then a third time under the
			// telescope.
			SortedHashtable progSet = addDirectory(directoryName);
			prog = addProgram(progSet, progId, obc);

			// Create the observation if it is not already present.
			obs = addObservationAndFire( prog, obId, obc );
			
			//Add new intermediate, find it if it already exists
			if (interMediate) {
				addIntermediate(obs, 
					obc, 
					1, 
					interMediateName);
			} else {	
				obs.addObComponent(obc);
				obc.setObservation(obs, 
					1);
			}
			
			// add to the telescope/program/observation tree structure
			if (debug) {
				System.out.println(
					"********* Telescope /Prog /OB Tree");
				System.out.flush();
			}
			progSet = addTelescope(telName);
			prog = addProgram(progSet, progId, obc);

			// Create the observation if it is not already present.
			obs = addObservationAndFire( prog, obId, obc );
			
			//Add new intermediate, find it if it already exists
			if (interMediate) {
				addIntermediate(obs, obc, 
					2, 
					interMediateName);
			} else {	
				obs.addObComponent(obc);
				obc.setObservation(obs, 2);
			}

			if (PropertyDB.getInstance().isDebug(1)) {
				System.out.println("Added: " 
					+ obc.getId() + " to: "
					+ progId + " " + obId);
			}
		
		}
	}
	
	/**
	 * Remove an OBComponent and fire appropriate events. 
	 */
	public void removeObComponent(String name) {
		OBComponent obc = getObComponentByName(name);
		removeObComponent(obc); 
	}

   
    public void obsProgSummary(){
	Enumeration progE=null;
	Enumeration obsE=null;
			
	Enumeration dirE = directories.elements();
	while(dirE.hasMoreElements()){
            SortedHashtable dir = (SortedHashtable) dirE.nextElement();
	    System.out.println(dir+":"); 
            progE = dir.elements();
            while(progE.hasMoreElements()){
                Program prog = (Program) progE.nextElement();
                System.out.println("\t"+prog);
                obsE = prog.getObservationSet().elements();
                while(obsE.hasMoreElements()){
                    Observation obs = (Observation) obsE.nextElement();
                    System.out.println("\t\t<" + obs +"> " 
                        + obs.getComponentCount() + " components");
                }
            }
        }
    }


	/**
	 * Remove an OBComponent and fire appropriate events. 
	 */
	public void removeObComponent(OBComponent obc) {
		Observation obs = null;
		InterContainer inter = null;
		Program prog = null;
		SortedHashtable telescope = null;
		SortedHashtable directory = null;
		boolean interMediate = false;
		DataModelEvent modelChangedEvent = null;

	    // pause before removing emptied programs, currently none
	    int delay = 0;

		// The indexes are cleared first, so the component can no longer be found by name while its
		// tree entries are being taken apart. The trees are then emptied in the order directory,
		// telescope, main programs. In each tree an emptied intermediate container, observation,
		// program and finally directory or telescope are removed in turn, children before parents.
		removeObComponentFromIndexes(obc);

	    if (obc instanceof KeywordContainerOBComponent) {
		interMediate = 
			((KeywordContainerOBComponent) obc).hasIntermediate();
	    }

	    //////////////////////////////////// Remove from directory tree
	    if (interMediate) {
		inter = (InterContainer) 
			obc.getObservation(1);
		obs = inter.getObservation();
	    } else {
		obs = obc.getObservation(1);
	    }
	    prog = obs.getProgram();
	    directory = prog.getDirectory();
        
	    if (directory != null) {
		if (prog != null) {
		    if (obs != null) {
			if (interMediate) {
			    if (inter != null) {
				inter.removeObComponent(obc);

				if (inter.isEmpty()) {
				    removeIntermediate(obs, 
					inter, 
                        1);
				}
            
				if(obs.isEmpty()) {
				    modelChangedEvent = 
                        new DataModelEvent(
                        5, obs); 
                    modelChangedEvent.setTreeType(
                        1);
				    prog.removeObservation(obs.getId());
				    obs.cleanup();
				    fireDataModelChangeEvent(modelChangedEvent);
				}
			    }

			} else {
			    obs.removeObComponent(obc);
			    if(obs.isEmpty()) {

				modelChangedEvent = 
				new DataModelEvent(
				5, obs); 
				modelChangedEvent.setTreeType(
				    1);
				prog.removeObservation(obs.getId());
				obs.cleanup();
				fireDataModelChangeEvent(modelChangedEvent);
			    }
			}

		    }

		    if (prog.isEmpty()) {
			// With delay 0 the pause returns at once.
			sleep( delay );
			
			removeProgram(directory, prog.getId());

			prog.cleanup();
		    }
		    
		}
		    
		if(directory.isEmpty()) {
		    removeDirectory(directory.toString());
		}

	    }
	    ///////////////////////////////////////////////// Telescope Tree
	
	    if (interMediate) {
		inter = 
		    (InterContainer) obc.getObservation(
			2);
		obs = inter.getObservation();
	    } else {
		obs = obc.getObservation(2);
	    } 

	    prog = obs.getProgram();
	    telescope = prog.getTelescope();
        
	    if (telescope != null) {
		if (prog != null) {
		    if (obs != null) {
			if (interMediate) {
			    if (inter != null) {
				inter.removeObComponent(obc);
    
				if (inter.isEmpty()) {
				    removeIntermediate(obs, inter,
                       2);
				}
            
				if (obs.isEmpty()) {
				    modelChangedEvent = 
					new DataModelEvent(
					    5, obs); 
                    modelChangedEvent.setTreeType(
                        2);
				    prog.removeObservation(obs.getId());
				    obs.cleanup();
				    fireDataModelChangeEvent(modelChangedEvent);
				} 
			    }
			    
			} else {
			    obs.removeObComponent(obc);
			    if(obs.isEmpty()) {
				modelChangedEvent = 
				    new DataModelEvent(
				    5, obs); 
				    modelChangedEvent.setTreeType(
				    2);
				prog.removeObservation(obs.getId());
				obs.cleanup();
				fireDataModelChangeEvent(modelChangedEvent);
			    }
			}

		    }
		    if (prog.isEmpty()) {
			prog.cleanup();
			sleep( delay );
	            removeProgram( telescope, prog.getId() );
		    }
		    
		}
		if(telescope.isEmpty()) {
		    removeTelescope(telescope.toString());
		}
	    }

	    //////////////////////////////// Bottom of stack for Programs 
	
	    if (interMediate) {
		inter = 
		    (InterContainer) obc.getObservation(0);
		obs = inter.getObservation();
	    } else {
		obs = obc.getObservation(0);
	    } 

	    prog = obs.getProgram();
	    if (prog != null) {
		if (obs != null) {
		    if (interMediate) {
			if (inter != null) {
			    inter.removeObComponent(obc);

			    if (inter.isEmpty()) {
				removeIntermediate(obs, inter, 0);
			    }
            
			    if(obs.isEmpty()) {
			        modelChangedEvent = 
				new DataModelEvent(
				5, obs); 
				modelChangedEvent.setTreeType(0);
				prog.removeObservation(obs.getId());
				fireDataModelChangeEvent(modelChangedEvent);
			    }
			}
			
		    } else {
			obs.removeObComponent(obc);
			if(obs.isEmpty()) {
			    modelChangedEvent = 
				new DataModelEvent(
				5, obs); 
	 				modelChangedEvent.setTreeType(0);
				prog.removeObservation(obs.getId());
				fireDataModelChangeEvent(modelChangedEvent);
			}

		    }
		}

		if (prog.isEmpty()) {
		    sleep( delay );
		    removeProgram(prog.getId());
		}
		
		// Cleanup of the component comes last because each tree section above still reads its
		// observation through getObservation with that tree's mode.
		obc.cleanup();

		if (PropertyDB.getInstance().isDebug(1)) {
		    System.out.println("Removed: " 
				+ obc.getId());
		}
	    }

	}

	private static void sleep( int x )
	{
	    try {
		// An interrupt ends the pause early and is otherwise ignored.
		Thread.sleep( x );
	    }
	    catch (java.lang.InterruptedException ie) {}
	}


	/**
	 * Get the program at the specified location in the SortedHashtable 
	 */
	public Program getProgramAt(int i) {
		return (Program) programs.elementAt(i); 
	}
	
	
	/**
	 * Return the index in the set of a program
	 * @param prog The program to find in the set
	 * @return the index in the set or -1 if not found
	 */
	public int getIndexOfProgram(Program prog) {
		return programs.indexOf(prog);
	}
	
	
	
	/**
	 * Return the number of programs in the set
	 */
	public int getProgramCount() {
		return programs.size();
	}
	
	
	/**
	 * Returns the names of objects that are associated with the referenced
	 * object. This is a union of all inputs, calibs and all reduction blocks
	 * that can produce this object. Unique identifiers are returned in the
	 * vectors in each case.
	 * @param obc the original object to perform the search on.
	 * @param inputFiles A Vector to hold all input file names
	 * @param masterCalibFiles A Vector to hold all Master Calib prod File 
	 * names
	 * @param productFiles A Vector to hold all produced file names
	 * @param reductionBlocks A Vector to hold all 
	 * names of existing and phantom reduction blocks.
	 */
	public void getAssociatedFiles(
		OBComponent obc, 
		Vector inputFiles,
		Vector masterCalibFiles,
		Vector reductionBlocks,
		Vector productFiles ) {
			
		// Just attempt to use the associations
		Vector associatedRbs = obc.getAssociatedReductionBlocks();
		if (associatedRbs != null) {
			Enumeration e = associatedRbs.elements();
			ReductionBlockCommon rbComp;
			while (e.hasMoreElements()) {
				rbComp = (ReductionBlockCommon) e.nextElement();
				// Input, master-calibration and product names are merged without duplicates across
				// all associated blocks, and null target vectors for them are skipped. Block ids
				// are appended as they come, and reductionBlocks must not be null.
				copyVector(rbComp.getInputFileNames(), inputFiles);
				copyVector(rbComp.getMasterCalibFileNames(), masterCalibFiles);
				reductionBlocks.addElement(rbComp.getId());
				copyVector(rbComp.getProductFileNames(), productFiles);
			}
		}			
	}
	
	
	/**
	 * Gets the virtual reduction block associated with a particular product of
	 * a real reduction block, keyed by DFSFile.extractBaseName(id) of the product.
	 */
	public VirtualReductionBlockOBComponent getAssociatedVRB(String productBaseName) {
		VirtualReductionBlockOBComponent rc = null;
		rc = (VirtualReductionBlockOBComponent) indexes[VRB_INDEX].get(productBaseName);
			
		return rc;
	}


	// Add an association, replacing any existing one
	private void addAssociatedVRB(String productBaseName, VirtualReductionBlockOBComponent vrb) {
		// put replaces any block already stored under this base name.
		indexes[VRB_INDEX].put(productBaseName, vrb);
	}

	//remove the association between this file and the VRB
	public void removeAssociatedVRB(String productBaseName) {
		indexes[VRB_INDEX].remove(productBaseName);
	}


	/**
	 * Copy the contents of one vector into another
	 * @param from the vector to copy from
	 * @param to the vector to copy to, duplicates will not be copied.
	 */
	private static void copyVector(Vector from, Vector to) {
		if (from != null) {
			if (!from.isEmpty()) {
				if (to != null) {
					Enumeration e = from.elements();
					while (e.hasMoreElements()) {
						Object obj = e.nextElement();
						if (obj != null) {
							// Null elements are skipped and each element is checked against the
							// whole target, so merging 100 names into 1000 takes up to 100 000
							// comparisons.
							if (!to.contains(obj)) {
								to.addElement(obj);
							} 
						}
					}
				}
			}
		}
	}

	/**
	 * Prints the elements of a table on one line.
	 */
	private void displayHashKeys(SortedHashtable ht)
	{
	 Enumeration enumeration = ht.elements();
	 System.out.println("( ");
	 while (enumeration.hasMoreElements())
	 {
	  String tmpString = enumeration.nextElement().toString();
	  System.out.print(tmpString+" ");
	 }
	 System.out.println(")");
	}


	public boolean isModelEmpty() {
		boolean rc=false;
		// getFileSet also resets totalFilesInSet and numberOfFilesUpdated, so calling this during
		// an update resets the progress counters. The model counts as empty with no selection
		// model at all, or with exactly one whose list is empty; two empty models count as
		// non-empty.
		Vector tmpVector = getFileSet();
		if ( tmpVector.size()==0 
			|| ( ((Vector)tmpVector.elementAt(0)).size()==0 
			     && tmpVector.size()==1 ))
			rc=true;
		return rc;
	}



	public void provideFrameInfo(KeywordContainerOBComponent hhoc, FrameInfo fi) {
		// Observation and program ids come from the main program tree (mode 0) and the telescope
		// id from the telescope tree (mode 2), so the component must already sit in both.
		if (hhoc.hasIntermediate()) {
			InterContainer inter = 
					(InterContainer) hhoc.getObservation(
						0);
			fi.obsId = inter.getObservation().getId();
			fi.programId = 
				inter.getObservation().getProgram().getId();
			
			inter = 
					(InterContainer) hhoc.getObservation(
						2);

			fi.telescopeId = 
				inter.getObservation().getProgram().getTelescope().toString();
		
		} else {
			Observation tmpObs = 
				hhoc.getObservation(0);
			fi.obsId = tmpObs.getId();
			fi.programId = tmpObs.getProgram().getId();

			tmpObs = 
				hhoc.getObservation(2);
			fi.telescopeId = tmpObs.getProgram().getTelescope().toString();

		}
	}
	
	
    public String getClassificationForName(String comp) {
	  String rc = null;
		
	  // Lookup uses the name exactly as given. Anything that is not a FITS component, including a
	  // name not found, reports "NO-HEADER".
	  OBComponent obc = getObComponentByFakeName(comp);
	  
	  if (obc instanceof FitsFileOBComponent) {
	      FitsFileOBComponent ffoc = (FitsFileOBComponent) obc;
	      if (ffoc != null) {
	         rc = ffoc.getClassification();
	      } else {
	         rc = new String("*ERROR*");
	      }
	  } else {
	 	rc = new String("NO-HEADER");
	  }

	  return rc;
    }
	

	////////////////////////////////////////////////////////////////////////
	//  AssociationHandler Methods
	////////////////////////////////////////////////////////////////////////

    /**
     * Accepts a number of AssociationsNodes and copys their classification
     * information stored in the DataModel into them. It defaults to looking for
     * the node name in the file name.
     * @param nodes  An array of AssociationNodes.
     */
    public void processNodes(AssociationNode[] nodes) throws ServiceException {
	
	// A null array is accepted and does nothing.
	if (nodes == null) return;

	for (int i=0; i<nodes.length; i++) {
	    AssociationNode node = nodes[i];

	    if (node instanceof FileAssociationNode) {
		FileAssociationNode fnode = (FileAssociationNode) node;
		File address = fnode.getAddress();
		// The node address is looked up by canonical path. Nodes that are not file nodes, files
		// not in the model and components without keywords are left unchanged.
		OBComponent obc = getObComponentByName(address.getPath());
		if ((obc != null) && (obc instanceof KeywordContainerOBComponent)) {
		    classifyFileAssociationNode(fnode,
			(KeywordContainerOBComponent) obc);
		} 
	    }
	}
    }


    private void classifyFileAssociationNode(FileAssociationNode node, 
	KeywordContainerOBComponent ffoc) {
    
	node.setClassification( new String[] { ffoc.getClassification()});
	node.setInstrumentName( ffoc.getInstrument() );
	node.setGrouping( new String[] {ffoc.getIntermediateGrouping()});
	// isCalibFrame alone decides the category: "CALIB" when true, "RAW" otherwise.
	node.setCategory( ffoc.isCalibFrame() ? "CALIB" : "RAW");
	
    }
    
    
	/**
	 * Add files that are from a Service Manager using the method specified
	 * by the AssociationHandler interface.
	 */
    public void addFiles(File[] files) throws ServiceException {
	// All files are queued before a single update, which rescans every selection model rather than
	// only these files.
	for (int i=0; i<files.length; i++) {
	    serviceFileModel.addFile(files[i]);
	}
	
	update();
    }
    
    
	/**
	 * Remove files that are from a Service Manager using the method 
	 * specified by the AssociationHandler interface.
	 */
    public void removeFiles(File[] files) {
	for (int i=0; i<files.length; i++) {
	    serviceFileModel.removeFile(files[i]);
	}
	
	update();
    }
}
