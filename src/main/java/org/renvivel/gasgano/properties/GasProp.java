package org.renvivel.gasgano.properties;

import jal.String.Sorting;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.tools.DirUtils;

/**
 * Contains the Gasgano properties, with some utility functions.
*/   
public class GasProp extends Properties implements PropertySource {


    //=========================================================================
    //===        Class variables                                            ===
    //=========================================================================

    /**
     * Flag which indicates if the environment is safe or not.
     */
    private static int safeEnv = -1; // This is set to 0 if not safe, 1 if
                                     // safe, and -1 if it has not been
                                     // checked (this needs to be done in the
                                     // GUI thread)

        public static int periodMin = 63;
        /**
         * Exclusive bounds for DBOBS_PERIOD, checked in loadProperties; values outside them are
         * reset to periodMin.
         */
        public static int periodMax = 80;
    //=========================================================================
    //===        Constants                                                  ===
    //=========================================================================
    public static final String UNKNOWN_PROGRAM_ID = "Unknown Program";
    public static final String UNKNOWN_OBSERVATION_ID= "Unknown Observation";
    public static final String UNKNOWN_TELESCOPE_ID = "Unknown Telescope";

    /**
     * Constants used as enumeration type for the tree type requested to
     * the factory.
     */
    public static final int TREE_DEFAULT = 0;
    public static final int TREE_DIRECTORY = 1;
    public static final int TREE_TELESCOPE = 2;

	//--- 
	public static final String SHOW_EXTENSIONS_KEY = "SHOW_EXTENSIONS";
	
    // =====================================================================
    // ===        Constants and default configuration values              ===
    // =====================================================================
    public static final String AUTO_DISPLAY_FILE = "AUTO_DISPLAY";
    public static final String KEYWORDLIST_DIR = "gasgano/keywords";
    public static final String SCRIPTS_DIR = "gasgano/scripts";
    public static final String FILTER_FILE =
                                        "gasgano/config/filter.rul";
    public static final String CLASSRULE_FILE =
                                        "gasgano/config/VLT.rul";
    public static final String TFITS_TO_VIEWER = "";
    public static final String FITS_TO_VIEWER = "";
    public static final String CUBE_TO_VIEWER = "";
    public static final String TEXTFILE_EXTENSIONS = "ascii;paf;longlog;log";
    public static final String FRAME_BOUNDS = "8,100,920,650";
    public static String VERBOSE_LEVEL = "0";
    public static String PRINT_FONT = "Monospaced:16";
    public static String PRINT_ORIENTATION = "P";
    public static String COMPONENT_FONT = "Dialog:14";
    public static String DATA_FILES = "";
    public static String UPDATE_TIMER = "0";
    //
    public static String DISPLAY_COLUMNS =
             "CLASSIFICATION:TPL.ID:ORIGFILE:TPL.EXPNO:TPL.NEXP";
    public static String DISPLAY_COLUMNS_SIZE =
                    "0:0:0:0:0";
    //
    public static String OB_STATUS_FROM_DB_REQUIRED = "false";
    public static String OBSTATUS_MAPPING =
  "P:Partially defined D:Defined Q:queued for scheduling I:Initiated S:Started p:Paused during execution A:Aborted X:Executed R:Reduced C:Completed L:released K:Cancelled ";

    public static String DB_SERVER_URL = "";
    public static String DB_USER_NAME = "qc";
    public static final String RADEC_CONVERSION =
                                        "true";
    public static final String SHORT_FILENAME =
                                        "true";
    public static final String DBOBS_REQUIRED =
                                        "false";
        /**
         * This is the URL to access the observation database.
         */
    public static final String DBOBS_SERVER_URL = "";
    public static final String DBOBS_SERVER_ID =
                                        "";
    public static final String DBOBS_USERID = "";
    public static final String DBOBS_PERIOD =
                                        "66";
    public static final String MENU_CUSTOM1 = "";
    public static final String MENU_CUSTOM2 = "";
    public static final String MENU_CUSTOM3 = "";
    public static final String MENU_CUSTOM4 = "";
    public static final String MENU_CUSTOM1_LBL = "Custom  Menu1";
    public static final String MENU_CUSTOM2_LBL = "Custom  Menu2";
    public static final String MENU_CUSTOM3_LBL = "Custom  Menu3";
    public static final String MENU_CUSTOM4_LBL = "Custom  Menu4";
    public static final String MENU_RETRIEVE =
                        "dpclient  -renameschema ARCFILE -outpath ";
    public static final String DBOBS_INSTRUMENT =
                "All";
    public static final String INSTRUMENT_GROUPING =
                "ISAAC=;FORS1=;FORS2=;UVES=;VIMOS=;NAOS+CONICA=;EFOSC=;CES=;SUSI=;SOFI=;EMMI=;WFI=;VINCI=;MIDI=";
    public static String DBOBS_DISPLAY_COLUMNS =
             "CLASSIFICATION:RA:DEC:TPL.EXPNO:TPL.NEXP";
    public static String DBOBS_DISPLAY_COLUMNS_SIZE =
                    "0:0:0:0:0";

