package org.renvivel.gasgano;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

/** This class represents a Fits File, stored anywhere on the disk.
*/

public class FitsFile extends DFSFile implements KeywordSet {
	
	/** array holding the keywords */
	private Vector keywordArray;
	
	/** table holding the keywords */
	private Hashtable hTable;
	
	/** memory and disk location */
	private String dataAddress;
	
	/** indicates the instrument of the file */
	private String instrument;
	
	/** indicates the telescope of the file */
	private String telescope;

	/** indicates the file signature */
	private String signature;
	
	/** MJD-OBS of observation, used to sort obs blocks */
	private String mjdObs;

	/** indicates a pipeline product */
	private boolean isPipeProduct = false; 
	
	/** indicates a compressed file */
	private boolean isCompressed = false;
	
	/** indicates that rule base information is present */
	private boolean hasRbInfo = false;
	
	/** classification string */
	private String classification; // if (isPipeProduct) this is overwritten by the keyword PRO.CATG

	/** global keyword filter */
	private static Vector keywordFilter;
	
	/** Header keywords are separated from the comment with this string */
	public static String COMMENT_TOKEN = " / ";
	
	/** Counter for 'benchmark' */
	public static long classificationTime=0L;
	
	/** Counter for 'benchmark' */
	public static long readHeaderTime=0L;
	
	/** Counter for 'benchmark' */
	public static int classificationNumber=0;

	/** Counter for 'benchmark' */
	public static int readHeaderNumber=0;
	
	/** Whether RA and DEC values are converted while parsing the header */
	static private boolean radecConvert = true;
	
	/** grouping keyword and its value, or null */
	private String groupingValue;
	
	/** size (bytes) of single fits header record = length of single keyword information card */
	public static final int FITS_REC_LENGTH = 80;
	
	/** size (bytes) of dates in fits headers, according to FITS Standard */
	public static final int DATE_LENGTH = 10;

	/** Creates a <code>FitsFile</code> object, parsing this fits file and entering the keywords into the local keyword table.
	*/
	
	public FitsFile (String address, RuleTable classificationRules, Keyword[] classIfFiltered) {
		init(address, classificationRules, classIfFiltered);
	}

	/** Creates a <code>FitsFile</code> object, parsing this fits file without classification rules.
	*/
	public FitsFile (String address, Keyword[] classIfFiltered) {
		init(address, null, classIfFiltered);
	}

	/** called in constructor, initialize and read header */	
	private void init(String address, RuleTable classificationRules, Keyword[] classIfFiltered) {
		// The status set by readFitsHeader decides everything below: 3 means the header was read
		// up to its END card. Files with any other status get no classification, instrument,
		// telescope, grouping, signature or MJD-OBS.
		dataAddress = address;
		readFitsHeader(); // updates status
		if (getStatus() == 3) { // header read completely
			// classify must run before addMetaKeywords, because the CLASSIFICATION meta keyword
			// copies the current classification value.
			classify(classificationRules);
			addMetaKeywords();
			determineInstrument();
			determineTelescope();
			determineGrouping();
			determineSignature();
			// This relies on isPipeProduct, which readFitsHeader sets when it finds a PRO.CATG
			// keyword.
			determineRbInfo();
			determineMjdObs();
			// keywords supplied?
			if (classIfFiltered!=null) {
				// The caller's array is updated in place. Entries whose name is not in the header
				// keep their previous value.
				for (int i=0; i<classIfFiltered.length; i++) {
					Keyword k = getKeyword(classIfFiltered[i].getName());
					if (k!=null) {
						classIfFiltered[i].setValue(k.getValue());
					}
				}
			}
		}
		// The header is dropped whatever the status. Any later getKeyword call reopens and rereads
		// the file from disk.
		freeHeaderMemory();
	}


	/** Enables or disables the conversion of RA and DEC values while parsing the header.
	*/
	public static void setRadecConversion(boolean b) {
		radecConvert = b;
	}
	
	/** Sets a global keyword filter. 
	*/
    public static void setKeywordFilter (Vector keywords) {
        keywordFilter = keywords;
    }

	/** Returns the global keyword filter Vector.
	*/
    public static Vector getKeywordFilter () {
        return keywordFilter;
    }
    
