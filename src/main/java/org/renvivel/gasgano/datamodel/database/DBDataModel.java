/*
 * Loads an observation catalogue from a Sybase database into two trees of DBContainer nodes. One
 * tree is rooted at the program set; the other is keyed by telescope, and each telescope holds its
 * own program nodes. init gets credentials, opens one shared JDBC connection, checks whether the
 * database has extra per-instrument tables, and runs the default program query. Observations and
 * frame rows are fetched only when a container is expanded, and frame rows become DBOBComponent
 * objects carrying keywords. Every query method except loadPrimaryKeywords records errorMessage on
 * SQL failure and calls connectionLost, which blocks until it reconnects.
 */
package org.renvivel.gasgano.datamodel.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.renvivel.gasgano.datamodel.DataModelChangeNotifier;
import org.renvivel.gasgano.datamodel.DataModelEvent;
import org.renvivel.gasgano.datamodel.FileDescription;
import org.renvivel.gasgano.datamodel.OBComponentFilter;
import org.renvivel.gasgano.datamodel.ProgramDescription;
import org.renvivel.gasgano.datamodel.gui.DBOBComponent;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.properties.GasProp;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.PasswordSource;
import org.renvivel.gasgano.tools.SortedHashtable;

/**  DBDataModel.java
 ********************************************************************************
 ** - holds all relevant information of the data found in the observation
 **   database.
 **
 ********************************************************************************
 */
public class DBDataModel extends DataModelChangeNotifier { 

  /* ref to the programs */
  private DBContainer programs                = null; 
  /**
   * Root of the telescope tree, keyed by telescope name; each child holds program containers added
   * by addProgram(telescope, id), so one program can appear under several telescopes as well as
   * under programs.
   */
  private DBContainer telescopes              = null;
  
  private ProgramDescription progDescFactory  = null;
  private OBComponentFilter fileFilter        = null;
  private boolean          visualDebug        = false;
  /**
   * Iterated by loadPrimaryKeywords: each entry pairs a keyword name with the data_products column
   * read for it.
   */
  private DBTranslation    translationTable   = null;          /* keyw translation  */

  private int filesCount = 0;
  private int initialChunkSize = 500;

  /**
   * Last SQL failure as the exception text followed by its sqlstate; query methods set it before
   * reconnecting, and init prints it when the default query fails.
   */
  private String errorMessage = null;

  /**
   * Must be set before the first init, because init prompts through it whenever no password is
   * remembered.
   */
  private PasswordSource passwordSource = null;

  /**
   * True only while init runs the default program query; both exit paths of that step reset it.
   */
  private boolean dataModelUpdating = false;
  
  private int knownMaxRow;
  private boolean dataEndReached;

  /* database additions */
  private String serverURL        = null;
  private String userName         = null;
  private String passWord         = null;
  /**
   * Set only after a successful init; while non-null, init skips the prompt and reuses passWord.
   * cleanup clears it, so the next init prompts again.
   */
  private String permanentPassWord = null;

  /**
   * Holds user and password for DriverManager; connectionLost reuses it unchanged to reconnect.
   */
  private Properties connectionProperties = null;

  /**
   * Single connection used by every query; connectionLost replaces it after a failure.
   */
  private Connection permanentConnection = null;

  /**
   * Placeholder whose id is inserted as a child by collapseContainer; expandContainer ignores an
   * observation with this id instead of querying it.
   */
  private DBContainer dummyBox = new DBContainer('a',"Loading");  

  /* is this an extended db ? */
  private boolean extendedDatabase = false;

  /* tell me which table in the db correspond to an instrument */
  private SortedHashtable instToTable = null; 
  /* table - keyword correspondance for an instrument  */
  private SortedHashtable tableToMap  = null;


  /**
   * Only creates empty holders; init must run before any query because the connection is opened
   * there.
   */
  public DBDataModel() {
    /* create root of the local programs */
    programs     = new DBContainer();
    telescopes   = new DBContainer();
    translationTable = new DBTranslation();
    connectionProperties = new Properties();
  }


  /**
   * Debug levels come from the global PropertyDB settings, so output changes without touching this
   * class.
   */
  private static boolean isDebug( final int lvl ) { 
    return PropertyDB.getInstance().isDebug( lvl );
  }