    public static String SHORTEN_FILES_PATH = "true";
    public static String MJD_SORTING  = "false";
	
	//
	public static String SHOW_EXTENSIONS = "true";
    public static String PRINTER_NAME = "lp";

        /**
         * List of instruments to be presented in the add observation wizard.
         */
    public static String DBOBS_INSTRUMENTS  = "ISAAC;FORS1;FORS2;UVES;VIMOS;CONICA;EFOSC;CES;SUSI;SOFI;EMMI;WFI;VINCI;MIDI";

        public static final String RECIPE_SET = "RECIPE_SET";


    //=========================================================================
    //===        Static members                                             ===
    //=========================================================================

    /**
     * the properties as a static class member
     */
    private static GasProp properties;

    /**
     * all the change listeners
     */
    private static Vector changeListeners = new Vector();


    //=========================================================================
    //===        Data members                                               ===
    //=========================================================================

    /**
     * where we originally loaded from
     */
    private String sourceFile = null;
    /**
     * Debugging utilities.
     */
    private boolean debug = false;
    /**
     * Mapping between the observation block status from DB and the associated char.
     */
    public Vector obsStatus = new Vector();
    /**
     * Mapping between the observation block status from DB and the associated meaning.
     */
    public Vector obsStatusMeaning = new Vector();
    /**
     * The displayed columns and their sizes, for the file system and database views.
     */
    public Vector fsDisplayColumns;
    public Vector fsDisplayColumnsSize;
    public Vector dbDisplayColumns;
    public Vector dbDisplayColumnsSize;
    public Vector dataFiles;
    public Vector textFileExtensions;
    /**
     * A mapping between library name (String) and list of valid recipes (List).
     */
    private Map recipeSet;
    public Vector instruments;
    public Vector instrumentGrouping;
    public Vector dbInstruments;


    //=========================================================================
    //===        Public methods                                             ===
    //=========================================================================