    /** Reads the keywords again (so they reflect any changes made to the file). Updates
    a Keyword[] array argument -- if specified.
    */
    public void updateKeywords (Keyword[] classIfFiltered) {
        // The classification is not recomputed here. The CLASSIFICATION meta keyword gets whatever
        // value classify last stored.
        if (!headerInMemory()) {
            // not already in memory
            readFitsHeader();
        }
		addMetaKeywords();
		// keywords supplied?
		if (classIfFiltered!=null) {
			for (int i=0; i<classIfFiltered.length; i++) {
				Keyword k = getKeyword(classIfFiltered[i].getName());
				if (k!=null) {
					classIfFiltered[i].setValue(k.getValue());
				}
			}
		}
		freeHeaderMemory();
    }
    
	/** Returns 'true' if the fits header is stored in memory.
	*/
    public boolean headerInMemory () {
        if ((hTable != null) && (keywordArray != null)) {
            return true;
        }
        return false;
    }

	/** put data file signature into <code>signature</code>
	*/
	private void determineSignature() {
		Keyword od = getKeyword("DATAMD5");
		if (od == null) {
			signature = new String("");
		} else {
			signature = new String(od.getValue());
		}
	}
	
	/** put data file instrument string into <code>instrument</code>
	*/
	private void determineInstrument() {
		Keyword inst = getKeyword("INSTRUME");
		if (inst == null) {
			instrument = new String("");
		} else {
			instrument = new String(inst.getValue());
		}
	}
	
	/** put data file telescope string into <code>telescope</code>
	*/
	private void determineTelescope() {
		Keyword tel = getKeyword("TELESCOP");
		if (tel == null) {
			telescope = new String("");
		} else {
			telescope = new String(tel.getValue());
		}
	}

	/** Determines the grouping value from the grouping keyword configured
	 *  for the instrument of this file.
	 */
	private void determineGrouping() {
		// Reset first, so the value stays null when the instrument has no grouping keyword or the
		// header lacks it.
		groupingValue = null;
		Keyword ki=null;
		// get name of the grouping keyword
		ki = Application.getInstrumentGrouping(getInstrument());
        if (ki == null) { return; }
        String groupKey = ki.getName();
		// get value of keyword
		ki = getKeyword(groupKey);
		if (ki == null) {
			// ok, not found
		} else {
			String groupValue = ki.getValue();
			// For example, group key "OBS.ID" with value "42" gives "OBS.ID = 42".
			groupingValue = groupKey+" = "+groupValue;
		}
	}

	/** Set <code>hasRbInfo</code> property.
    Checks pipeline products for the presence of the keyword PRO.REC1.RAW1.NAME.
    */
	private void determineRbInfo() {
		if (isPipeProduct) {
			if (getKeyword("PRO.REC1.RAW1.NAME")       != null) {
				// This flag is only ever set, never cleared, on later rereads.
				hasRbInfo = true;
			} 
		}
	}
	
	/** Set <code>mjdObs</code> property. MJD-OBS can be used to group 
	*	observation blocks according to this key word
	*/
	private void determineMjdObs() {
		Keyword kMjd = getKeyword("MJD-OBS");
		if (kMjd != null) {
			mjdObs = kMjd.getValue();
			if (mjdObs == null) {
				mjdObs = "";
			}
		} else {
			mjdObs = "";
		}
	}

	
	
