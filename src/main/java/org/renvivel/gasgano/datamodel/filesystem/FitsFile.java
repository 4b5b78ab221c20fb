package org.renvivel.gasgano.datamodel.filesystem;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.renvivel.dfs.util.FitsTokenizer;
import org.renvivel.gasgano.keyword.ClassificationRule;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.KeywordBlock;
import org.renvivel.gasgano.keyword.KeywordSet;
import org.renvivel.gasgano.keyword.RuleTable;
import org.renvivel.gasgano.properties.GasProp;
import org.renvivel.gasgano.properties.PropertyDB;

/**
 * The FitsFile class is used to represent a fits file.
 *
 */
public class FitsFile extends DFSFile implements KeywordSet{
    /**
     * Holds the header keywords in the order they were read. hTable indexes the same Keyword
     * objects by name. Both are null whenever the header is not in memory.
     */
    private Vector          keywordArray    = null;  // to store keywords for each instance
    private Hashtable       hTable          = null; // alternate container for fast grouping

    /**
     * Holds one FitsExtKeywordBlock per extension, indexed from 0. A null list means no extensions
     * are held, and then getExtensionCount returns -1.
     */
    private List	        extensions 		= null;	// will hold all the extension keywords

    private String          dataAddress     = null;   // store file path
    private String          classification  = null;
    private String          instrument      = null;
    private String          telescope       = null;
    private String          signature       = null;
    private String          mjdObs          = null;
    private boolean         isPipeProduct   = false;
    private boolean         isCompressed    = false ;
    private boolean         hasRbInfo       = false;

    /**
     * This is static, so every FitsFile shares it. This class only stores and returns it.
     */
    private static Vector      keywordFilter   = null;

    /** The time it take to classify a number of files */
    public static long classificationTime = 0;
    /** The time it take to read the header of a number of files */
    public static long readHeaderTime = 0;
    /** The number of times classification has been done */
    public static int classificationNumber = 0;
    /** The number of times the header has been read */
    public static int readHeaderNumber = 0;
    /**
     * This is static and is read by FitsFileKeywordListener for each keyword. Changing it affects
     * only headers read afterwards, not values already held.
     */
    private static boolean radecConvert  = true; // should convert ra/dec or not

    // Grouping (a.k.a. intermediate grouping) assists the choosing of a set of
    // raw frames as it allows for further grouping of files by (say) an additional
    // single or more keywords. This info is stored in this keyword and may be queried
    // later to aid in selection
    private String groupingValue    = null;
    private boolean calibFrame      = false;

    public static final int FITS_REC_LENGTH = 80;
    public static final int BOUNDARY = 36*FITS_REC_LENGTH; // Length of all 80-char keywords = 2880 B
    public static final int DATE_LENGTH = 10;
    public static final String endToken = "END";

    /**
     * Creates a buffered FITS file.
     *
     * If a reference to a classification rule set is given, classification of
     * the FITS file will be performed by comparing the FITS file keywords
     * with the set of classification rules until a match is found.
     *
     * If the array of Keywords is != null, then the values of the keywords
     * found in the FITS file will be stored inside the elements in the
     * array.
     *
     * @param address full path (relative or absolute path) to the FITS file
     * @param t       a reference to a rule table object or null if no
     *           classification should be done
     * @param requestedData if this array is != null, then all the keywords
     *                      will be filled with the appropriate values
     *                      from the FITS file.
     */
    public FitsFile(String address, RuleTable t, Keyword [] requestedData){
        init(address, t, requestedData);
    }

    /**
     * Creates a FITS file whose address matches the one given. Before returning
     * to the caller, the header of the FITS file is read into memory.
     * @param address full path to the FITS file.
     */
    public FitsFile(String address){
    	init(address, null, null);
    }

    /**
     * Creates a FITS file whose address matches the one given. Before returning
     * to the caller, the header of the FITS file is read into memory and
     * the values of the keywords passed in the keywords array are performed.
     * @param address full path to the FITS file.
     */
    public FitsFile(String address, Keyword [] requestedData){
    	init(address, null, requestedData);
    }