    public GasProp() {

        // initializes the predefined keys

        put("KEYWORDLIST_DIR", KEYWORDLIST_DIR);
        put("SCRIPTS_DIR", SCRIPTS_DIR);
        put("FILTER_FILE", FILTER_FILE);
        put("CLASSRULE_FILE", CLASSRULE_FILE);
        put("TFITS_TO_VIEWER", TFITS_TO_VIEWER);
        put("FITS_TO_VIEWER", FITS_TO_VIEWER);
        put("CUBE_TO_VIEWER", CUBE_TO_VIEWER);
        put("TFITS_VIEWER_TYPE", "");
        put("FITS_VIEWER_TYPE", "");
        put("CUBE_VIEWER_TYPE", "");
        put("TEXTFILE_EXTENSIONS", TEXTFILE_EXTENSIONS);
        put("VERBOSE_LEVEL", VERBOSE_LEVEL);
        put("DISPLAY_COLUMNS", DISPLAY_COLUMNS);
        put("DISPLAY_COLUMNS_SIZE", DISPLAY_COLUMNS_SIZE);
        put("OB_STATUS_FROM_DB_REQUIRED",
            OB_STATUS_FROM_DB_REQUIRED);
        put("DB_SERVER_URL", DB_SERVER_URL);
        put("DB_USER_NAME", DB_USER_NAME);
        put("PRINT_FONT", PRINT_FONT);
        put("PRINT_ORIENTATION", PRINT_ORIENTATION);
        put("COMPONENT_FONT", COMPONENT_FONT);
        put("FRAME_BOUNDS", FRAME_BOUNDS);
        put("DATA_FILES", DATA_FILES);
        put("RADEC_CONVERSION", RADEC_CONVERSION);
        put("SHORT_FILENAME", SHORT_FILENAME);
        put("UPDATE_TIMER", UPDATE_TIMER);
        put("DBOBS_REQUIRED",
                                                DBOBS_REQUIRED);
        put("DBOBS_SERVER_URL",
                                                DBOBS_SERVER_URL);
        put("DBOBS_SERVER_ID",
                                                DBOBS_SERVER_ID);
        put("DBOBS_USERID",
                                                DBOBS_USERID);
        put("DBOBS_PERIOD",
                                                DBOBS_PERIOD);
        put("MENU_CUSTOM1", MENU_CUSTOM1);
        put("MENU_CUSTOM2", MENU_CUSTOM2);
        put("MENU_CUSTOM3", MENU_CUSTOM3);
        put("MENU_CUSTOM4", MENU_CUSTOM4);
        put("MENU_CUSTOM1_LBL", MENU_CUSTOM1_LBL);
        put("MENU_CUSTOM2_LBL", MENU_CUSTOM2_LBL);
        put("MENU_CUSTOM3_LBL", MENU_CUSTOM3_LBL);
        put("MENU_CUSTOM4_LBL", MENU_CUSTOM4_LBL);
        put("MENU_RETRIEVE", MENU_RETRIEVE);
        put("INSTRUMENT_GROUPING", INSTRUMENT_GROUPING);
        put("DBOBS_INSTRUMENT", DBOBS_INSTRUMENT);
        put("DBOBS_DISPLAY_COLUMNS", DBOBS_DISPLAY_COLUMNS);
        put("DBOBS_DISPLAY_COLUMNS_SIZE",
            DBOBS_DISPLAY_COLUMNS_SIZE);

        put("SHORTEN_FILES_PATH", SHORTEN_FILES_PATH);
        put("MJD_SORTING", MJD_SORTING);

        put("SHOW_EXTENSIONS", SHOW_EXTENSIONS);
        put("PRINTER_NAME", PRINTER_NAME);
		put("OBSTATUS_MAPPING", OBSTATUS_MAPPING);
        put("DBOBS_INSTRUMENTS", DBOBS_INSTRUMENTS);
	    put("AUTO_DISPLAY", "false");
        // The Vectors are built last so that they reflect the defaults just put.
        buildVectors();
    }

    /**
     * A quick way to construct a GasProp object with a file.
     * @param filePath  The file to be loaded.
     */
    public GasProp(String filePath) {
        // Defaults are put first and the file then overrides them. A failed load leaves only the
        // defaults, since the result is not checked.
        this(); // Call the default constructor
        loadProperties(filePath);
    }

    /**
     * A copy constructor.
     * NOTE: This construtor is init from a copyFrom
     */
    public GasProp(GasProp gp) {
        copyFrom(gp);
    }

    /**
     * copies the properties from the given object into itself
     * @param source what to copy from
     */
    public void copyFrom(GasProp source) {
        this.sourceFile = source.sourceFile;
        this.debug = source.debug;
        // Clearing first makes sure keys absent from the source don't survive in this object. The
        // copy constructor does not run the default constructor, so only the source's keys end up
        // here.
        clear();
            Enumeration e = source.propertyNames();
            while (e.hasMoreElements()) {
                String p =  new String((String) e.nextElement());
                put(p, new String(source.getProperty(p)));
            }
            buildVectors();
            // buildVectors has just rebuilt the sizes from the stored strings. Cloning the
            // source's size Vectors afterwards keeps widths set through columnSizeChanged that
            // dumpVectors has not yet written back. The clone is shallow, so the elements are
            // shared.
            fsDisplayColumnsSize = ( Vector ) source.fsDisplayColumnsSize.clone();
            dbDisplayColumnsSize = ( Vector ) source.dbDisplayColumnsSize.clone();
    }