  /**
   * init the db data model
   */
  public boolean init( ) {

    // Clearing both trees and replacing the instrument/table maps lets init rebuild everything
    // from scratch when it is called again.
    programs.clear();
    telescopes.clear();
    instToTable = new SortedHashtable();
    tableToMap  = new SortedHashtable();

    // Server URL and user id are read from the properties on every init call.
    serverURL = PropertyDB.getInstance().getProperty("DBOBS_SERVER_URL");
    userName  = PropertyDB.getInstance().getProperty("DBOBS_USERID");

    /* check if we have passed a password, otherwise ask for one */
    if( permanentPassWord == null ) {
      /* obtain the password for the db server */
      passWord = passwordSource.popupPasswordPrompt( userName, 
						     "Enter Observations Database password", "DBOBS_REQUIRED");
    }

    // On a repeated init the prompt was skipped, so passWord still holds the value remembered by
    // the last successful call.
    connectionProperties.put("user",userName);
    connectionProperties.put("password",passWord);

    // An empty string from the prompt aborts init with false before any driver is loaded or
    // connection attempted.
    if (passWord.equals("")) {
      return false;
    }

    try {
      // Loading the driver class by name registers it so DriverManager can resolve the server URL.
      Class.forName( "com.sybase.jdbc.SybDriver" );
    }
    catch ( ClassNotFoundException cnfe ) {
      System.err.println( "Could not load Sybase JDBC\n" + cnfe );
      return false;
    }
    if ( isDebug( 8 ) )  System.out.println( "Establishing connection......" );

    try {
      // A connection failure here returns false without calling connectionLost, so init never
      // blocks retrying.
      permanentConnection = DriverManager.getConnection( serverURL , connectionProperties );
    }
    catch ( SQLException sqle ) {
      System.err.println( "Connection Failed"+sqle );
      return false;
    }
    if ( isDebug( 8 ) )  System.out.println( "Connection established" );
    /**
     * connection established
     ********************************************
     *
     *  create the data model
     */
    
    determineExtensions();

    // Flag stays up only while the program tree is filled from the default query.
    this.dataModelUpdating = true;

    if ( !createProgramsForDefault() ) {
      System.err.println(getErrorMessage());
      this.dataModelUpdating = false;
      return false;
    }

    if ( isDebug( 8 ) ) System.err.println("DBDataModel.init completed");    
    
    this.dataModelUpdating = false;
    // Remembered only after success, so a failed init prompts for the password again next time.
    permanentPassWord = passWord;
    return true;  
  }

  /**
   * clear this data model
   */
  public void cleanup() {
    
    // Each holder is null-checked, so cleanup also works on a model that was never initialised.
    if ( programs != null )         programs.clear();
    if ( telescopes != null )       telescopes.clear();
    if ( instToTable != null )      instToTable.clear();
    if ( tableToMap != null )       tableToMap.clear();
    permanentPassWord = null;

    // A close failure is only printed; the field keeps the closed connection until init assigns a
    // new one.
    if ( permanentConnection != null ) {
      try {
	permanentConnection.close();
      }
      catch ( SQLException sqle ) {
	System.err.println( "Could not close connection: "+sqle );
      }
    }

      
  }

  /**
   * return true if we are doing some update 
   */
  public boolean isUpdating() {
    return this.dataModelUpdating;
  }
  
  /**
   * return the number of files known to the data model
   */
  public int getFilesCount() {
    return this.filesCount;
  }

  /**
   * get the a reference to the filter for the file list
   */
  public OBComponentFilter getFileFilter() {
    return fileFilter;
  }

  public void setPasswordSource( PasswordSource ps ) {
    passwordSource = ps;
  }

  public void setDefaultFileDescription( FileDescription fd ) {
    DBOBComponent.setDefaultFileDescription( fd );
  }
  public FileDescription getDefaultFileDescription( ) {
    return DBOBComponent.getDefaultFileDescription();
  }

  /* ############################################
     #########      program  manipulation  
     ############################################ */
  
  public DBContainer findProgram( String id ) {
    // Returns null when the id is absent; addProgram relies on that to decide whether to create a
    // node.
    return (DBContainer)programs.get( id );
  }

  /* generic set version */
  public DBContainer findProgram( final DBContainer progSet, final String id ) {
    return (DBContainer)progSet.get( id );    
  }

  public int getProgramCount() {
    return programs.size();
  }

  public DBContainer getProgramAt( int i ) {
    return (DBContainer)programs.elementAt( i );
  }
  
  public int getIndexOfProgram( final DBContainer prog ) {
    return programs.indexOf( prog );
  }

  public DBContainer getProgramSet() {
    return programs;
  }

  /* 
   *   create a program from the given id, e.g. 60.A-9008
   */
  public DBContainer addProgram( final String id ) {
    return addProgram( programs, id );
  }

