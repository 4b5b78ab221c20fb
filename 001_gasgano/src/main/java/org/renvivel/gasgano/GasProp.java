package org.renvivel.gasgano;

import jal.String.Sorting;

import java.awt.Rectangle;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * A wrapper for a java.util.Properties object.
 * At run time it loads defaults, then it loads the properties
 * from a file.
 * After all these operations the object is ready to be used / edited
 * and saved to disk.
 */

class GasProp extends Properties {

  //----------------  searchable fields  --------------
  //yes, needed fields are duplicated
  //they are the parsed fields, built from the values
  //of the fields in the Properties object
  //


  private String sourceFile;

  /**
   * The observation status codes, parsed from the
   * OBSTATUS_MAPPING property. They can have one of these values:
   *
   * <UL>
   * <LI> P = Partially defined
   * <LI> D = Defined
   * <LI> Q = queued for scheduling
   * <LI> I = Initiated
   * <LI> S = Started
   * <LI> p = Paused during execution
   * <LI> A = Aborted
   * <LI> X = Executed
   * <LI> R = Reduced
   * <LI> C = Completed
   * <LI> L = released
   * <LI> K = Cancelled
   * </UL>
   *
   */

  public Vector obsStatus=new Vector();

  /** The human readeble meaning of the
   * observation status
   */

  public Vector obsStatusMeaning =new Vector() ;

  /**
   * The original vector of display columns read in from the property file
   * this columns refers to the classified files subpanel
   * it is a list of FITS keywords whose values must be displayed
   * in addition to the filename and the file classification.
   */
  public Vector fsDisplayColumns;

  /**
   *The size of the columns as they appear on the GUI  subpanel
   */
  public Vector fsDisplayColumnsSize;

  /**
   * The original vector of display columns read in from the property file
   * this column is related to the science archive subpanel.
   * it is a list of FITS keywords whose values must be displayed
   * in addition to  the file classification.
   */
  public Vector dbDisplayColumns;
  /**
   * Column widths, paired by index with dbDisplayColumns.
   */
  public Vector dbDisplayColumnsSize;


  /**
   * A Vector of Strings read in from the DATA_FILES property
   */
  public Vector dataFiles;

  /**
   *A Vector of File extensions, that the user wants to consider as text
   *files to be displayed in a text viewer
   */
  public  Vector textFileExtensions;
  //
  private boolean debug=false;
  //

  /**
   * The valid instrument descriptions.
   * This vector is built from the property
   * INSTRUMENT_GROUPING
   */
  public Vector instruments;

  /**
   * The vector of the groups of keywords, one for each
   * entry of the instruments vector.
   * It is built from the property
   * INSTRUMENT_GROUPING
   */
  public Vector instrumentGrouping;

  /**
   * The vector of instrument to be requested to the dbobs server
   * the syntax is the same of the property related
   * (DBOBS_INSTRUMENTS)
   */
  public Vector dbInstruments;


  //----------------  some constants --------------------------------------------
  /**
   *The relative directory where to store list of keywords
   */
  public static final String KEYWORDLIST_DIR =     "gasgano/keywords";

  /**
   *The relative directory for executable scripts
   */
  public static final String SCRIPTS_DIR   =       "gasgano/scripts";

  /**
   * The default filter file
   */
  public static final String FILTER_FILE   =   "gasgano/filter.rul";

  /**
   * The default Classification Rules file
   * */
  public static final String CLASSRULE_FILE=  "gasgano/rules.rul";

  /**
   * The command (an application name or any syntactically valid
   * line for the OS) to be issued to show a tfits
   * file, if needed (if not needed leave it blank
   */
  public static final String TFITS_TO_VIEWER   = "";

  /**
   * The command to be used to show a FITS, if needed (blank otherwise)
   */
  public static final String FITS_TO_VIEWER   = "";

  public static final String CUBE_TO_VIEWER   = "";

  /**
   * This is a list of file extensions to be considered as text
   * so the will be shown by a text viewer
   */
  public static final String TEXTFILE_EXTENSIONS = "ascii;paf;longlog";

  /**
   *  The default verbosity level (the greater
   *  the more messages are printed in the java console)
   */
  public static   String VERBOSE_LEVEL = "0";

  /**
   * The default font family to be used during printouts.
   */
  public static   String PRINT_FONT = "Monospaced:16";