        /**
         * Parses the input string into a Vector of token strings.
         * @param   property    the string to be scanned.
         * @param   sep     the separator.
         * @return  the Vector of token strings.
         */
        public static Vector stringScanner(String property, char sep) {

            // Null input yields null rather than an empty Vector, so callers that call size() on
            // the result need the key to be present.
            if (property == null) return null;

            Vector v = new Vector();
            int colonpos;
            // Tokens are trimmed. Empty input gives an empty Vector and a trailing separator adds
            // no final token, but consecutive separators give an empty token. Example: "a: b:"
            // gives ["a","b"] and "a::b" gives ["a","","b"].
            for (int i = 0; i < property.length(); i = colonpos + 1) {
                colonpos = property.indexOf(sep, i);
                if (colonpos == -1) colonpos = property.length();
                v.addElement(property.substring(i, colonpos).trim());
            }
            return v;
        }


        /**
         * Builds a string from a Vector of token strings using the input separator.
         * @param   property    the Vector to be scanned.
         * @param   sep     the separator.
         * @return  the built string.
         */
        public static String stringBuilder(Vector property, char sep) {
            StringBuffer sb = new StringBuffer("");

            // A null Vector yields "", and the separator goes only between elements: ["a","b"]
            // with ':' gives "a:b".
            if (property == null) return sb.toString();

            int i;
            for (i = 0; i < property.size(); i++) {
                sb.append(property.elementAt(i).toString());
                if (i != property.size() - 1) sb.append(String.valueOf(sep));
            }
            return sb.toString();
        }


    /**
     * Loads the properties from the given file into the object.
     * If one of the predefined key was not found then the default
     * value is assigned to the key.
     *
     * @param filePath The location of the property file to be loaded.
     * @return true if succesfull otherwise false.
     */
    public boolean loadProperties(String filePath) {
        // This local flag, not the field, controls the dump below.
        boolean debug = false;
        FileInputStream fileStream = null;

        // sourceFile is recorded before opening, so even after a failed load saveProperties()
        // targets this path. Properties.load adds to the existing entries, so keys missing from
        // the file keep the defaults put by the constructor.
        sourceFile = filePath;
        try {
            fileStream =
                new FileInputStream(filePath);
            load(fileStream);
        } catch(IOException ioe) {
            return(false);
        } finally {
            if (fileStream != null) {
                try { fileStream.close(); } catch (IOException e) { }
            }
        }
        // Restores the default frame bounds when the key is absent or is not four integers.
        if( getProperty("FRAME_BOUNDS") == null || !getProperty("FRAME_BOUNDS").matches("([-+]?\\d+,){3}[-+]?\\d+"))
                put( "FRAME_BOUNDS", FRAME_BOUNDS);

        if (debug) {
            // Dumps all the values.
            for( Enumeration e = propertyNames(); e.hasMoreElements(); ) {
                String key =  new String((String) e.nextElement());
                String value = new String(getProperty(key));
                 System.out.println(key + "=" + value +
                                   " (object: '" +
                                   value.getClass().getName() + "')");
            }
        }
                // Keeps "All" or a period strictly between periodMin and periodMax, which is 64 to
                // 79 with 63 and 80. Anything else, including a non-numeric value, becomes
                // periodMin; "80" or "abc" is replaced by "63".
                String period = getProperty("DBOBS_PERIOD");
                try {
                        if( !period.equals("All"))
                                if( (periodMin >= Integer.parseInt( period)) || (Integer.parseInt( period) >= periodMax))
                                        put( "DBOBS_PERIOD", String.valueOf(periodMin));
                } catch( java.lang.NumberFormatException nfe) {
                        put( "DBOBS_PERIOD", String.valueOf(periodMin));
                }
                buildVectors();
                return(true);
    }