  /**
   * Idempotent: a program id already in the set is returned as is, so duplicate rows from several
   * telescopes or period passes give one node per set.
   */
  private DBContainer addProgram( DBContainer progSet, final String id ) {
    DBContainer rc = findProgram( progSet, id );
    if ( rc == null ) {
      rc = new DBContainer('p',id);
      progSet.put( id, rc );
      rc.setFather( progSet );
      if ( isDebug( 1 ) )  System.out.println( "Added Prog: "+id+
					       " to "+(progSet==programs?
						       "programs":progSet.toString()) );
    }
    return rc;
  }

  /**
   * create programs and telescopes in the tree for the default query:
   * select distinct prog_id, tel_id from data_products, restricted to the
   * configured period and instrument
   */
  public boolean createProgramsForDefault() {
    
    // Runs up to three passes over data_products. With DBOBS_PERIOD "60" the prog_id patterns are
    // "60%", "160%" and "260%": pass 0 uses the period alone, and passes 1 and 2 prepend
    // programPrefix[z]. A period of "All" gives one pass with no period clause.
    boolean rc = true;
    boolean allPeriods = false;
    boolean allInstruments = false;
    Statement stmt = null;
    char[] programPrefix = {' ', '1', '2'};
    int loopEnd = 3;
    String periodQuery = null;
    String periodPattern = null;
    String instQuery   = "";

    StringBuffer queryThree = new StringBuffer("select distinct prog_id, tel_id from observations..data_products ");

    String startPeriod = PropertyDB.getInstance().getProperty("DBOBS_PERIOD");
    // Both properties must be present; a missing one would make equals throw before any query.
    if ( startPeriod.equals("All") ) {
       allPeriods  = true;
       loopEnd = 1;
    }
    String instSelection = PropertyDB.getInstance().getProperty("DBOBS_INSTRUMENT");
    if ( instSelection.equals("All") ) {
       allInstruments  = true;
    }

    // The instrument clause starts with "where" only when no period clause precedes it. For period
    // "60" and one instrument, the query ends "where prog_id like ? and  ins_id = ?".
    if ( !allInstruments ) {
      if ( allPeriods ) {
	 instQuery = "where ins_id = ?";
      } else {
	 instQuery = " and  ins_id = ?";
      }
    }

    for (int z=0; z < loopEnd; z++) {
       
       if ( z == 0 ) { 
          periodQuery = "where prog_id like ?";
          periodPattern = startPeriod + "%";
          if ( allPeriods ) { periodQuery = ""; periodPattern = null; }
       } else {
	  periodQuery = "where prog_id like ?";
	  periodPattern = programPrefix[z] + startPeriod + "%";
       }
       
      try {

	PreparedStatement pstmt = permanentConnection.prepareStatement(queryThree.toString()+periodQuery+instQuery);
	// Parameters are bound in the same order as the clauses, so paramIndex stays in step whether
	// or not the period clause exists.
	int paramIndex = 1;
	if ( periodPattern != null ) pstmt.setString(paramIndex++, periodPattern);
	if ( !allInstruments ) pstmt.setString(paramIndex++, instSelection);
	stmt = pstmt;
	ResultSet rs = null;
	/* execute the query and possibly get a result set */
	if ( isDebug(8) ) System.out.println( queryThree.toString()+periodQuery+instQuery );
	// The execute/getMoreResults loop walks every result the statement returns and stops at the
	// first that is not a result set.
	boolean results=pstmt.execute();
	do {
	  if (results)
	    {  		 
	      /* at this point we know that we have a resultset */
	      rs = stmt.getResultSet();
	      int rowNum = 1;
	      while( rs.next() ) {
		String progIdString = rs.getString( 1 );
		String telString    = rs.getString( 2 );
		// Rows with a null prog_id are skipped. A program is added to the root set, and also under
		// its telescope when tel_id is not null.
		if ( progIdString != null ) {
		  addProgram( progIdString );
		  if ( isDebug( 8 ) )   System.out.println( progIdString );
		  if ( telString != null ) {
		    DBContainer telescope = addTelescope( telString );
		    addProgram( telescope, progIdString );
		  }
		}
		rowNum++;
	      } 
	    }
	  results = stmt.getMoreResults();
	} while( results );
	stmt.close();
      }
      catch ( SQLException sqe ) {
	// A failure ends only the current pass: rc stays false, connectionLost reconnects, and the
	// loop goes on with the next prefix on the new connection.
	errorMessage = new String( sqe.toString() +
				   ", sqlstate = " + sqe.getSQLState() );
	rc = false;
	connectionLost( sqe );
      }
    } // end of loop through prefixes
    return rc;  
  }