	/** Frees the space which the header information takes.
	*/
	public void freeHeaderMemory() {
		hTable = null;
		keywordArray = null;
	}

	
	/**
	 * Finds the classification. A pipeline product takes PRO.CATG; otherwise the first matching
	 * rule wins, and the search is limited to the file's INSTRUME value when present. A header
	 * loaded here is freed afterwards, but one the caller already held is kept.
	 */
	public void classify(RuleTable rt) {
		long t=0;
		boolean wasInMemory = true;
		if (!headerInMemory()) {
			wasInMemory = false;
			// not already in memory
			readFitsHeader();
		} 
		
		if (Application.suitsDebug(5)) {
			t = System.currentTimeMillis();
		}
		
		// Cleared so that re-classifying never keeps a stale result when nothing matches.
		classification = null; // for re-classify
		if (isPipeProduct) {
			Keyword pc = getKeyword("PRO.CATG");
			if (pc != null) {
				classification = pc.getValue();
			}
		} else if (rt != null) {
			Keyword ki = getKeyword("INSTRUME");
			Enumeration en = null;
			
			if (ki != null) {
				en = rt.elements(ki.getValue());
			} else {
				en = rt.elements();
			}
			
			ClassificationRule cr = null;
			while (en.hasMoreElements()) {
				cr = (ClassificationRule) en.nextElement();
				if (cr!=null) {
					if (cr.match(this)) {
						classification = cr.getClassification();
						break;
					}
				}
			}
		}
		if (classification == null) {
			// Every file leaves classify with a non-null classification.
			classification = "UNCLASSIFIED";
		}
        if (!wasInMemory) {
            freeHeaderMemory();
        }
		// measure classifying overhead, if desired
		if (Application.suitsDebug(5)) {
			classificationTime += System.currentTimeMillis()-t;
			classificationNumber++;
		}
	}
	
	/** Determines if the Fits File is a pipeline product. 
	*/
	public boolean isPipelineProduct() {
		return isPipeProduct;
	}
	
	/** Returns the classification as string. This value is  
	determined by <code>classify</code>.
	*/
	public String getClassification() {
		return classification;
	}
	
	/** Returns the instrument keyword of the FITS file. 
	If the keyword INSTRUME is missing an empty string is returned.
	*/
	public String getInstrument() {
		return instrument;
	}
	
	/** Returns the telescope keyword of the FITS file. 
	If the keyword TELESCOP is missing an empty string is returned.
	*/
	public String getTelescope() {
		return telescope;
	}

	
	/** Returns the hash table holding the keywords of the Fits File.
	This function is needed by the table view Fits File display 
	(Exposes the Vector and Hashtable).
	*/
	public Hashtable getTable() {
		return hTable;
	}
	
	/** Returns the Vector holding the keywords of the Fits File.
	This function is needed by the table view Fits File display 
	(Exposes the Vector and Hashtable).
	*/
	public Vector getVector() {
		return keywordArray;
	}
	
	public int readData() {
		// Returns the status of readFitsHeader: 3 complete, 1 not found or decompression failed, 2
		// read error or no END card.
		int rv = readFitsHeader();
		freeHeaderMemory();
		return rv;
	}
	
	/** Reads all the keywords from the header of the Fits File.
	*/
	public int readFitsHeader() {
		long t=0;
		FileReader fr = null;
		if (Application.suitsDebug(5)) {
			t = System.currentTimeMillis();
		}
		dataRefreshed();
		// The status starts at 3 and is only lowered by the failure paths below.
		setStatus(3);
		boolean endFound = false;
		File file = new File(dataAddress);
		BufferedReader br = null;
		try {
			// The plain reader is opened even for compressed files, so a missing file is reported
			// as status 1 before any decompression starts.
			fr = new FileReader(dataAddress);
		} catch (FileNotFoundException e) {
			System.out.println("File not found: "+dataAddress);
			setStatus(1);
			return getStatus();
		}
		if (fr==null) {
			setStatus(2);
			return getStatus();
		}
		hTable = new Hashtable();
		keywordArray = new Vector();
		// determine if the file is compressed
		if (dataAddress.endsWith(".fits.Z")) {
			br = zcatFile(dataAddress);
			if (br == null) {
				try { fr.close(); } catch (IOException e) { }
				setStatus(1);
				return getStatus();
			}
			isCompressed = true;
		} else if (dataAddress.endsWith(".fits.gz")) {
			br = gzipFile(dataAddress);
			if (br == null) {
				try { fr.close(); } catch (IOException e) { }
				setStatus(1);
				return getStatus();
			}
			isCompressed = true;
		} else {
			br = new BufferedReader(fr);
		}
		try {
			char[] charbuf  = new char[FITS_REC_LENGTH];
			int numberRead=0;
			while (true) { // record read loop ...
				// read may return fewer characters than asked for. Characters accumulate until 80
				// of them form one header card, and a partial card at EOF is discarded.
				int n = br.read(charbuf, numberRead, charbuf.length - numberRead);
				if (n < 0) {
					break; // EOF
				}
				numberRead += n;
				if (numberRead==charbuf.length) { // full record read
					String line = new String(charbuf);
					// Reading stops at the first card starting with "END", and that card is not
					// stored.
					if (line.startsWith("END")) {
						endFound = true;
						break;
					} else {
						// Cards without '=' parse to null and are skipped by addKeyword. For a
						// duplicate name, the table keeps the last card while the vector keeps
						// every card.
						Keyword kw = parseKeyword(line);
						addKeyword(kw);
						numberRead=0; // line read
					}
				}
			}
		} catch (IOException ioe) {
			setStatus(2);
		}
		if (fr!=null) {
			try {
				br.close();
				fr.close();
			} catch (IOException npe0) {
			}
		}
		
		// is this a pipeline product? If so there should be a PRO.CATG keyword
		if (getKeyword("PRO.CATG") != null) {
			// Only ever set to true; a reread never clears it.
			isPipeProduct = true;
		} // else is raw file
		if (!endFound) {
			// Cards read before a missing END stay in the tables, but the status is 2.
			setStatus(2);
		}
		
		// measure read overhead, if desired		
		if (Application.suitsDebug(5)) {
			readHeaderTime += System.currentTimeMillis()-t;
			readHeaderNumber++;
		}
		return getStatus();
	}