    /**
     * Parses the properties into the vector data members.
     */
    private void buildVectors() {
        String prop = null;

        instrumentGrouping = null;
        obsStatus = new Vector();
        obsStatusMeaning = new Vector();
        fsDisplayColumns = null;
        fsDisplayColumnsSize = null;
        dbDisplayColumns = null;
        dataFiles = null;
        textFileExtensions = null;
        // Every call starts from fresh collections, so edits to these Vectors not yet written back
        // by dumpVectors are lost.
        recipeSet = new HashMap();

        if( getProperty("OBSTATUS_MAPPING") != null &&
                        !getProperty("OBSTATUS_MAPPING").equals("")) {
                prop = (new String(getProperty("OBSTATUS_MAPPING")));

                if( ':' == prop.charAt(0));
                int colonpos2;
                // Parses entries of the form "c:meaning ", where c is the single character just
                // before the colon and one space separates the meaning from the next code. The
                // loop update leaves i on the next entry's colon, so indexOf finds that colon
                // again. Example: in "P:Partially defined D:Defined " the colons are at 1 and 21,
                // giving 'P' and substring(2, 19) = "Partially defined".
                for (int i = 0; i < prop.length(); i = colonpos2-1, i++) {
                        int colonpos = prop.indexOf(":", i);
                        // A colon in the first position has no code character before it, so
                        // parsing stops there.
                        if( colonpos==0) break;
                        colonpos2 = prop.indexOf(":", colonpos+1);
                        if (colonpos2 == -1) colonpos2 = prop.length()+1;
                        obsStatus.addElement(new Character(prop.charAt(colonpos - 1)));
                        // The end index drops the space and the code character before the next
                        // colon. For the last entry colonpos2 is length+1, so exactly one trailing
                        // character is dropped; the trailing space that dumpVectors writes
                        // supplies it.
                        obsStatusMeaning.addElement(prop.substring(colonpos + 1, colonpos2 - 2));
                }
                if (debug)
                        for( int i = 0; i < obsStatus.size(); i++)
                                System.out.println(obsStatus.elementAt(i).toString() +
                                                                        "+" + obsStatusMeaning.elementAt(i).toString());
        }

        if( getProperty("DATA_FILES") != null) {
                prop = getProperty("DATA_FILES");
                dataFiles = stringScanner(prop,';');
        }

        prop = getProperty("DISPLAY_COLUMNS");
        fsDisplayColumns = stringScanner(prop,':');
        prop =
                getProperty("DISPLAY_COLUMNS_SIZE");
        fsDisplayColumnsSize = stringScanner(prop,':');
        // Any count mismatch discards all configured widths rather than padding them. The rebuilt
        // elements are Integer zeros while parsed ones are Strings, so readers of these Vectors
        // should go through toString(); columnSizeChanged also stores Integers.
        if (fsDisplayColumnsSize.size() != fsDisplayColumns.size()) {
                if (debug)
                        System.out.println("Extending the Size vector to " + fsDisplayColumns.size());
                fsDisplayColumnsSize = new Vector();
                for( int i = 0; i < fsDisplayColumns.size(); i++)
                        fsDisplayColumnsSize.addElement( new Integer(0));
        }
        prop = getProperty("DBOBS_DISPLAY_COLUMNS");
        dbDisplayColumns = stringScanner(prop,':');
        prop =
                getProperty("DBOBS_DISPLAY_COLUMNS_SIZE");
        dbDisplayColumnsSize = stringScanner(prop,':');
        if (dbDisplayColumnsSize.size() != dbDisplayColumns.size()) {
                System.out.println("Extending the Size vector to " + dbDisplayColumns.size());
                dbDisplayColumnsSize = new Vector(dbDisplayColumns.size());
                for( int i = 0; i < dbDisplayColumns.size(); i++)
                        dbDisplayColumnsSize.addElement( new Integer(0));
        }

        prop = getProperty("TEXTFILE_EXTENSIONS");
        textFileExtensions = stringScanner(prop,';');

        // Each entry is "recipes=library". The key is the part after the first '=', passed through
        // DirUtils.convertAbsoluteDir, and the value is the comma-separated recipe list before it.
        // Entries without '=' are skipped, and a repeated library keeps the last entry.
        prop = getProperty(RECIPE_SET);
        if (prop != null)
        {
            List librarySet = stringScanner(prop, ';');
            for (int i = 0; i < librarySet.size(); i++)
            {
                String tmpString = (String)librarySet.get(i);
                int equalIndex = tmpString.indexOf('=');
                if (equalIndex != -1)
                {
                    String libName =
                        tmpString.substring(equalIndex+1, tmpString.length());

                    recipeSet.put(DirUtils.convertAbsoluteDir(libName),
                                  tmpString.substring(0, equalIndex));
                }
            }
        }

        prop = getProperty("INSTRUMENT_GROUPING");
                // read the instruments and their associated keywod list from the corresponding property
                instrumentGrouping = stringScanner(prop, ';');
                instruments = new Vector();
                String inst, tmpString;
                int equalIndex;
                // Afterwards instruments and instrumentGrouping are parallel: instruments[i] names
                // an instrument and instrumentGrouping[i] holds its comma-separated keyword list.
                // Entries without '=' and repeated instruments are removed, with the first one
                // winning. After each removal i is stepped back so the shifted element is still
                // examined. Example: "ISAAC=A,B;FORS1;ISAAC=C" gives ["ISAAC"] and ["A,B"].
                for( int i = 0; i < instrumentGrouping.size(); i++) {
                        tmpString = (String) instrumentGrouping.elementAt(i);
                        equalIndex = tmpString.indexOf('=');
                        if( equalIndex==-1) {
                                instrumentGrouping.removeElementAt(i);
                                i--;
                        } else {
                                inst = tmpString.substring(0, equalIndex);
                                if( instruments.contains(inst)) {
                                        instrumentGrouping.removeElementAt(i);
                                        i--;
                                }else {
                                        instruments.addElement(inst);
                                        instrumentGrouping.setElementAt(tmpString.substring(equalIndex+1,tmpString.length()), i);
                                }
                        }
                }
                // read the instrument list for the Wizard if defined
                prop = getProperty("DBOBS_INSTRUMENTS");
                dbInstruments = stringScanner(prop, ';');
    }