  public void addSingleProgram( final String program ) {
    
    // Same query shape as the default load, but it matches one exact prog_id and notifies
    // listeners.
    boolean debug = false;
    PreparedStatement stmt = null;
    DataModelEvent modelChangedEvent = null;

    StringBuffer queryOne  = 
		 new StringBuffer("select distinct prog_id, tel_id from observations..data_products where prog_id = ?");
    if ( isDebug(8) ) debug = true;

    try {

	stmt = permanentConnection.prepareStatement(queryOne.toString());
	stmt.setString(1, program);
	ResultSet rs = null;
	/* get the data */
	boolean results=stmt.execute();
	do {
	  if (results)
	    {
	      /* at this point we know that we have a resultset */
	      rs = stmt.getResultSet();
	      int rowNum = 1;
	      while( rs.next() ) {
		String progIdString = rs.getString( 1 );
		String telString    = rs.getString( 2 );
		if ( progIdString != null ) {
		  DBContainer prog = addProgram( progIdString );
		  if ( debug )   System.out.println( progIdString );
		  if ( telString != null ) {
		    DBContainer telescope = addTelescope( telString );
		    addProgram( telescope, progIdString );
		  }
		  // An event of type 4 is fired for each row with a program id, so a program seen on
		  // several telescopes fires once per row.
		  modelChangedEvent = new DataModelEvent( 4, prog );
		  fireDataModelChangeEvent( modelChangedEvent );
		}
		rowNum++;
	      } 
	    }
	  results = stmt.getMoreResults();
	} while( results );
	stmt.close();
      }
      catch ( SQLException sqe ) {
	// Nothing is returned; callers must read getErrorMessage to learn that this failed.
	errorMessage = new String( sqe.toString() +
				   ", sqlstate = " + sqe.getSQLState() );
	connectionLost( sqe );
      }
  }

  /* ############################################
     #########      Observation  manipulation  
     ############################################ */
  
  /**
   * find a child of a container, e.g. program or telescope
   */
  public DBContainer findObservation( final DBContainer progSet, final String id ) {
    // Looks up any child by id, whatever the container kind.
    return (DBContainer) progSet.get( id );    
  }

  /**
   * Idempotent like addProgram. The description joins id and name with a space, e.g. id "200" and
   * name "M31" give "200 M31", and a null name appends "null".
   */
  private DBContainer addObservation( DBContainer progSet, final String id, final String name ) {
    DBContainer rc = findObservation( progSet, id );
    if ( rc == null ) {
      rc = new DBContainer( 'o', id );
      rc.setDescription( new StringBuffer().append(id).append(" ").append(name).toString() );      
      progSet.put( id, rc );
      rc.setFather( progSet );
      if ( isDebug( 1 ) )  System.out.println( "Added Observation: "+id+
					       " to "+(progSet==programs?
						       "programs":progSet.toString()) );
    }
    return rc;
  }

  public boolean createObservations( final DBContainer prog ) {

    // Lists the distinct observations of one program and adds each as a child of prog; rows with a
    // null ob_id are ignored.
    boolean rc = true;
    boolean results = false;
    boolean results2 = false;

    String tmpQuery = null;

    ResultSet rs = null;
    
    String queryTwo = new String("select distinct ob_id, obs_name from observations..data_products where prog_id = ?");

    Statement stmt  = null;
    Statement stmt2 = null;
    
      try {
	tmpQuery = queryTwo;
	PreparedStatement pstmt = permanentConnection.prepareStatement(tmpQuery);
	// The program is bound by the container's string form, not by getId as in fillObservation.
	pstmt.setString(1, String.valueOf(prog));
	stmt = pstmt;
	if ( isDebug( 8 ) ) {
	  System.err.println("creating observations for prog "+prog);
	  System.err.flush();
	}
	results = pstmt.execute();
	if ( isDebug( 8 ) )  {
	  System.err.println(tmpQuery+(results?" ok":" empty"));
	  System.err.flush();
	}
	do {
	  if (results) {
	    /* at this point we know that we have a resultset */
	    rs = stmt.getResultSet();
	    int rowNum = 1;
	    while( rs.next() ) {
	      String obIdString = rs.getString( 1 );
	      String obName     = rs.getString( 2 );
	      if ( obIdString != null ) {
		if ( isDebug( 8 ) ) {
		  System.err.println("         "+obIdString+"  "+obName);
		}
		addObservation( prog, obIdString, obName );
	      }  // end if obIdString != null
	      rowNum++;
	    } 
	  } // done with results
	  else {
	    // Printed for every result that is not a result set, including the end of a normal run.
	    System.out.println( "........No observations");
	  }
	  results = stmt.getMoreResults();
	}
	while( results );
	stmt.close();
      }
      catch ( SQLException sqe ) {
	errorMessage = new String( sqe.toString() +
				   ", sqlstate = " + sqe.getSQLState() );
	rc = false;
	connectionLost( sqe );
      }
    
    
    return rc;
  }