    /**
     * Common initialisation shared by the constructors.
     */
    private void init(String address, RuleTable t, Keyword [] requestedData) {

    	// Set the file system path
    	dataAddress = address;
    	
        // Read header and extract keywords
        readFitsHeader();	// derived classes may create additional keywords

        // The derived fields are only set after a successful read. On failure, classification,
        // instrument, telescope, signature and mjdObs stay null. Order matters here. classify must
        // run before addMetaKeywords so CLASSIFICATION gets a value. determineInstrument must run
        // before determineGrouping, which uses getInstrument. isPipeProduct is already set by the
        // read.
        if (getStatus() == 3){ // header read without problems
            classify(t);
            addMetaKeywords();
            determineInstrument();
            determineTelescope();
            determineGrouping();
            determineIsCalib();
            determineSignature();
            determineRbInfo();
            determineMjdObs();

            // This runs after the meta keywords are added, so CLASSIFICATION, FILE_PATH and
            // PIPE_PRODUCT can be requested like any header keyword.
            if (requestedData != null) {
                // Match values in requestedData with ones in
                //  the Map.
                for (int i=0; i<requestedData.length; i++) {
                    Keyword k = getKeyword(requestedData[i].getName());
                    if (k != null) requestedData[i].setValue(k.getValue());
                }
            }
        }
        // The header is always released here, even after a failed read. Later getKeyword calls
        // read the file again.
        freeHeaderMemory();
    	
    }

    /**
     * Enables or disables radec conversion between decimal and sexadecimal notations.
     * @param convert if true radec conversion is done
     */
    public static void setRadecConversion(boolean convert){
        radecConvert = convert;
    }

    /**
     * Returns true if radec conversion is enabled
     */
    public static boolean getRadecConversion(){
        return radecConvert;
    }

    /**
     * Sets the keyword filter.
     */
    public static void setKeywordFilter(Vector filter){
       keywordFilter=filter;
    }

    /**
     * Returns the keyword filter.
     */
    public static Vector getKeywordFilter(){
        return keywordFilter;
    }

    /**
     * updates this object with the keywords contained in the header
     * of the file which address matches the one of this object.
     * Caution: old keyword values are over-written!
     * @param requestedData an array of keywords that should be filled with the values read from the
     * header of the FITS file.
     */
    public void updateKeywords (Keyword[]  requestedData) {

        // A header that is already held is reused as is. The file is only read when nothing is
        // held.
        if (!headerInMemory()){
            readFitsHeader();
        }

        // This runs after any read, so CLASSIFICATION carries the classification current at this
        // call.
        addMetaKeywords();

        if (requestedData != null) {
            // Match values in requestedData with ones in  the Map.
            for (int i=0; i<requestedData.length; i++) {
                Keyword k = getKeyword(requestedData[i].getName());
                if (k != null) requestedData[i].setValue(k.getValue());
            }
        }
        // The header is released even if the caller had it loaded before this call.
        freeHeaderMemory();
    } // updateKeywords()


    /**
     * Returns true is the header of the fits file is currently
     * stored into memory.
     */
    public boolean headerInMemory(){
        // Both containers are set and cleared together. If either is null, the header counts as
        // not loaded.
        return (hTable != null && keywordArray != null );
    }

    /**
     * Returns true is the extensions of the fits file is currently
     * stored into memory.
     */
    public boolean extensionsInMemory(){
        return ( extensions != null );
    }
    
    /**
     * Determines the signature of the data by getting the DATAMD5 keyword.
     */
    private void determineSignature(){

        // A missing keyword gives "" rather than null. So after a successful init, getSignature,
        // getInstrument and getTelescope are never null.
        Keyword tmpKey = getKeyword("DATAMD5");
        if ( tmpKey == null) {
            signature = new String("");
        }
        else {
            signature = new String(tmpKey.getValue());
        }
    }

    /**
     * Determines the instrument by looking for the instrume keyword.
     */
    private void determineInstrument(){

        Keyword tmpKey = getKeyword("INSTRUME");
        if ( tmpKey == null || tmpKey.getValue() == null) {
            instrument = new String("");
        }
        else {
            instrument = new String(tmpKey.getValue());
        }
    }

    /**
     * Determines the telescope by looking for the TELESCOP keyword.
     */
    private void determineTelescope(){

        Keyword tmpKey = getKeyword("TELESCOP");
        if ( tmpKey == null) {
            telescope = new String("");
        }
        else {
            telescope = new String(tmpKey.getValue());
        }
    }