    /**
     * Save the content of the *Vector data members in the hashtable prior to save the file.
     */
    public void dumpVectors() {
                boolean debug = false;
        StringBuffer t = new StringBuffer("");
        // Each entry is written as "c:meaning " with a trailing space, which is the layout
        // buildVectors parses.
        for( int i = 0; i < obsStatus.size(); i++)
            t.append(obsStatus.elementAt(i).toString() +
                                ":" + obsStatusMeaning.elementAt(i).toString() + " ");
                if( debug)
                        System.out.println(t);
                put("OBSTATUS_MAPPING", t.toString());

                put("DISPLAY_COLUMNS", stringBuilder(fsDisplayColumns,':'));

        put("DBOBS_DISPLAY_COLUMNS", stringBuilder(dbDisplayColumns,':'));

                put("DISPLAY_COLUMNS_SIZE",  stringBuilder(fsDisplayColumnsSize,':'));

        put("DBOBS_DISPLAY_COLUMNS_SIZE",  stringBuilder(dbDisplayColumnsSize,':'));

                // Relies on the parallel layout built by buildVectors. The trailing ';' adds no
                // token when stringScanner reads it back.
                t = new StringBuffer("");
                for( int i = 0; i < instruments.size(); i++)
                        t.append(instruments.elementAt(i) + "=" + instrumentGrouping.elementAt(i) + ";");
                put("INSTRUMENT_GROUPING", t.toString());
        put("DBOBS_INSTRUMENTS", stringBuilder(dbInstruments,';'));
    }



    /**
     * Saves the current property set to the property set from which it
     * was originally loaded.
     *
     * @return true if successful otherwise false.
     */
    public boolean saveProperties() {
        return saveProperties(sourceFile);
    }

    /**
     * Returns the absolute filename of source file.
     */
    public String getSourceFile()
    {
        return sourceFile;
    }

    /**
     * Saves the current property set to the given file.
     *
     * @param filePath  The path from where the file was loaded and where it
     *                  should be saved.
     * @return true if successful otherwise false.
     */
    public boolean saveProperties(String filePath) {

        Vector tmpVect = new Vector();
        String[] tmpArray = null;
        FileWriter fileOutputStream = null;

        // An object not loaded from a file has no source path, so nothing is written and false is
        // returned.
        if (filePath == null) { return false; }

                // The Vectors are written back into the table first so that edits made to them
                // reach the file.
                dumpVectors();

        for( Enumeration e = propertyNames(); e.hasMoreElements(); )
            tmpVect.addElement(e.nextElement());

        tmpArray = new String[tmpVect.size()];
        tmpVect.copyInto(tmpArray);

        // Keys are sorted so the file keeps a stable order between saves.
        Sorting.sort(tmpArray, 0, tmpArray.length);

        try {
            fileOutputStream = new FileWriter(filePath);
            // Adds a comment line and the date to the file.
            String header = "# Gasgano Application Properties \n"+
                            "# Date: "+new Date()+"\n";
            fileOutputStream.write(header, 0, header.length());
            for (int i = 0; i < tmpArray.length; i++) {
                String value =
                    escape((String)get(tmpArray[i]));
                String line = tmpArray[i] + "=" +value+"\n";
                // Writes the line in the file
                fileOutputStream.write(line, 0, line.length());
            }
            fileOutputStream.close();
        } catch(IOException ioe) {
            if (fileOutputStream != null) {
                try { fileOutputStream.close(); } catch (IOException e) { }
            }
            return(false);
        }
        return(true);
    }