  /**
   * observation loaded on demand
   */
  public boolean fillObservation( final DBContainer prog, final DBContainer ob ) {
    
    // Loads every data_products row of one observation as a DBOBComponent stored in ob under the
    // component id. rc is true even when no row matches.
    boolean rc = false;
    String queryTwo = null;
    DBContainer observation = null;
    Statement stmt = null;
    /* this flag states in which tree add the item */
    boolean treeTelescope = true;
    
    queryTwo = "select * from observations..data_products where prog_id = ? and ob_id = ?";
    
    if (prog==null) {
      System.out.println("Troubles finding DBContainer for "+prog);
    }

    if ( isDebug( 8 ) ) System.err.println( "Finding  frames for Program "+prog+
					    " observation "+ob);

    // A program whose father is the root set lies in the program tree, so components get mode 0;
    // under a telescope they get mode 2.
    if (prog.getFather() == programs) { treeTelescope = false; }
    try {
      // The observation id must parse as a long; a non-numeric id lands in the
      // NumberFormatException handler, which sets rc false without reconnecting.
      long obId = Long.parseLong( ob.getId() );
      PreparedStatement pstmt = permanentConnection.prepareStatement( queryTwo );
      pstmt.setString( 1, prog.getId() );
      pstmt.setLong( 2, obId );
      stmt = pstmt;
      ResultSet rs = null;
      if ( isDebug( 8 ) )  System.err.println( queryTwo );
      boolean results=pstmt.execute();
      do {
	if (results)
	  {
	    /* at this point we know that we have a resultset */
	    rs = stmt.getResultSet();
	    int rowNum = 1;
	    while( rs.next() ) {
	      // Per row, all primary and any extended keywords are added before init runs, and
	      // freeHeaderMemory follows init.
	      DBOBComponent tmpComp = new DBOBComponent();
	      loadPrimaryKeywords(tmpComp,rs);
	      if ( extendedDatabase ) {
		addExtendedKeywords(tmpComp);
	      }
	      tmpComp.init();
	      tmpComp.freeHeaderMemory();
	      ob.put(tmpComp.getId(), tmpComp);
	      if ( treeTelescope ) {
		tmpComp.setObservation(ob,2);
	      } else {
		tmpComp.setObservation(ob,0);
	      }   
	      if ( isDebug( 8 ) ) { System.err.println( tmpComp ); }
	      rowNum++;
	    } 
	    // Unlike the other loops, getMoreResults is called only after a result set, so a first
	    // result that is not a result set ends the loop.
	    results = stmt.getMoreResults();    
	  }
      }
      while( results );
      stmt.close();
      rc = true;
    }
    catch ( SQLException sqe ) {
      errorMessage = new String( sqe.toString() +
				 ", sqlstate = " + sqe.getSQLState() );
      rc = false;
      connectionLost( sqe );
    }
    catch ( NumberFormatException nfe ) {
      errorMessage = nfe.toString();
      rc = false;
    }

    return rc;
  }

  public void removeObservations( final DBContainer prog ) {
    DBContainer tmpCont = null;
    // Removes each child by its id from the same container being enumerated.
    Enumeration e = prog.elements();
    while ( e.hasMoreElements() ) {
      tmpCont = (DBContainer) e.nextElement();
      prog.remove(tmpCont.getId());
    }    
  }

  /* ############################################
     #########      Telescope   manipulation  
     ############################################ */

  public DBContainer getTelescopesSet() {
    return telescopes;
  }

  public DBContainer getTelescope( final String tel ) {
    return (DBContainer)telescopes.get( tel ); 
  }

  public int getTelescopeCount() {
    return telescopes.size();
  }

  public DBContainer getTelescopeAt( int i ) {
    return (DBContainer)telescopes.elementAt( i );
  }
  
  public int getIndexOfTelescope( final DBContainer prog ) {
    return telescopes.indexOf( prog );    
  }

  /**
   * find a telescope by name
   */
  public DBContainer findTelescope( final String telName ) {
    return (DBContainer) telescopes.get( telName );
  }
  