    /**
	 * Determines the value of the intermediate grouping value by finding the values of all
	 * the standard (standard for the instrument) keywords in the header. These are stored
	 * internally in a StringBuffer which is then converted to a String and stored away.
	 * If there are any keywords that are undefined, then those are silently treated as null
	 * and do not impact the value of the grouping
     */
    private void determineGrouping() {

        // With no grouping configured for the instrument, the value stays null. If grouping is
        // configured but none of its keywords are present, the value is "". Example: grouping
        // keywords A and B, with only B=5 in the file, gives "B = 5". With A=1 also present it
        // gives "A = 1, B = 5".
        groupingValue = null;
        StringBuffer gValue = new StringBuffer();
        Keyword resKey = null;
        // This depends on instrument, which determineInstrument must have set first.
        Keyword[] groupKey = GasProp.getProperties().getInstrumentGrouping(getInstrument());
        if(groupKey == null) { //no grouping for this instrument
            return;
        }
        for (int i=0; i<groupKey.length; i++) {
            // get the matching keyword from this fits file
            resKey = getKeyword(groupKey[i].getName());
            if (resKey != null) {
                // there are some keywords so use them to build up the grouping
                if(gValue.length() > 0) {
                    gValue.append(", ");
                }
                gValue.append(groupKey[i].getName()+" = "+resKey.getValue());
            }
        }
        groupingValue = gValue.toString();
    } // determineGrouping()

    private void determineRbInfo() {
        String keyName = "PRO.REC1.RAW1.NAME";
        // Only pipeline products can get this flag. This method sets it to true but never back to
        // false.
        if ( isPipeProduct && getKeyword (keyName) != null ) {
            hasRbInfo = true;
        }
    }

    /**
     * Determines the mjd-obs by looking for the mjd-obs keyword.
     */
    private void determineMjdObs(){

        Keyword tmpKey = getKeyword("MJD-OBS");

        if ( tmpKey != null) {
            mjdObs = tmpKey.getValue();
            // A present keyword with a null value also maps to "". So getMjdObs is never null
            // after a successful init.
            if (mjdObs == null) {
            	mjdObs = "";
            }
        }
        else {
           mjdObs = "";
        }
    }

    /**
     * Determines if the FITS file is a calibration frame or not. A pipeline
     * product is a calibration frame if its DPR.CATG keyword is CALIB.
     */
    private void determineIsCalib() {

        // The flag is reset first, so non-products always report false. The match against "CALIB"
        // is exact and case-sensitive.
        calibFrame = false;

        if(!isPipeProduct) {
            return;
        }
        Keyword tmpKey = getKeyword("DPR.CATG");
        if ((tmpKey != null)
                && (tmpKey.getValue() != null)
                && (tmpKey.getValue().equals("CALIB"))) {
            calibFrame = true;
        }
    }

    /**
     * Release all the memory occupied by the header
     * keywords.
     */
    public void freeHeaderMemory( ){
        hTable       = null;
        keywordArray = null;
        extensions   = null;
    }


    /**
     * Determines the classification of this fits file.
     * Changes the current classification of this FitsFile object.
     * Classification is done by going through the classification rule table
     * and trying to find a match between the properties of this fits file and
     * the rules of the rule table.
     * If no rules table is given the default classification will be UNCLASSIFIED.
     * If at least a rule table is given, then the instrument will be determined
     * first. Classification will then be done against rules that mention that
     * instrument. If the instrument can't be determined then the classification
     * will be done against all the rules.
     * @param t a maybe null reference to a rule table.
     */
    public void classify(RuleTable t) {

      long startTime = 0;
      // The header is only released if this call loaded it. A caller that already holds the
      // header, such as init, keeps it.
      boolean freeMemory = true;
      
      // Only read the header from file when necessary
      if (headerInMemory()) {
          freeMemory = false;
      }
      else {
         readFitsHeader();
      }
      
      // Timing runs only at debug level 5. Otherwise startTime stays 0 and the static totals are
      // untouched.
      if(PropertyDB.getInstance().isDebug(5)) {
        startTime = System.currentTimeMillis();
      }
      // The classification is cleared so a value from an earlier call cannot survive a non-match.
      classification = null;
      // The PRO.CATG prescribes the classification of pipeline products
      if(isPipeProduct) {
          Keyword k = getKeyword("PRO.CATG");
          if (k != null) {
              classification = k.getValue();
          }
      }
      else if (t != null) { // a rule table is given

         Enumeration e=null;
         // determine instrument to avoid processing rules of other instruments.
         Keyword instrument = getKeyword("INSTRUME");

         // If INSTRUME is present, only that instrument's rules are tried. Otherwise every rule in
         // the table is tried.
         if (instrument != null) {
           e=t.elements(instrument.getValue());
         }else {
           e=t.elements();
         }
         // The first matching rule wins, so the enumeration order decides between overlapping
         // rules. Null entries are skipped.
         while (e.hasMoreElements() ) {
            ClassificationRule rule = (ClassificationRule) e.nextElement();
            if ( rule!=null && rule.match(this) ) {                  
               classification = rule.getClassification();
               break;
            }
         }
      }
      // This covers no table, no matching rule and a missing PRO.CATG. After classify the value is
      // never null.
      if (classification == null) {
         classification = "UNCLASSIFIED";
      }

      // Release memory if necessary
      if (freeMemory) {
         freeHeaderMemory();
      }
      if(PropertyDB.getInstance().isDebug(5)) {
        long endTime = System.currentTimeMillis();
        classificationTime += (endTime-startTime);
        classificationNumber++;
      }
    }