  /**
   * The orientation to print a table
   * P --> Portrait, L --. Landscape
   */

  public static   String PRINT_ORIENTATION = "P";

  /**
   * The default font family to be used in the GUI
   */

  public static   String COMPONENT_FONT = "Dialog:14";

  /**
   * An empty default gives an empty dataFiles vector, not null.
   */
  public static   String DATA_FILES = "" ;

  /**
   * The default value of the UPDATE_TIMER property
   */

  public static String UPDATE_TIMER = "0";

  //----------------  further defaults  --------------------------------------------
  //
  public static  final String FRAME_BOUNDS =  "8,100,920,650";

  /**
   * This is a colon-separated list. It must have as many entries as DISPLAY_COLUMNS_SIZE, or all
   * sizes are reset to 0.
   */
  public static  String DISPLAY_COLUMNS ="CLASSIFICATION:TPL.ID:ORIGFILE:TPL.EXPNO:TPL.NEXP";

  public static  String DISPLAY_COLUMNS_SIZE ="0:0:0:0:0";

  public static  String OB_STATUS_FROM_DB_REQUIRED = "false";

  /**
   * Each entry is "<code>:<meaning>" followed by one space. The parser in buildVectors depends on
   * that trailing space.
   */
  public static    String  OBSTATUS_MAPPING="P:Partially defined "+
    "D:Defined "+
    "Q:queued for scheduling " +
    "I:Initiated "+
    "S:Started "+
    "p:Paused during execution " +
    "A:Aborted "+
    "X:Executed "+
    "R:Reduced "+
    "C:Completed "+
    "L:released "+
    "K:Cancelled "
    ;

  public   static    String  DB_SERVER_URL ="";

  public static    String  DB_USER_NAME ="qc";

  public final static  String RADEC_CONVERSION =  "true";

  public final static  String SHORT_FILENAME =  "true";

  public final static  String  DBOBS_REQUIRED = "false";

  public final static String DBOBS_SERVER_URL =  "";

  public final static String DBOBS_SERVER_ID   = "";

  public final static String DBOBS_USERID   = "";

  /**
   * This is checked against Application.periodMin and Application.periodMax in loadProperties.
   */
  public final static String DBOBS_PERIOD   ="66";

  public final static  String MENU_CUSTOM1    ="";

  public final static  String MENU_CUSTOM2 = "";

  public final static  String MENU_CUSTOM3 = "";

  public final static  String MENU_CUSTOM4 = "";

  public final static    String MENU_CUSTOM1_LBL ="Custom  Menu1";

  public final static  String MENU_CUSTOM2_LBL ="Custom  Menu2";

  public final static  String MENU_CUSTOM3_LBL ="Custom  Menu3";

  public final static  String MENU_CUSTOM4_LBL ="Custom  Menu4";

  public final static  String MENU_RETRIEVE = "dpclient  -renameschema ARCFILE -outpath ";

  public final static    String DBOBS_INSTRUMENT = "All";

  /**
   * Entries are "name=group" separated by ';'. Entries without '=' and repeated names are dropped
   * when parsed.
   */
  public final static    String INSTRUMENT_GROUPING =
    "ISAAC=;FORS1=;FORS2=;UVES=;VIMOS=;CONICA=;EFOSC=;"+
    "CES=;SUSI=;SOFI=;EMMI=;WFI=;VINCI=;MIDI=";

  /**
   * This must have as many entries as DBOBS_DISPLAY_COLUMNS_SIZE, or all sizes are reset to 0.
   */
  public static    String DBOBS_DISPLAY_COLUMNS ="CLASSIFICATION:RA:DEC:TPL.EXPNO:TPL.NEXP";

  public static    String DBOBS_DISPLAY_COLUMNS_SIZE ="0:0:0:0:0";

  public static    String  SHORTEN_FILES_PATH = "true";

  public static     String MJD_SORTING = "false";

  public static     String PRINTER_NAME="lp";
  /** The list of instruments to be requested
   *  to the dbobs server, separated by ';'
   */
  public static     String DBOBS_INSTRUMENTS = "ISAAC;FORS1;FORS2;UVES;VIMOS;CONICA;EFOSC;CES;SUSI;SOFI;EMMI;WFI;VINCI;MIDI" ;



  //  a bunch of constructors and some helper methods
  //
  //
  //  then a couple of  methods to do the real work
  //