  /*
   *   create a telescope in the data model
   */
  public DBContainer addTelescope( final String telName ) {
    DBContainer rc = findTelescope( telName );
    if ( rc == null ) {
      rc = new DBContainer( 't', telName );
      telescopes.put( telName, rc );
    }
    if ( isDebug( 1 ) )  System.out.println( "Added Telescope: "+telName );
    return rc;
  }
  
  /* ############################
     #   GENERAL 
     ###############################*/

  /* 
   * expands container subset
   */
  public void expandContainer( DBContainer tmpCont ) {
    // A program is emptied and requeried for its observations. An observation is filled from its
    // father program unless it is the placeholder, and telescopes need no action.
    if ( tmpCont.isProgram() ) {
      tmpCont.clear();
      createObservations(tmpCont);
    }
    if ( tmpCont.isObservation() ) {
      if ( tmpCont.getId().equals( dummyBox.getId() ) ) { return; }
      fillObservation( tmpCont.getFather(), tmpCont );
    }
    if ( tmpCont.isTelescope() ) {
      
    }
  }

  /*
   * removes elements from the container
   */
  public void collapseContainer( DBContainer tmpCont ) {
    // After collapsing, the placeholder is the only child left, so the node can still be expanded;
    // its description becomes the placeholder id followed by " pippo".
    if ( tmpCont.isProgram() ) {
      tmpCont.clear();
      removeObservations( tmpCont );
      addObservation( tmpCont, dummyBox.getId(), "pippo" );
    }
    if ( tmpCont.isObservation() ) {
      tmpCont.clear();
      removeFrames( tmpCont.toString() );
      addObservation( tmpCont, dummyBox.getId(), "pippo" );
    }
  }

  public void removeFrames( String observation ) {
    
  }

  public String getErrorMessage( ) {
    return errorMessage;
  }


  /* retries every 5 seconds until a new connection is obtained */
  private void connectionLost( SQLException sqle ) { 
    // Blocks the calling thread until a connection succeeds, with no attempt limit. The sleep runs
    // after every attempt, including the successful one, and interrupts are swallowed.
    System.err.println( getErrorMessage() );
    try {
      permanentConnection.close();
    }
    catch ( SQLException ce ) {
    }
    boolean lost=true;
    while( lost ) {
      try {
	permanentConnection =
                  DriverManager.getConnection( serverURL , connectionProperties );
	lost = false;
      }
      catch ( Exception se ) {
	System.err.println( "Connection Failed " + se );
      }
      try {
	Thread.sleep( 5000 );
      }
      catch ( InterruptedException  ie ) {
      }
    }
  }
  