    /**
     * Returns true if this file is a pipeline product.
     */
    public boolean isPipelineProduct(){
        return (isPipeProduct);
    }

    /**
     * Returns the current classification of this fits file. Can be null if
     * classification hasn't been performed yet.
     */
    public String  getClassification(){
       return classification;
    }
    /**
    * Returns the instrument this fits file belongs too or links to.<BR>
    * If the instrument can't be found then an empty string is returned.
    */
    public String  getInstrument(){
        return instrument;
    }
    /**
    * Returns the telescope at which the file data was collected by. <BR>
    * If the telescope can't be found then an empty string is returned.
    */
    public String  getTelescope(){
        return telescope;
    }
    private Hashtable getTable(){
        return hTable;
    }
    private Vector getVector(){
        return keywordArray;
    }

    /**
     * Re-reads the fits file and re-extracts the header keywords.
     * Read the header of the fits file and updates all internal variables.
     * Releases the header of the fits file from memory when done.
     */
    public int readData(){
    	// Returns the read status. The header is not kept in memory afterwards.
    	int rc = readFitsHeader();
        freeHeaderMemory();
        return (rc);
    }	// readData


    /** Reads the header of the fits file without its extensions. */
    public int readFitsHeader(){
    	// Now read in the FITS file HEADER *ONLY*
        return readFitsHeaderAndExtensions(false);
    }
    
    /**
     * Read the header and the extensions if readExtensions is true
     * @param readExtensions
     * @return the read status
     */
    public int readFitsHeaderAndExtensions(boolean readExtensions){
        long startTime = 0;
        Reader br = null;
		if(PropertyDB.getInstance().isDebug(5)) {
		  startTime = System.currentTimeMillis();
		}
        
        Keyword metaKeyword = null;

        // Mark the header as read into memory
        dataRefreshed();
        
        // Mark the READ status as clear
        setStatus(3);
        
        boolean endParsed = false;
        
        // Make sure a fresh new header is ready to be read in
        
        // need to remove old stuff first
        freeHeaderMemory();
        hTable = new Hashtable();
        keywordArray = new Vector();
        

        FitsTokenizer ft = new FitsTokenizer(dataAddress, readExtensions);

        // The listener sends primary-header keywords to addKeyword and the rest to
        // addKeywordToExtension.
        FitsFileKeywordListener kwl = new FitsFileKeywordListener(this);
        ft.addKeywordListener(kwl);
       
        
        try{
			ft.read();
			
			// Give the extensions a name
			for (int i = 0; i < getExtensionCount(); i++) {
				setExtensionName(i);
			}
		}catch(IOException e){
			// Keywords parsed before the failure stay in memory.
			setStatus(getPath().canRead() ? 2 : 1); // read aborted, or cannot open
			System.out.println("Error reading file: "+getFileName()+", read not completed. "+e.toString());
		}
        
        // check if it is a pipeline product
        Keyword k = getKeyword("PRO.CATG");
        if(k != null) {
            isPipeProduct = true;
        }

		if(PropertyDB.getInstance().isDebug(5)) {
		    long endTime = System.currentTimeMillis();
		    readHeaderTime += (endTime-startTime);
		    readHeaderNumber++;
		}	    
        return (getStatus());

    }
    
	/**
	 * Give a default extension name 
	 **/
	private void setExtensionName(int ext) {
		
		// ext is 0-based. It is always in range because this is only called from the loop over
		// getExtensionCount.
		FitsExtKeywordBlock kwb = getExtension(ext);
		
		String name = FitsExtKeywordBlock.generateExtensionName(kwb, ext);
		
		kwb.setName(name);
		
	}