    /**
     * Add a property listener to the listener list
     * @param l the listener
     */
    public static void addChangeListener(GasPropListener l)
    {
	// Vector allows duplicates, so a listener added twice is notified twice; remove drops only the
	// first occurrence.
	changeListeners.add(l);
    }

    /**
     * Remove a property listener from the listener list
     * @param l the listener
     */
    public static void removeChangeListener(GasPropListener l)
    {
	changeListeners.remove(l);
    }

    private static void notifyListeners(boolean dataModelChange) {
          // Listeners are called in registration order, on the calling thread.
          for (int i=0; i < changeListeners.size(); i++)
	    ((GasPropListener) changeListeners.elementAt(i)).newProperties(dataModelChange);
	}


    /**
     * Sets the global properties objects to a  given one. Afterwards all
     * Listeners are notified. Note: the dataModel is not changed !
     */
    public static void setProperties(GasProp prop)
    {
        setProperties(prop, false);
    }


    /**
     * Sets the global properties objects to a  given one. Afterwards all
     * Listeners are notified.
     */
    public static void setProperties(GasProp prop, boolean dataModelChange)
    {
        // The global is replaced before notifying, so listeners calling getProperties() see the
        // new object. With dataModelChange the Vectors are first rebuilt from the stored strings.
        properties = prop;
        if( dataModelChange) {
                properties.buildVectors();
		}

        // Contact the property data base to set the Property source
        PropertyDB.getInstance().setPropertySource(properties);
	notifyListeners(dataModelChange);
    }

    /**
     * Retrieves the global properties objects.
     * @return the properties object
     */
    public static GasProp getProperties()
    {
	return properties;
    }


    /**
     * This method to inform the application that is is running in an
     *  "unsafe" environment. Please note that this call is only allowed from
     * the arguments parsing routine (which is run before the GUI is
     * initialized).
     */
    public static void setEnvironmentUnsafe()
    {
        // Only the unchecked state changes, so once isEnvironmentSafe has decided, this call has
        // no effect.
        if (safeEnv == -1)
        {
            safeEnv = 0;
        }
    }

    /**
     * Returns true if the environment is safe. To ensure that the environment
     * is really safe you need to call this function from the GUI thread.
     */
    public static boolean isEnvironmentSafe() {

        // When safeEnv is already 0 or 1 this is the final answer and the checks below are
        // skipped.
        boolean rc = (safeEnv != 0); // check only for 'not entirely unsafe'

        // The checks run once and the stored result is returned afterwards. A missing class marks
        // the environment unsafe and switches off the matching database option in the global
        // properties, which setProperties must therefore have set already.
        if (safeEnv == -1) {
            safeEnv = 1; // assumed safe until one of the checks fails
            // --- Insert environment checks here ---------------------------

            try {
                // Check that the library class is available
                Class.forName("org.renvivel.gasgano.datamodel.OBStatusDictionary");
            }
            catch (Exception cnfe) {
                safeEnv = 0;
                getProperties().put("OB_STATUS_FROM_DB_REQUIRED", "false");
            }

            try {
                // Check that the library class is available
                Class.forName("org.renvivel.gasgano.datamodel.database.DBDataModel");
            }
            catch (Exception cnfe) {
                safeEnv = 0;
                getProperties().put("DBOBS_REQUIRED", "false");
            }

                        // Evaluate the safestatus. This may be 0 now.
                        rc = (safeEnv != 0);
            if (rc)
            {
                System.out.println("Gasgano running in 'safe' environment.");
                }
            // --------------------------------------------------------------
        }

        return rc;
    }