	/** This method reads from a file which is compressed by gzip .
	@return a <code>BufferedReader</code>
	*/
	private BufferedReader gzipFile(String fName) {
		BufferedReader br = null;
		InputStreamReader fr = null;
		try {
			// Decompression is lazy, so only as much of the stream as the header needs is
			// inflated.
			fr = new InputStreamReader(new GZIPInputStream(new FileInputStream(fName)));
			br = new BufferedReader(fr);
		} catch (IOException ioe) {
			System.out.println("Error executing command: "+ioe.toString());
		}
		return br;
	}

	
	/** This methods reads the header of a file which is compressed by unix compress, using zcat.
	@return a <code>BufferedReader</code>
	*/
	private BufferedReader zcatFile(String fName) {
		String[] cmdArgs = {"zcat", fName};
		BufferedReader br = null;
		Runtime rt = null;
		Process proc = null;
		try {
			char[] cbuf = new char[FITS_REC_LENGTH];
			rt = Runtime.getRuntime();
			// If zcat cannot be started, exec throws, this returns null and the caller sets status
			// 1.
			proc = rt.exec(cmdArgs);
			int numberRead=0;
			boolean endReached = false;
			String line = new String("");
			br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			while (!endReached) { // read FITS record
				int n = br.read(cbuf, numberRead, cbuf.length - numberRead);
				if (n < 0) {
					break; // EOF
				}
				numberRead += n;
				if (numberRead==cbuf.length) { // full record read
					String newLine = new String(cbuf);
					if (newLine.startsWith("END")) {
						// The END card is kept, so the caller's record loop sees the same
						// 80-character cards and stops at END as for a plain file.
						line = line.concat(newLine);
						break;
					}
					line = line.concat(newLine);
					numberRead=0;
				}
			}
			br = new BufferedReader(new StringReader(line));
			// The process is killed once the header is buffered, so the data part is never
			// decompressed.
			proc.destroy();			
		} catch (IOException ioe) {
			System.out.println("Error executing command: "+ioe.toString());
		}
		return br;
	}

	
	/** Adds some keywords to the FITS file for performance reasons.
	*/
	public boolean addMetaKeywords() {
		boolean retVal = false; 
		// Without a header in memory nothing is added and false is returned.
		if (headerInMemory()) {
			Keyword classKw = new Keyword("CLASSIFICATION",classification);
			addKeyword(classKw);

			// These meta keywords replace any same-named header keyword in the table and are
			// appended to the vector.
			Keyword pathKw = new Keyword("FILE_PATH",getPathString());
			addKeyword(pathKw);

			Keyword pipeKw = new Keyword("PIPE_PRODUCT",null);
			if (isPipelineProduct()) {
				pipeKw.setValue("T");
			} else {
				pipeKw.setValue("F");
			}
			addKeyword(pipeKw);

			retVal = true;

		}
		return retVal;
	}
	