  /**
   * constructor for the class. If Adds the default properties
   *
   */
  public GasProp(){
    //add default properties
    put("KEYWORDLIST_DIR" ,      KEYWORDLIST_DIR                    );
    put("SCRIPTS_DIR" ,        SCRIPTS_DIR                        );
    put("FILTER_FILE" ,    FILTER_FILE                     );
    put("CLASSRULE_FILE" , CLASSRULE_FILE  );
    put("TFITS_TO_VIEWER" ,    TFITS_TO_VIEWER                        );
    put("FITS_TO_VIEWER" ,    FITS_TO_VIEWER                        );
    put("CUBE_TO_VIEWER" ,    CUBE_TO_VIEWER                        );
    put("TEXTFILE_EXTENSIONS" , TEXTFILE_EXTENSIONS                        );
    put("VERBOSE_LEVEL" ,    VERBOSE_LEVEL                        );

    put("DISPLAY_COLUMNS" , DISPLAY_COLUMNS );
    put("DISPLAY_COLUMNS_SIZE" , DISPLAY_COLUMNS_SIZE );

    put("OB_STATUS_FROM_DB_REQUIRED" , OB_STATUS_FROM_DB_REQUIRED );

    put("DB_SERVER_URL" , DB_SERVER_URL );
    put("DB_USER_NAME" , DB_USER_NAME );

    put("PRINT_FONT" , PRINT_FONT );
    put("PRINT_ORIENTATION" , PRINT_ORIENTATION );
    put("COMPONENT_FONT" , COMPONENT_FONT );

    put("FRAME_BOUNDS" ,   FRAME_BOUNDS);
    put("DATA_FILES" ,   DATA_FILES);
    put("RADEC_CONVERSION" ,RADEC_CONVERSION);
    put("SHORT_FILENAME" , SHORT_FILENAME);
    put("UPDATE_TIMER" , UPDATE_TIMER);
    put("DBOBS_REQUIRED" , DBOBS_REQUIRED);
    put("DBOBS_SERVER_URL" , DBOBS_SERVER_URL);
    put("DBOBS_SERVER_ID"  , DBOBS_SERVER_ID);
    put("DBOBS_USERID"  , DBOBS_USERID);
    put("DBOBS_PERIOD"  , DBOBS_PERIOD);
    put("MENU_CUSTOM1"  , MENU_CUSTOM1);
    put("MENU_CUSTOM2"  , MENU_CUSTOM2);
    put("MENU_CUSTOM3"  , MENU_CUSTOM3);
    put("MENU_CUSTOM4"  , MENU_CUSTOM4);
    put("MENU_CUSTOM1_LBL"  , MENU_CUSTOM1_LBL);
    put("MENU_CUSTOM2_LBL"  , MENU_CUSTOM2_LBL);
    put("MENU_CUSTOM3_LBL"  , MENU_CUSTOM3_LBL);
    put("MENU_CUSTOM4_LBL"  , MENU_CUSTOM4_LBL);

    put("MENU_RETRIEVE" , MENU_RETRIEVE);

    put("INSTRUMENT_GROUPING"  , INSTRUMENT_GROUPING);
    put("DBOBS_INSTRUMENT"  , DBOBS_INSTRUMENT);

    put("DBOBS_DISPLAY_COLUMNS"  , DBOBS_DISPLAY_COLUMNS);
    put("DBOBS_DISPLAY_COLUMNS_SIZE"  , DBOBS_DISPLAY_COLUMNS_SIZE);

    put("SHORTEN_FILES_PATH" ,SHORTEN_FILES_PATH);
    put("MJD_SORTING" , MJD_SORTING);
    //
    put("PRINTER_NAME" , PRINTER_NAME);

    put("OBSTATUS_MAPPING" , OBSTATUS_MAPPING);

    put("DBOBS_INSTRUMENTS" , DBOBS_INSTRUMENTS);

    // After this call every parsed vector field has been built from the defaults.
    buildVectors();

  }


  /**
   *  constructor by name: use the property name file to
   * load properties
   * The default preferences are set when this constructor
   * is called,and the ones specified in filename override them
   *
   */
  public GasProp(String filename){

    // Defaults must be in place first, so that the file's values override them.
    this();
    // load my properties
    loadProperties(filename);
  }