  private void determineExtensions( ) {

     // Runs three steps. A sysobjects lookup for a user table named obs_tables marks the database
     // as extended. For each configured instrument, its tables from obs_tables (except
     // data_products) are collected. Then each table's column-to-keyword pairs from obs_columns
     // are loaded.
     Statement stmt = null;

     boolean debug = false;

     String oneQuery = 
	  "select name from observations..sysobjects where name = 'obs_tables' and type = 'U'";
     String twoQuery =     
          "select * from observations..obs_tables where instrume = ?";
     String threeQuery = 
          " and name != 'data_products'";
     String fourQuery = 
          "select name, keyword from observations..obs_columns where tname = ?";
     
     if ( isDebug( 8 ) ) debug = true;
     /* 
	first step. Check if this is an extended database
      */
     try {
       stmt = permanentConnection.createStatement();
       ResultSet rs = null;
       /* look for the obs_tables table */
       if ( isDebug(8) ) { System.out.println( oneQuery ); }
       // Any returned row marks the database as extended; the value read is not used.
       boolean results=stmt.execute(oneQuery);
       do {
	 if (results)
	   {
	     /* at this point we know that we have a resultset */
	     rs = stmt.getResultSet();
	     int rowNum = 1;
	     while( rs.next() ) {
	       String tmpString = rs.getString( 1 );
	       extendedDatabase = true;
	       rowNum++;
	     }    
	   }
	 results = stmt.getMoreResults();
       } while( results );
       stmt.close();
     }
     catch ( SQLException sqe ) {
       errorMessage = new String( sqe.toString() +
				  ", sqlstate = " + sqe.getSQLState() );
       connectionLost( sqe );
     }

     // Without obs_tables, instToTable and tableToMap stay empty, so addExtendedKeywords is never
     // reached for frames.
     if ( !extendedDatabase ) return;
     
     if ( debug ) System.out.println("This is an extended database");

     /* create the instToTable */
     for (int i=0; i < GasProp.getProperties().dbInstruments.size(); i++ ) { 

       String instrume = (String)GasProp.getProperties().dbInstruments.elementAt( i );
       
       // Gives "select * from observations..obs_tables where instrume = ? and name !=
       // 'data_products'"; the first column of each row is taken as a table name.
       String query = twoQuery+threeQuery;

       if ( debug ) System.out.print( instrume+": " );

       Vector tmpVector = new Vector();

       try {
	 PreparedStatement pstmt = permanentConnection.prepareStatement(query);
	 pstmt.setString(1, instrume);
	 stmt = pstmt;
	 ResultSet rs = null;
	 /* get the tables of this instrument */
	 if ( debug ) { System.out.println( query ); }
	 boolean results=pstmt.execute();
	 do {
	   if (results)
	     {
	       /* at this point we know that we have a resultset */
	       rs = stmt.getResultSet();
	       int rowNum = 1;
	       while( rs.next() ) {
		 String tmpString = rs.getString( 1 );
		 if ( debug ) System.out.print( tmpString+" ");
		 // Each table becomes an empty SortedHashtable built from the table name; the code later
		 // uses its string form as that name.
		 tmpVector.addElement( new SortedHashtable(tmpString) );
		 rowNum++;
	       }    
	     }
	   results = stmt.getMoreResults();
	 } while( results );
	 stmt.close();
       }
       catch ( SQLException sqe ) {
	 errorMessage = new String( sqe.toString() +
				      ", sqlstate = " + sqe.getSQLState() );
	 connectionLost( sqe );
       }
       // The instrument's list is stored even after a failed query, so the second loop always
       // finds a vector for each configured instrument.
       instToTable.put( instrume, tmpVector );  
       if ( debug ) System.out.println("");
     }
     /* now fill the column - keyword maps and create the tableToMap */
     for (int i=0; i < GasProp.getProperties().dbInstruments.size(); i++ ) {     
       String instrume = (String)GasProp.getProperties().dbInstruments.elementAt( i );
       Vector  tmpVector = (Vector)instToTable.get( instrume );
       for ( int j=0; j < tmpVector.size(); j++ ) {
	 SortedHashtable tmpMap = (SortedHashtable)tmpVector.elementAt(j);
	 String query = fourQuery;
	 try {
	   PreparedStatement pstmt = permanentConnection.prepareStatement(query);
	   pstmt.setString(1, tmpMap.toString());
	   stmt = pstmt;
	   ResultSet rs = null;
	   /* get the columns of this table */
	   if ( debug ) { System.out.println( query ); }
	   boolean results=pstmt.execute();
	   do {
	     if (results)
	       {
		 /* at this point we know that we have a resultset */
		 rs = stmt.getResultSet();
		 int rowNum = 1;
		 while( rs.next() ) {
		   String tmpColumn  = rs.getString( 1 );
		   String tmpKeyword = rs.getString( 2 );
		   // Keywords are stored in dotted form, as produced by Keyword.convertFullNameToDot;
		   // pairs with a null column or keyword are skipped.
		   if ( tmpColumn != null && tmpKeyword != null ) {
		     if ( debug ) System.out.println( tmpColumn+" =>  "+
						      Keyword.convertFullNameToDot(tmpKeyword));
		     tmpMap.put(tmpColumn,Keyword.convertFullNameToDot(tmpKeyword));
		   }
		   rowNum++;
		 }    
	       }
	     results = stmt.getMoreResults();
	   } while( results );
	   stmt.close();
	 }
	 catch ( SQLException sqe ) {
	   errorMessage = new String( sqe.toString() +
				      ", sqlstate = " + sqe.getSQLState() );
	   connectionLost( sqe );
	 }
	 // tableToMap indexes the same map objects held in instToTable, by table name.
	 tableToMap.put( tmpMap.toString(), tmpMap );
       }
     }
   }

  
   void loadPrimaryKeywords( DBOBComponent dbComp, ResultSet rs ) {
       
     // Adds one Keyword per translationTable entry, in index order, reading each value by column
     // name from the current row.
     boolean debug = false;
     if ( isDebug( 8 ) )  debug = true;
     
     try {
       for (int z=0; z < this.translationTable.size(); z++ ) {
	 String key     = this.translationTable.getKeyAt(z);
	 String value   = rs.getString( (String)this.translationTable.get(key) );
	 Keyword keyW   = new Keyword(key,value);
	 dbComp.addKeyword(keyW);
       }
     }
     catch( SQLException sqle ) {
       // An SQL error stops the remaining keys and is only printed, without reconnecting or
       // setting errorMessage.
       System.err.println( sqle );
     }
   }