    /**
     * Adds extra keywords from the GASGANO namespace to the header in memory: <BR>
     *   CLASSIFICATION    : the type of the file. null one if not classified yet.<BR>
     *   FILE_PATH         : full file's path<BR>
     *   PIPE_PRODUCT      : 'T' for True, 'F' for False<BR>
     * @return true if successful, false otherwise
     */
    public boolean addMetaKeywords(){

        boolean rc = true;

        // Add keywords from the META namespace if the header was read in
        // successfully.
        if (headerInMemory()) {
            // Add classification keyword
            Keyword metaKeyword = new Keyword("CLASSIFICATION", classification);
            addKeyword(metaKeyword);

            // Add path information keyword
            metaKeyword = new Keyword ("FILE_PATH", getPathString());
            addKeyword (metaKeyword);

            // Add PIPE_PRODUCT keyword
            metaKeyword = new Keyword ("PIPE_PRODUCT", null);
            if (isPipelineProduct()) {
                metaKeyword.setValue("T");
            } else {
                metaKeyword.setValue("F");
            }
            addKeyword (metaKeyword);
            
        }
        else {
           rc = false;
        }
        return rc;
    }	// addMetaKeywords()

    /**
     * Returns the path to the fits file.
     */
    public File getPath(){
        return (new File(dataAddress));
    }

    /**
      * Returns the complete path (full path plus filename) of this file as a
      * String.
      * @return full path + fileName
      */
    public String getAddress(){
        return (dataAddress);
    }

	    /**
    * Returns the keyword value that matches the given keyword name.
    * You need to know the name of your keyword and it can be in upper of lower case
    * letters but it must be the same as the one existing in this Fits File
    * in order to be able to retrieve it.
    */
    public Keyword getKeyword(String name){
       Keyword rc=null;
       // A released header is read back in full on every first lookup, and it stays in memory
       // afterwards.
       if (hTable == null){ // not in memory, read it
          readFitsHeader();
       }
       
       // This is a plain Hashtable lookup on the name as given, with no case folding.
       rc = (Keyword) hTable.get(name);
       return rc;
   }


    public void addKeyword(Keyword k){
        // A null name makes Hashtable.put throw. That is caught and printed, and the keyword is
        // still appended to keywordArray. If a name is repeated, hTable keeps the last keyword
        // while keywordArray keeps both, in read order.
        if (k!=null){
        	try {
        		hTable.put(k.getName(), k);        		
        	}
        	catch ( NullPointerException ex ) {
        		System.out.println( "error:" + ex.toString() );
        	}
            keywordArray.addElement(k);
        }
    }
    public void removeKeyword(String k){
        // not yet implemented
    }
    public void replaceKeyword(Keyword k){
        // not yet implemented
    }

    /**
    *  Prints a FITS file keyword.
    * @param key name of keyword to be printed
    */
    public void printKeyword(String key){
        Keyword v  = getKeyword(key);

        if (v != null){
            System.out.println(v.getName() + ":" + "\t\t\t"+  v.getValue() );
        }
        else {
            System.out.println(key + ":" + "\t\t\t"   + "undefined");
        }
    }

    /**
     * Returns the value of the intermediate grouping for this fits file.
     */
    public String getIntermediateGrouping() {
        return groupingValue;
    }

    public boolean isCalibFrame() {
        return calibFrame;
    }

    public void addExtension(){
        // The list is created on the first extension. The new block's index is the previous count.
        if ( extensions == null ) {
            extensions = new Vector();
        }
        FitsExtKeywordBlock b = new FitsExtKeywordBlock( );
        int extNum = getExtensionCount() + 1;
        extensions.add( b );
    }

    public KeywordBlock getHeaderKeywordBlock() {
        // The block wraps the current containers. Both are null when the header is not in memory.
        return (new KeywordBlock(keywordArray, hTable) );
    }

    /**
     * returns the number of extensions, or -1 if no extensions exist
     */
    public int getExtensionCount(){
    	return extensions == null ? -1 : extensions.size();
    }
    
    /**
     * returns the specified keywordBlock for the extension, or null if extension doesn't exist
     */
    public FitsExtKeywordBlock getExtension(int ext){
    	
    	FitsExtKeywordBlock rc;
    	
    	// A negative or too-large index gives null rather than an exception.
    	if (extensions != null && ext >= 0 && ext < extensions.size()) {
    		rc = (FitsExtKeywordBlock) extensions.get(ext);
    	}
    	else {
    	    rc = null;
    	}
    	return rc;
    }
    