  /**
   * copy the given GasProp
   * after this method has been executed the
   * object this  is equals() to the parameter.
   * @param source: the object to copy from
   */
  public GasProp(GasProp source)
  {
    //
    copyFrom(source);

  }
  /**
   * performs a deep copy of the given GasProp Object
   * @param source: the source GasProp
   *
   * @see java.lang.Object
   */
  public void copyFrom(GasProp source){
    Enumeration e;
    String key,value,currentKey;


    // Clearing first keeps keys that the source lacks from surviving. This copy constructor does
    // not call this(), so the copy holds only the source's keys.
    this.clear();

    //copy the properties field by field
    e=source.propertyNames();
    while(e.hasMoreElements()){
      currentKey =(String) e.nextElement();
      // Fresh String objects mean the copy shares no key or value objects with the source; main
      // checks this by reference comparison.
      key= new String( (String)currentKey);
      value=new String((String) source.getProperty(currentKey));
      this.put(key,value);
    }
    
    // using them is clearer than using their String representations
    // and clone avoids direct object equality in Vectors
    //
    this.buildVectors();
    // The size vectors are taken from the source's in-memory vectors, not from its property
    // strings. Those strings are only refreshed by dumpVectors, so edited sizes would otherwise be
    // lost. The other vectors are rebuilt from the copied strings.
    this.fsDisplayColumnsSize=(Vector)source.fsDisplayColumnsSize.clone();
    this.dbDisplayColumnsSize=(Vector)source.dbDisplayColumnsSize.clone();


  }


  /**
   *  Scan the string s , looking for the char c and creates a list
   *  of the substrings between the sep. char. Every substring is trimmed.
   *  If c is not found the whole String s is added to the Vector and returned
   */

  public static Vector  stringScanner(String s,char c)
  {
    // A null input returns null rather than an empty Vector, so callers must check for null.
    if(s==null) return null;
    Vector temp = new Vector();
    int i,j;
    i=0;
    // An empty string gives an empty Vector. Adjacent separators give empty elements, and a
    // trailing one adds nothing: "a;;b;" gives ["a", "", "b"].
    while (i < s.length())  {
      j=s.indexOf(c,i);
      if(j==-1) j=s.length();
      temp.addElement(s.substring(i,j).trim());
      i=j+1;
    }
    return temp;
  }

  /**
   * Build a String using a Vector of Strings and
   * a separator character
   *
   * @param v a vector of Strings to pack
   * @param c the separator character
   */
  public static String stringBuilder(Vector v,char c)
  {
    StringBuffer sb=new StringBuffer("");

    // A null vector gives an empty string. The separator goes only between elements.
    if(v==null) return sb.toString();

    for(int i=0;i<v.size();i++)
    {
      // Elements are written through toString, so Integer and String sizes serialize alike.
      sb.append(v.elementAt(i).toString());
      if(i!=v.size()-1) sb.append(String.valueOf(c));
    }
    return sb.toString();
  }




  //


  /**
   * load properties from a property file, if it cannot
   * be read nothing is loaded and this method returns false
   *
   * @param filename the property file name
   * @return true if succesful
   */

  public boolean loadProperties(String filename){

    // The name is stored before loading, so saveProperties() targets it even if the load fails.
    sourceFile=filename;
    try{
      // Loaded keys overwrite the defaults; keys absent from the file keep their default values.
      FileInputStream in=new FileInputStream(filename);
      try{
        this.load(in);
      } finally {
        in.close();
      }
    }
    catch(IOException e){
      return false;
    }


    // A FRAME_BOUNDS value without three commas, or with non-integer parts, falls back to the default bounds.
    try{
    if( (getProperty("FRAME_BOUNDS")==null)||
      (stringToRect(getProperty("FRAME_BOUNDS"))==null))
      put("FRAME_BOUNDS" ,  FRAME_BOUNDS);
    } catch (NumberFormatException ne) {
      put("FRAME_BOUNDS" ,  FRAME_BOUNDS);
    }
    Enumeration e=this.propertyNames();
    while(e.hasMoreElements()){
      String key =(String) e.nextElement();
    }

    // verify that the DBOBS_PERIOD value fits in the range
      String s=getProperty("DBOBS_PERIOD");
	try{
	   // "All" is kept as given. Any other value must be an integer strictly between
	   // Application.periodMin and Application.periodMax. Otherwise, including for non-numeric
	   // text, it is set to periodMin.
	   if( (!s.equals("All")))
	{
	if(! ((Application.periodMin < Integer.parseInt(s))&& (Integer.parseInt(s)<Application.periodMax ) ) )
	    put("DBOBS_PERIOD",String.valueOf(Application.periodMin));
	      };
	} catch (NumberFormatException ne) {
          put("DBOBS_PERIOD",String.valueOf(Application.periodMin));
	};


    //
    //set the vector fields
    buildVectors();


    return true;
  }
  