   void addExtendedKeywords( DBOBComponent dbComp ) {
     
     // Needs ARCFILE, and INSTRUME when the instrument setting is "All", already loaded by
     // loadPrimaryKeywords, since both are read from the component.
     String instSelection = PropertyDB
	                    .getInstance()
		            .getProperty("DBOBS_INSTRUMENT");
     
     Statement stmt = null;
     boolean debug = false;
     boolean allInstruments = false;
     String oneQuery = "select * from observations..";
     String twoQuery = " where dp_id = ?";
     
     String dp_id    = dbComp.getKeyword("ARCFILE").getValue();
     
     if ( isDebug( 8 ) ) debug = true;
     
     if ( instSelection.equals("All") ) {
       instSelection = dbComp.getKeyword("INSTRUME").getValue();
     }

     // An instrument with no entry in instToTable gets no extended keywords.
     Vector tmpVector = (Vector)instToTable.get( instSelection );
     if ( tmpVector == null ) return;

     for ( int j=0; j < tmpVector.size(); j++ ) {

       SortedHashtable tmpMap = (SortedHashtable)tmpVector.elementAt(j);

       // The table name is concatenated into the SQL, e.g. table T gives "select * from
       // observations..T where dp_id = ?"; only dp_id is bound as a parameter.
       String query = oneQuery+tmpMap.toString()+twoQuery;
       
       try {
	 PreparedStatement pstmt = permanentConnection.prepareStatement(query);
	 pstmt.setString(1, dp_id);
	 stmt            = pstmt;
	 ResultSet rs    = null;
	 
	 if ( debug )  { System.out.println( query ); }
	 
	 boolean results = pstmt.execute();
	 do {
	   if ( results ) {
	     rs      = stmt.getResultSet();
	     int rowNum = 1;
	     while( rs.next() ) {
	       // Each mapped column with a non-null value becomes a keyword under its dotted name; if
	       // several rows match, each row adds its own keywords.
	       Enumeration e = tmpMap.keys();
	       while ( e.hasMoreElements() ) {
		 String tmpColumn = (String)e.nextElement();
		 String tmpKey = (String)tmpMap.get( tmpColumn );
		 String tmpValue   = rs.getString( tmpColumn );
		 if ( tmpValue != null ) {
		   dbComp.addKeyword( new Keyword( tmpKey, tmpValue ) );
		   if ( debug ) System.out.println("== "+tmpKey+" "+tmpValue);
		 }
	       }
	       rowNum++;
	     }    
	   }
	   results = stmt.getMoreResults();
	 } while( results );
	 stmt.close();
       } // end of try
       catch ( SQLException sqe ) {
	 errorMessage = new String( sqe.toString() +
				    ", sqlstate = " + sqe.getSQLState() );
	 connectionLost( sqe );
       }
     } // end of loop for instruments tables
   }

  
  /*
    loads a single frame by id
   */
  public boolean selectSingleFrame( DBOBComponent dbob ) {
    
    // Reloads keywords into an existing component by matching data_products.dp_id to the component
    // id. Unlike fillObservation, it does not call init on the component, and rc is true even when
    // no row matches.
    boolean rc = false;
    String queryTwo = null;
    DBContainer observation = null;
    Statement stmt = null;
    /* this flag states in which tree add the item */
    boolean treeTelescope = true;
    
    queryTwo = "select * from observations..data_products where dp_id = ?";
    
    if ( isDebug( 8 ) )  
       { System.err.println( "selecting single frame" + dbob.getId() ); }
    
    try {
      PreparedStatement pstmt = permanentConnection.prepareStatement( queryTwo );
      pstmt.setString( 1, String.valueOf( dbob.getId() ) );
      stmt = pstmt;
      ResultSet rs = null;
      if ( isDebug( 8 ) )  System.err.println( queryTwo );
      boolean results=pstmt.execute();
      do {
	if (results)
	  {
	    /* at this point we know that we have a resultset */
	    rs = stmt.getResultSet();
	    int rowNum = 1;
	    while( rs.next() ) {
	      loadPrimaryKeywords(dbob,rs);
	      if ( extendedDatabase ) {
		addExtendedKeywords(dbob);
		} 
	      rowNum++;
	    } 
	    results = stmt.getMoreResults();    
	  }
      }
      while( results );
      stmt.close();
      rc = true;
    }
    catch ( SQLException sqe ) {
      errorMessage = new String( sqe.toString() +
                                 ", sqlstate = " + sqe.getSQLState() );
      rc = false;
      connectionLost( sqe );
    }
    
    return rc;
  }

}
