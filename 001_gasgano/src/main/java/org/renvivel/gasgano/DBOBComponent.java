/*
 * Holds the header keywords of one archived file, both by name in hTable and in insertion order in
 * keywordArray, plus the classification and tree links derived from them. Once the keywords are
 * added, init reads the file name, classifies the file against the data model's rule table and
 * stores the result as a CLASSIFICATION keyword. It then copies values into the shared default
 * query keywords, applies the shared description factory and records the telescope. The default
 * query, the keyword filter and the description factory are static and shared by all instances.
 */
package org.renvivel.gasgano;

import java.util.Enumeration;


class DBOBComponent implements KeywordSet
{ 

  private SortedHashtable hTable ;
  private java.util.Vector keywordArray;
  private SortedHashtable program;
  private SortedHashtable ob;
  private String     telescope;
  /**
   * Slots for up to three observation containers, indexed by setObservation's obNum from 0 to 2.
   */
  private DBContainer[] obs = new DBContainer[3] ;
  private String     fileName  ;
  private static java.util.Vector keywordFilter ;
  private static FileDescription descFactory= null;
  private String classification ;
  private boolean isPipeProduct = false ;
  private static Keyword[] defaultKeywordQuery = null ;

  private static final int numberIdKeys = 3 ;

  private String [] columnDisplayData;

  public DBOBComponent ()
  {
    hTable = new SortedHashtable () ;
    keywordArray = new java.util.Vector(0);
  }

  /**
   * Must run after all header keywords have been added, since the ARCFILE and TELESCOP values are
   * read directly. If no default query has been set, one is created with only the three id keys.
   */
  public void init ()
  {
     if(defaultKeywordQuery == null)
       setDefaultKeywordQuery (null);

     fileName = getKeyword ("ARCFILE").getValue () ;
     classify ();
     addKeyword(new Keyword("CLASSIFICATION",getClassification())) ;
     fillDefaultKeywords ();
     setDescription();
     setTelescope(getKeyword("TELESCOP").getValue());

  }

  public String toString() { return fileName; }
  public String getId   () { return toString (); }
  
  /**
   * Writes this component's values, or "" where a keyword is missing, into the shared Keyword
   * objects of the default query, so those objects hold the values of the component filled last.
   */
  private void fillDefaultKeywords () {
    for (int i = 0; i < defaultKeywordQuery.length; ++i) {
      Keyword miniKeyValue = getKeyword (defaultKeywordQuery[i].getName ());
      defaultKeywordQuery[i].setValue(miniKeyValue == null ? "" : miniKeyValue.getValue());
    } 
  }

  public void setDescription ()
  { 
    if (getDefaultFileDescription() != null)
      getDefaultFileDescription().setDescription (this); 
  }
  // the descriptionFactory is shared by all the DBOB and the default is null 
  public static void setDefaultFileDescription (FileDescription aDescFactory) 
  { 
    descFactory = aDescFactory; 
  }
  public static FileDescription getDefaultFileDescription () { return descFactory; }

  // keywords
  public static Keyword [] getDefaultKeywordQuery () { return defaultKeywordQuery; }
  
  /**
   * The first three slots are always the id keys OBS.PROG.ID, OBS.ID and ARCFILE, followed by the
   * caller's keys; two extra keys give an array of five.
   */
  public static void setDefaultKeywordQuery (Keyword[] dkQuery)
  {
    int otherNumberKeys = (dkQuery == null ) ? 0 : dkQuery.length;
    DBOBComponent.defaultKeywordQuery = new Keyword[numberIdKeys + otherNumberKeys];

    defaultKeywordQuery[0] = new Keyword ("OBS.PROG.ID", null);
    defaultKeywordQuery[1] = new Keyword ("OBS.ID"  ,    null);
    defaultKeywordQuery[2] = new Keyword ("ARCFILE",     null);
    if (otherNumberKeys > 0)
    System.arraycopy (dkQuery, 0, defaultKeywordQuery, numberIdKeys, dkQuery.length);
  }

  /**
   * Appends to the existing query; if none exists yet, the three id keys are put in front first.
   */
  public static void addToDefaultKeywordQuery(Keyword[] dkQuery)
  {
    if (DBOBComponent.defaultKeywordQuery == null)
    {
      setDefaultKeywordQuery (dkQuery);
      return;
    }

    if (dkQuery == null) return; 
    Keyword [] old = defaultKeywordQuery;
    defaultKeywordQuery = new Keyword[ old.length + dkQuery.length];
    System.arraycopy (old, 0, defaultKeywordQuery, 0, old.length);
    System.arraycopy (dkQuery, 0, defaultKeywordQuery, old.length, dkQuery.length);
  }

  public String[] getDisplayData ()
  {
    return columnDisplayData;
  }
  public void setDisplayData (String[] display)
  {
    columnDisplayData = display ;
  }

  public void setProgram (SortedHashtable progCont)
  {
    program = progCont ;
  }