  /**
   * constructs our internal Vectors from the data read in from
   * the properties file. This method should be called also at
   * restore operations  after a save operation
   *
   */

  public void buildVectors()
  {
    // some redundancies
    // but they will be removed on saving
    instrumentGrouping=null;
    // Each call starts from fresh vectors, so no earlier values are carried over. An empty mapping
    // leaves both status vectors empty.
    this.obsStatus  = new Vector();
    this.obsStatusMeaning =new Vector();
    fsDisplayColumns=null;
    fsDisplayColumnsSize=null;
    dbDisplayColumns=null;
    dataFiles=null;

    textFileExtensions=null;

    Object temp = null;
    // The mapping is parsed only when it is present and non-empty.
    if( ((temp=getProperty("OBSTATUS_MAPPING"))!=null)&& (!temp.equals("") ) )
    {
      String mapping=new String(getProperty("OBSTATUS_MAPPING"));
      int i=0;
      int j;

      int k=0;
      char c= mapping.charAt(0);
      // each entry is "<status char>:<meaning> "
      while(i<mapping.length()){
        j=mapping.indexOf(":",i);
        // A colon at position 0 has no status character in front of it, so parsing stops there.
        if(j==0)break;
        k=mapping.indexOf(":",j+1);
        // For the last entry k becomes length+1, so k-2 cuts off only the final character. Every
        // entry, including the last, must therefore end with exactly one space, as the defaults
        // and dumpVectors both write it.
        if(k==-1) k=mapping.length()+1;
        obsStatus.addElement(new Character(mapping.charAt(j-1)));
        // The meaning runs from just after the colon to two characters before the next colon,
        // dropping the space and the next status character. For "P:Partially defined D:Defined "
        // the first pass gives 'P' and "Partially defined".
        obsStatusMeaning.addElement(mapping.substring(j+1,k-2));
        // Resume at the next colon; the next indexOf finds it again as j, and the character before
        // it is the next status code.
        i=k;
      }
      if(debug){
        for(int ll=0;ll<obsStatus.size();ll++)
          System.out.println(obsStatus.elementAt(ll).toString()+"+"+obsStatusMeaning.elementAt(ll).toString());
      }
    }
    //
    //set the vector fields
    if((temp=getProperty("DATA_FILES"))  !=null) {
      dataFiles=stringScanner(getProperty("DATA_FILES"),';');
    }

    fsDisplayColumns=stringScanner(getProperty("DISPLAY_COLUMNS"),':');
    fsDisplayColumnsSize=stringScanner(getProperty("DISPLAY_COLUMNS_SIZE"),':');
    //
    if(fsDisplayColumnsSize.size()!=fsDisplayColumns.size())
    {
      System.out.println("Extending the Size vector to "+fsDisplayColumns.size());
      // Columns and sizes are paired by index. On a count mismatch all sizes are replaced by
      // Integer zeros, so the vector can hold Integers or Strings.
      fsDisplayColumnsSize=new Vector();
      for(int i=0;i<fsDisplayColumns.size();i++)
      {
       fsDisplayColumnsSize.addElement(new Integer(0));
      }
    }
     // set vectors relative to the dbquery subpanel
    //
    dbDisplayColumns=stringScanner(getProperty("DBOBS_DISPLAY_COLUMNS"),':');
    dbDisplayColumnsSize=stringScanner(getProperty("DBOBS_DISPLAY_COLUMNS_SIZE"),':');
    if(dbDisplayColumnsSize.size()!=dbDisplayColumns.size())
    {
      System.out.println("Extending the Size vector to "+dbDisplayColumns.size());
      // The same rule applies to the science archive columns: on a count mismatch the sizes become
      // all zeros.
      dbDisplayColumnsSize=new Vector(dbDisplayColumns.size());
      for(int i=0;i<dbDisplayColumns.size();i++)
      {
       dbDisplayColumnsSize.addElement(new Integer(0));
      }
    }

    // interprete the "text file extensions" property
    //
    textFileExtensions=stringScanner(getProperty("TEXTFILE_EXTENSIONS"),';');



    //------------------------------
    // Build the instrument grouping
    //-------------------------------

    instrumentGrouping=stringScanner(getProperty("INSTRUMENT_GROUPING"),';');

    // split each "instrument=group" entry: the instrument name goes
    // into instruments, the group replaces the entry in instrumentGrouping
    this.instruments=new Vector();
    for(int i=0;i<this.instrumentGrouping.size();i++)// scan the vector
    {
      String instrLine=(String)instrumentGrouping.elementAt(i);
      int seppos=instrLine.indexOf('=');
      if(seppos==-1) // no separator
      {
       // Going back one index keeps the element that slid into slot i from being skipped. Entries
       // with no '=' are dropped.
       instrumentGrouping.removeElementAt(i);
       i--;
       continue;
      }
      //skip instruments already seen
      String instrKey=instrLine.substring(0,seppos);
      // A repeated instrument name keeps its first group; later duplicates are removed.
      if(instruments.contains(instrKey))
      {
       instrumentGrouping.removeElementAt(i);
       i--;
       continue;
      }
      //
      instruments.addElement(instrKey);
      // After the loop, instruments and instrumentGrouping are parallel by index. "ISAAC=;FORS1="
      // gives [ISAAC, FORS1] and ["", ""].
      instrumentGrouping.setElementAt(instrLine.substring(seppos+1,instrLine.length()),i);
    }

    // read the DBOBS_INSTRUMENTS

    dbInstruments=stringScanner(getProperty("DBOBS_INSTRUMENTS"),';');


  }