	/** The <code>parseKeyword</code> method parses one line of Fits text into a keyword.
	@param <code>line</code> String with one, 80 chars long, fits keyword.
	*/
	private Keyword parseKeyword(String line) {
		String keyName = null;
		String keyValue = null;		
		Keyword key = null;
		// indexOf returns -1 when the card has no '='. substring(0, -1) then throws, and the card
		// is skipped.
		int sign = line.indexOf('=');
		try {
			keyName = line.substring(0, sign).trim();
		} catch (StringIndexOutOfBoundsException se) { // most likely no '='
			return key;
		}
		// if no comment, comIndex < 0
		int comIndex = line.indexOf(COMMENT_TOKEN, sign); 
		// find substring up to comIndex
		if (comIndex < 0) {
			comIndex = line.length();
		}
		try {
			// Values are only trimmed, so a quoted string value keeps its quotes. For example,
			// "NAXIS   =   2 / axes" gives name "NAXIS" and value "2".
			keyValue = line.substring(sign+1, comIndex).trim();
		} catch (StringIndexOutOfBoundsException e) { 
			return key;
		}
		// optionally convert RA and DEC values
		if (radecConvert) {
			if (keyName.equals("RA")) {
				keyValue = Application.RAconvert(keyValue);
			}
			if (keyName.equals("DEC")) {
				keyValue = Application.DECconvert(keyValue);
			}
		}		
		key = new Keyword(keyName,keyValue);			
		return key;
	}
	
	/** Returns the file representing this object.
	*/
	public File getPath() {
		return new File(dataAddress);
	}
	
	/** Returns the address of the file on disk associated with this Fits File.
	*/
	public String getAddress() {
		return dataAddress;
	}
	
	/** Retrieves a named keyword from the Keyword Table. Initiates the reading of the file if the header is not yet present.
	@param name "Primary Key" of Keyword.
	@return <code>null</code> if no keyword under 'name' exists or if file/header is not read. 
	*/
	
	public Keyword getKeyword(String name) {
		Keyword kw = null; 
		if (hTable == null) {
			// if not yet read, go get it
			readFitsHeader();
		}
		if (hTable == null) {
			// header could not be read
			return kw;
		}
		kw = (Keyword) hTable.get(name);
		return kw;
	}
	
	/** Adds the keyword to the local keyword table (<code>hTable</code>).
	*/
	public void addKeyword(Keyword key) {
		if (key != null) {
			try {
				// A keyword with a null name fails here and is stored only in the vector.
				hTable.put(key.getName(),key);
			} catch (java.lang.NullPointerException npe) {
				System.out.println("error:"+npe.toString());
			}
			keywordArray.addElement(key);
		}
	}
	
	/** Does nothing; keywords are not removed from the local keyword table.
	*/
	public void removeKeyword(String KeyName) {
	}
	
	
	/** Reads a Keyword name and prints the keyword name and value pair to the standard
	output (system.out.println(...)).
	*/
	public void printKeyword(String keyName) {
		Keyword key = (Keyword) getKeyword(keyName);
		if (key != null) {
			System.out.println(key.getName()+":\t\t\t"+key.getValue());
		} else {
			System.out.println(keyName+":\t\t\tundefined");
		}
	}
	
	/**
	 *  Returns (intermediate) grouping value of this fits file if defined 
	 *  for this instrument, or null otherwise
	 */
    public String getIntermediateGrouping() {
    	return groupingValue;
    }
    
	/**
	 *  Returns the DATAMD5 signature of this fits file, or "" if unavailable
	 */
    public String getSignature() {
    	return signature;
    }
    
    /**
     * 	Returns MJD-OBS of observation according to the value of keyword MJD-OBS
     * 	or "" if unavailable
     */
    public String getMjdObs() {
    	return mjdObs;
    }
    
	/** 
	 *  Returns TRUE if this fits file has rule based information (PRO files only)
	 */
    public boolean containsRbInfo() {
    	return hasRbInfo;
    }

}