    /**
     * This methods is called when a column's size is changed in a table by the user.
     */
    public static void columnSizeChanged(int code, String columnName,int newSize) {
        Vector columnSize = null;
        Vector displayCols;
        int pos = 0;

        // select the model to access, according to the code
        if( code == 0) {
            // Code 0 selects the file system view and 1 the database view. Both read the global
            // properties, so setProperties must have run.
            displayCols = GasProp.getProperties().fsDisplayColumns;
            columnSize = GasProp.getProperties().fsDisplayColumnsSize;
        } else if( code == 1) {
            displayCols = GasProp.getProperties().dbDisplayColumns;
            columnSize = GasProp.getProperties().dbDisplayColumnsSize;
        } else {
            System.out.println("gasgano internal error in Application::columnSizeChanged");
            return;
        }

        // Locate the column that's been changed. Note that the column index is not used as the Tree may be
        // filtered out and the column index could be wrong.
        pos = displayCols.indexOf(columnName);
        // The name lookup takes the first matching column. The width stays in memory as an Integer
        // and reaches the file only through saveProperties.
        if( pos != -1){
            Integer nSize = new Integer( newSize);
            // update preferences
            columnSize.setElementAt( nSize, pos);
        }else
            System.out.println("gasgano internal error: " + columnName + " is not in the displayed keywords preferences");
    }

    public Keyword[] getInstrumentGrouping(String instrument){
        Keyword[] rc = null;
        // Returns null for an unknown instrument or an empty keyword list.
        int instIdx = instruments.indexOf(instrument);
        if( instIdx!=-1) {
            String tmpString = (String) instrumentGrouping.elementAt(instIdx);
            if( tmpString.length() > 0) {
                // Keywords are split on commas, trimmed and blanks skipped: "DET.DIT, ,INS.MODE"
                // gives two keywords, and ", ," gives a zero-length array.
                String kwords[] = tmpString.split(",");
                ArrayList kwVec = new ArrayList();
                for( int i = 0; i < kwords.length; i++) {
                    String kw = kwords[i].trim();
                    if( kw.length() > 0)
                        kwVec.add( new Keyword(kw, "null"));
                }
                rc = new Keyword[kwVec.size()];
                kwVec.toArray( rc);
                return rc;
            }
        }
        return rc;
    }

    public boolean hasInstrumentGrouping( String instrument) {
        // True even when the instrument's keyword list is empty, in which case
        // getInstrumentGrouping returns null.
        return instruments.indexOf( instrument) != -1 ;
    }


	/**
	 * Escape the backslash and the non-ASCII characters in the property string,
	 * as Properties.load reads them back
	 * @param value original value
	 * @return escaped value
	 */
	private static String  escape ( String value ) {
		StringBuffer escapedValue = new StringBuffer ();
		
		if ( value != null ) {
			for ( int i = 0; i < value.length (); i++ ) {
				if ( value.charAt ( i ) == '\\' ) {
					escapedValue.append ( '\\' );
				}
				if ( value.charAt ( i ) > '~' ) {
					escapedValue.append ( String.format ( "\\u%04x", (int) value.charAt ( i ) ) );
				} else {
					escapedValue.append ( value.charAt ( i ) );
				}
			}
		}
		return escapedValue.toString ();
	}

        /**
         * Returns an iterator on the available reipe libraries names.
         */
        public Iterator getRecipeLibraryNames() {
            // Empty when there is no RECIPE_SET property, since the constructor does not define
            // one.
            return recipeSet.keySet().iterator();
        }

        /**
         * Returns a list of valid recipes for the specified library.
         * Null is returned if no recipes are found.
         */
        public List getRecipesForLibrary(String libName) {
            // Keys are library names as converted by DirUtils.convertAbsoluteDir in buildVectors,
            // so lookups must pass that same form. The recipe list is split on commas.
            String recipeList = (String) recipeSet.get(libName);
            List rc;
                if (recipeList != null) {
                rc = stringScanner(recipeList, ',');
                } else {
                        rc = null;
                }
                return rc;
        }
}