  /** Build up the properties before to save
   * the values contained in the Vectors and
   * other structured data
   */

  protected void dumpVectors()
  {
    // dump the observation status mapping into the corresponding property
    boolean verbose=false;
    // Each entry is written as "<code>:<meaning> " with a trailing space, which the parser in
    // buildVectors requires.
    StringBuffer mapping=new StringBuffer("");
    for(int i=0;i<obsStatus.size();i++){
      mapping.append(obsStatus.elementAt(i).toString()+
        ":"+
        obsStatusMeaning.elementAt(i).toString()+" ");
    }
    if(verbose)System.out.println(mapping);
    put("OBSTATUS_MAPPING", mapping.toString());

    put("DISPLAY_COLUMNS",stringBuilder(fsDisplayColumns,':'));
    put("DBOBS_DISPLAY_COLUMNS",stringBuilder(dbDisplayColumns,':'));
    
    put("DISPLAY_COLUMNS_SIZE",stringBuilder(fsDisplayColumnsSize,':'));
    put("DBOBS_DISPLAY_COLUMNS_SIZE",stringBuilder(dbDisplayColumnsSize,':'));

    // do the propt. INSTRUMENT_GROUPING
    StringBuffer igbuf=new StringBuffer("");
    for(int i=0;i<instruments.size();i++)
    {
      // This relies on the index pairing built in buildVectors. The trailing ';' is harmless
      // because stringScanner adds no empty element after a final separator.
      igbuf.append(instruments.elementAt(i)+"="+instrumentGrouping.elementAt(i)+";");
    }
    put("INSTRUMENT_GROUPING",igbuf.toString());

    // dump into the DBOBS_INSTRUMENTS
    put("DBOBS_INSTRUMENTS",stringBuilder(dbInstruments,';'));

  }
  /**
  *  Method to save the porps into the
  * last used file name. this method simply
  * invokes saveProperties(String)
  */
  public boolean saveProperties(){

    // sourceFile is null until loadProperties has run.
    return saveProperties(sourceFile);

  }
  /**
   * A trivial accessor
   */
  public String getSourceFile(){
    return sourceFile;
  }