    /**
     * Adds a keyword to the keyword block of the given extension.
     * Does nothing if the keyword is null or the extension doesn't exist.
     * @param ext the extension index
     * @param k the keyword to add
     */
    public void addKeywordToExtension(int ext, Keyword k){
        
        if (k==null){
            return;
        }
        
        // An index out of range is silently ignored, so the keyword is dropped.
        if (extensions != null && ext >= 0 && ext < extensions.size()) {
    		KeywordBlock kwb = (KeywordBlock) extensions.get(ext);
    		kwb.addKeyword(k);
    	}
    	else {
    		return;
    	}
    }

    /**
     * Returns the MD5 signature of the data part of this FITS file, as stored
     * in its FITS header.
     */
    public String getSignature() {
        return signature;
    }

    /**
     * Returns the value of MJD-OBS for this FITS file. If no such keyword exists
     * this method returns "".
     */
    public String getMjdObs() {
        return mjdObs;
    }

    /**
     * Determines whether this pipeline product has the keyword PRO.REC1.RAW1.NAME
     */
    public boolean  containsRbInfo() {
        return hasRbInfo;
    }


    /**
     * Returns true if memory mapping is used to read the data
     */
    public static boolean isUseMemoryMapping(){
		// This is a static tokenizer setting and applies to every file read.
		return FitsTokenizer.isUseMemoryMapping();
	}

    /**
     * Used for testing the class.
     * Should give the name of the FITS file to be examined.
     */
	public static void main(String[] args) {
		// Standalone, the default properties stand in for the program's.
		GasProp.setProperties(new GasProp());

		boolean summaryOnly = false;
        boolean headerOnly = false;

		if (args.length == 0 ) {
			System.out.println(
				"Please list fits files on command line.\n"
				+ " -summary for summary.\n"
				+ " -headeronly to avoid reading extensions.\n"
				+ " -memmap for memory mapped files.\n");
			return;
		}

		// Options take effect only for files named after them on the command line. For example,
		// "a.fits -summary b.fits" prints a summary for b.fits only.
		for (int i=0; i<args.length; i++) {
			if (args[i].equalsIgnoreCase("-summary")){ 
				summaryOnly = true;
			}
			else if(args[i].equalsIgnoreCase("-memmap")) {
			   FitsTokenizer.setMemoryMappingEnabled(true);
			}
			else if(args[i].equalsIgnoreCase("-headeronly")) {
			   headerOnly = true;
			}
			else {

				Date start = new Date();
				// The constructor already reads and releases the header. That first read is what
				// the timing below measures.
				FitsFile f = new FitsFile(args[i]);

				if (f.getStatus() == 3 ) {

					System.out.println(f.getFileName() + ": "
							+ f.getStringStatus());
					
					System.out.println ("Read header in " + (new Date().getTime() - start.getTime()) + " ms.");
					
					start = new Date();
					
					// This reads the file again and leaves the header and extensions in memory, so
					// getVector and getExtension can print them.
					f.readFitsHeaderAndExtensions(!headerOnly);
					
					System.out.println ("Read header"  + (headerOnly ? "" : "+extensions" ) + " in " + (new Date().getTime() - start.getTime()) + " ms.");
					
					if (summaryOnly) {
						System.out.println("Found "
								+ f.getExtensionCount()
								+ " extensions.");
					} else {

						Vector header = f.getVector();
						if (header != null) {
							Enumeration e = header.elements();
							while (e.hasMoreElements() ) {
								Keyword kw = (Keyword) e.nextElement();
								System.out.println(""+ kw.getName() + "\t\t\t"+ kw.getValue());
							}
						}
						else {
							System.out.println("Header not read in.");
						}

						// A count of -1 means no extension list was built.
						if(headerOnly || f.getExtensionCount()< 0) {
							System.out.println("Extensions not read in.");
						}
						else {
						
						    for (int x=0; x<f.getExtensionCount(); x++){
		
						        System.out.println("Extension " + (x+1)) ;
						        KeywordBlock kwb = f.getExtension(x);
		
						        List kws = kwb.getList();
		
						        Iterator e = kws.iterator();
						        while (e.hasNext()) {
						            Keyword kw = (Keyword) e.next();
						            System.out.println(""+ kw.getName() + "\t\t\t"+  kw.getValue());
						        }
						    }
						}
					}

				} else {
					System.out.println(f.getFileName() + ": "+ f.getStringStatus());
				}
			}
		}
    }

}