  public void setTelescope (String teleCont)
  {
    telescope = teleCont ;
  }

  public void setObservation (DBContainer DBOB, int obNum)
  {
    obs[obNum] = DBOB ;
  }

  public DBContainer getObservation (int obNum) { return obs[obNum] ; }
  public SortedHashtable       getProgram () { return program ; }
  /**
   * A null or empty telescope reads as "Unknown Telescope".
   */
  public String       getTelescope ()
  { 
    if ( (telescope == null) || (telescope.equals(new String(""))) ) return("Unknown Telescope");
    return telescope ; 
  }

  public java.util.Vector getVector()        
  { 
    return keywordArray;
  }

  public void classify() { 
    classify (DataModel.getDataModel().getRuleTable()) ; 
    FileDescription generator = getDefaultFileDescription();
  }

  /**
   * When the file has an INSTRUME keyword, only the rules for that value are enumerated, otherwise
   * all rules. The first matching rule in table order wins, so rule order matters, and a missing
   * table or no match gives "UNCLASSIFIED".
   */
  public void classify(RuleTable rt) {
    long start = 0;
    if( Application.suitsDebug ( 5 ) )
      start = System.currentTimeMillis();

    classification = null ;
    if (rt != null) {
      Enumeration rules = null ;
      Keyword kw = null ;
      kw = getKeyword ("INSTRUME") ;
      if (kw != null) {
        rules = rt.elements (kw.getValue()) ;
      } else {
        rules = rt.elements() ;
      }
      ClassificationRule rule = null ;
      // the first matching rule gives the classification
      while ((rules.hasMoreElements()) && (classification == null)) {
        rule = (ClassificationRule) rules.nextElement() ;
        if (rule != null) {
	  if (rule.match (this)) {
	     classification = rule.getClassification () ;
	  }
        }
      }
    }
    if ( classification == null) {
      classification = "UNCLASSIFIED" ;
    }
  } 


  public String getClassification() {
    return (classification) ;
  }

  public static void setKeywordFilter (java.util.Vector filter) {
    keywordFilter = filter ;
  }

  public static java.util.Vector getKeywordFilter () {
    return (keywordFilter) ;
  }

  /**
   * Reuses the single shared label from Application and reconfigures it on each call, so the
   * returned component reflects only the latest call.
   */
  public javax.swing.JComponent getTreeCellComponent()
  {
    javax.swing.JLabel text = null;
    java.awt.Color color = null;
    text = Application.rawLabel;
    color = Application.dataBaseColor;

    text.setText(toString());
    text.setForeground(color);
    text.setFont(getLabelFont());
    return(text);
  }

  private java.awt.Font labelFont;
  /**
   * COMPONENT_FONT must have the form "name:size"; for example, "Dialog:12" gives plain Dialog at
   * size 12. The font is cached after the first call.
   */
  public java.awt.Font getLabelFont()
  {
    if(labelFont == null)
    {
      String nameSize = Application.getProperty("COMPONENT_FONT");
      String name = null;
      // property format is "fontName:size"
      int nameEnd   = nameSize.indexOf (":", 0);
      int sizeStart = nameSize.indexOf (":", 0)+1;
      name = nameSize.substring(0,nameEnd);
      nameSize = nameSize.substring(sizeStart, nameSize.length());
      labelFont = new java.awt.Font(name , java.awt.Font.PLAIN, Integer.parseInt(nameSize));
    }
    return labelFont;
  }

  public javax.swing.JComponent getDisplayComponent()
  {
    String str = null;

    str = (toString() + " " + getClassification());
   return (new FitsFileDisplay(str, new FitsTableModel(this))) ;
  
  }

  public Keyword getKeyword(String keyName) 
  { 
    Keyword keyword = null;
    keyword = (Keyword) hTable.get (keyName);
    return keyword;
  }

  /**
   * RA and DEC values are divided by 3600000 before conversion, so "540000000" becomes 150.0 and
   * is passed on as "150.0". A repeated name replaces the map entry while keywordArray keeps both,
   * and null keywords are ignored.
   */
  public void addKeyword(Keyword keyword) {
    if (keyword != null) {
      if (keyword.getName().equals("RA"))
        keyword.setValue (Application.RAconvert (String.valueOf (Double.valueOf (keyword.getValue()).doubleValue()/3600000)) );

      if (keyword.getName().equals("DEC"))
        keyword.setValue (Application.DECconvert (String.valueOf (Double.valueOf (keyword.getValue()).doubleValue()/3600000)) );

      try
      {
	hTable.put (keyword.getName(), keyword);
      }
      catch (NullPointerException exc)
      {
	System.out.println ("error:"+exc.toString());
      }
      keywordArray.addElement(keyword);
    }
  }

  public void removeKeyword(String key) {}

  /**
   * Drops all keywords, after which getKeyword returns null for every name.
   */
  public void freeHeaderMemory() { hTable.clear(); keywordArray.removeAllElements(); };

}