  /**
   * save this Objects' properties into the file namede by
   * the parameter filename
   * @param filename the output file name
   * @return true if successfull false otherwise
   */
  public boolean saveProperties( String filename){
    int i;
    Vector propertiesList=new Vector();
    String[] sortedProperties;
    String key,value,line;
    Enumeration e;
    OutputStreamWriter os=null;

    // A null name, as with saveProperties() before any load, writes nothing and returns false.
    if ( filename==null) return false;
    //invoke dumpVectors to build values into the properties

    this.dumpVectors();

    // create an array with all the keys
    // and sort It
    //
    for(e=propertyNames(); e.hasMoreElements();){
      propertiesList.addElement(new String((String) e.nextElement()));
    }
    sortedProperties= new String[propertiesList.size()];
    propertiesList.copyInto(sortedProperties);
    // Sorting the keys gives the file a stable alphabetical order.
    Sorting.sort(sortedProperties,0,sortedProperties.length);

    //------------------------------------------
    // write a sorted list on the output file
    //------------------------------------------
    
    try{
      os=new FileWriter(filename);
    }

    catch(IOException e1){
      return false;
    }

    try{
      // The length 28 covers the whole header, including the non-ASCII letter and the trailing
      // newline. Update it if the header text changes, or the header is cut short.
      os.write("#Gasgan\u00f3 Properties Editor \n",0,28);
      for(i=0;i<sortedProperties.length;i++){
        key=sortedProperties[i];
        value=(String)get(key);
        // Backslashes are doubled and non-ASCII characters written as unicode escapes, as load
        // reads them; a value with a line break does not survive a later load.
        StringBuffer escaped=new StringBuffer();
        for(int c=0;c<value.length();c++){
          if(value.charAt(c)=='\\') escaped.append('\\');
          if(value.charAt(c)>'~') escaped.append(String.format("\\u%04x",(int)value.charAt(c)));
          else escaped.append(value.charAt(c));
        }
        line=key+"="+escaped +"\n";
        os.write(line,0,line.length());
      }
      os.close();
    }
    catch(IOException e2) {
      return false ;}

    return true;

  }
  /**
   * @param aStr a string representing a rectangle in format:
   *                'x0,y0,width,height'
   * @return the Rectangle object obatined from the string
   *     or null if the string does not contain three commas
   */
  public static Rectangle stringToRect(String aStr){

    Rectangle re=null;
    int x0=0,y0=0,wi=0,he=0;
    int i=aStr.indexOf(",");
    int j=aStr.indexOf(",",i+1);
    int k=aStr.indexOf(",",j+1);
    if (!( (i==-1) || (j==-1)|| (k==-1))){
      // The four parts must be plain integers without spaces, or Integer.parseInt throws.
      // "8,100,920,650" gives x=8, y=100, width=920, height=650.
      x0=Integer.parseInt(aStr.substring(0,i));
      y0=Integer.parseInt(aStr.substring(i+1,j));
      wi=Integer.parseInt(aStr.substring(j+1,k));
      he=Integer.parseInt(aStr.substring(k+1,aStr.length()));
      re= new Rectangle(x0,y0,wi,he);
    }

    return re;
  }
  /** builds a String from a Rectangle object
   * in the format x0,y0,width,height
   * @description input Rectangle object
   * @return String the built String or null if the
   *          input was null
   */
  static public String rectToString( Rectangle r){
    String re=null;
    if(r==null)return re;
    // This produces the same x,y,width,height format that stringToRect reads.
    re= new String( r.x + "," + r.y + ","+ r.width +","+ r.height);

    return re;
  }



  // also a main method to test and debug
  //---------------  Test code ------------------------
  public static void main(String[] args){

    GasProp gp = new GasProp();

    if((args.length==1) &&  (!gp.loadProperties(args[0])))
      System.out.println("failed to load "+args[0] +" properties file");
    //
    //
    GasProp gp2 = new GasProp(gp);
    // Changing the copy's vector must leave the original's element untouched.
    gp2.instruments.setElementAt("CAZZO",0);
    System.out.println(gp2.instruments.elementAt(0));
    System.out.println(gp.instruments.elementAt(0));
    if(gp2.getProperty("INSTRUMENT_GROUPING")==gp.getProperty("INSTRUMENT_GROUPING")) System.out.println("the two properties are the same object");
    if(gp2.instruments.elementAt(0)==gp.instruments.elementAt(0))System.out.println("I did something very, very wrong (instruments)");
    if(gp2.instrumentGrouping.elementAt(0)==gp.instrumentGrouping.elementAt(0))System.out.println("I did something very very wrong");
   System.exit(0);


    System.out.println(gp.getProperty("OB_STATUS_FROM_DB_REQUIRED"));

    GasPropEditor gpe=new GasPropEditor(gp,null);
    for(;;){
      gpe.applyPrefs(gp);
      gpe.startEditing();
    }

  }


}
