package org.renvivel.gasgano.datamodel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.renvivel.gasgano.properties.GasProp;
import org.renvivel.gasgano.properties.PropertyDB;

/**
 * Extracts the status for a set of observing blocks. It queries an Observation
 * Management database and fills the Hashtable with the status values, keyed
 * by observing block id.
 */
public class OBStatusDictionary extends Hashtable {
    
    /**
     * Status value to meaning, from the properties. getStatusDescription looks up a Character, so
     * only Character keys can match.
     */
    private Hashtable statusMapping = null;

    private Hashtable obDictionary = null;

    private String errorMessage = null;
    
    /**
     * Command-line check. It needs five arguments and exits if fewer are given.
     */
    public static void main(String arg[])
    {
	String server = null;
	String user = null;
	String password = null;
	String progId1 = null;
	String progId2 = null;
	
	try {
	    server = arg[0];
	    user = arg[1];
	    password = arg[2];
	    progId1 = arg[3];
	    progId2 = arg[4];
	} catch(IndexOutOfBoundsException e) {
	    System.out.println("usage: server user pw progId1 progId2");
	    System.out.println(
		    "     : server: jdbc:sybase:Tds:dbserver.example:2025");
	    System.out.println("     : progId: 58.B-0689\\(A\\)");
	    System.exit(0);
	}
	    
	// Standalone, the default properties stand in for the program's.
	GasProp.setProperties(new GasProp());
	OBStatusDictionary obMap = new OBStatusDictionary();
	System.err.println(obMap.convertProgId("60.A-9011(A)"));

	Vector progs = new Vector();
	progs.addElement(progId1);
	progs.addElement(progId2);
	if (!obMap.fillFromDatabase(server, user, password,
		"obrep..obs_blocks", "status", "run_id", "id", progs)) {
	    System.out.println("Error: " + obMap.getErrorMessage());
	}

	Enumeration e = obMap.elements();

	int i = 0;
	while (e.hasMoreElements()) {
	    System.out.print((String)e.nextElement() + " ");
	    i++;
	}
	System.out.println("\nFound: " + i + " entries.");
    }
    
    
    public OBStatusDictionary() {
	init();
    }
    
    private void init()
    {
	//first we have to read the configuration for OB Status mapping
	Vector values = GasProp.getProperties().obsStatus; 
	Vector meanings = GasProp.getProperties().obsStatusMeaning;
	this.obDictionary = new Hashtable();
	// Map each database status value to its configured meaning
	statusMapping = new Hashtable();
	// Values and meanings are paired by index, so meanings must be at least as long as values. A
	// repeated value keeps the last meaning.
	for(int i=0; i<values.size(); i++) {
	    statusMapping.put(values.elementAt(i), meanings.elementAt(i));
	}
    }

    /**
     * Extract the OB status for the given programs from an
     * observation management database table.
     *
     * @param serverUrl The url of the database.
     * @param user The user name to open the connection to the database.
     * @param password The password for accessing the database.
     * @param dbTable The database table which stores the OB status information.
     * @param dbStatusField The name of the status field name in that table.
     * @param dbPidField The name of the program id field in that table.
     * @param dbObIdField The name of the observing block id field in that table.
     * @param progIds A vector of program IDs that should be queried. If null
     * or empty, the whole table is queried.
     *
     * @return True if everything went fine, false if an error occured.
     */
    public boolean fillFromDatabase(String serverUrl, String user, String password,
	    String dbTable, String dbStatusField, String dbPidField, String dbObIdField,
	    Vector progIds)
    {
	// Rows are added to this table and nothing is cleared here; callers clear it first if needed.
	boolean rc = true;
	
	Connection con = null;
	PreparedStatement stmt = null;
	try {
	    
	    // A missing driver class, or any other non-SQL failure, reaches the outer catch, which
	    // records the message and returns false.
	    Class.forName("com.sybase.jdbc.SybDriver");
	    
	    Properties props = new Properties();
	    props.put("user", user);
	    props.put("password", password);

	    con = DriverManager.getConnection(serverUrl, props);
	    
	    String query = buildSelectStatement(dbTable, dbStatusField, dbPidField,
		    dbObIdField, progIds);
	    stmt = con.prepareStatement(query);
	    
	    try {
		// Execute a simple select query to the obs block table or Log Table
		ResultSet rs = null;
		if (query != null) {
		    if (PropertyDB.getInstance().isDebug(8)) {
			System.out.println("Ex: " + query);
		    }
		}

		// bind the converted program ids to the placeholders
		if (progIds != null) {
		    int param = 1;
		    Enumeration pe = progIds.elements();
		    while (pe.hasMoreElements()) {
			// Ids are bound in the same order as the placeholders from buildSelectStatement.
			// 59.A-0012(B) binds 59001201, and a malformed id binds 0. A non-numeric conversion
			// throws NumberFormatException into the outer catch. A non-null empty vector binds
			// nothing and queries the whole table.
			stmt.setLong(param++, Long.parseLong(convertProgId((String)pe.nextElement())));
		    }
		}

		boolean results = stmt.execute();
		int rsnum = 0;	    // Result set number
		int rowsAffected = 0;
		// Walks every result set the statement returns and stops when getMoreResults reports none.
		do {
		    if (results) {
			rs = stmt.getResultSet();

			int rowNum = 1;
			
			while (rs.next()) {
			    // keyed by the OB id (2nd column), value is the status
			    put(rs.getString(2), rs.getString(1));
			    rowNum++;
			}
		    }		
		    results = stmt.getMoreResults();  // Get more results
		} while(results);
	    
		stmt.close();
		con.close();
	    } catch (SQLException sqe) {
		errorMessage = new String(sqe.toString() + ", sqlstate = " + 
			sqe.getSQLState());
		rc = false;
		stmt.cancel();
	    }
	} catch (Exception e) {
	    errorMessage = e.toString();
	    rc = false;
	} finally {
	    try {
		if (stmt != null) stmt.close();
	    } catch (SQLException ignored) {}
	    try {
		if (con != null) con.close();
	    } catch (SQLException ignored) {}
	}
	
	return rc;
    }

    /**
     * Build a sql select statement to execute for this query. The program
     * ids are left as placeholders to be bound by the caller.
     *
     * @param dbTable The database table which stores the OB status information.
     * @param dbStatusField The name of the status field name in that table.
     * @param dbPidField The name of the program id field in that table.
     * @param dbObIdField The name of the observing block id field in that table.
     * @param progs A vector of program IDs that should be queried. If null
     * or empty, no restriction is added.
     */
    private String buildSelectStatement(String dbTable, String dbStatusField,
	    String dbPidField, String dbObIdField, Vector progs)
    {
	// Table and field names go into the text directly; each program id becomes one ? placeholder
	// joined by or. Two ids give "where pid = ? or pid = ? ".
	StringBuffer rc = new StringBuffer("select " + dbStatusField + ", " +
		dbObIdField + " from " + dbTable);

	if (progs != null && progs.size() > 0) {
	    Enumeration e = progs.elements();
	    boolean addOr = false;

	    rc.append(" where ");
	    
	    while (e.hasMoreElements()) {
		if (addOr) {
		    rc.append(" or ");
		} else {
		    addOr = true;
		}
		// The element is only consumed to count placeholders.
		e.nextElement();
		rc.append(dbPidField + " = ? ");
	    }
	}

	return rc.toString();
    }

    /**
     * Convert a ProgId as it appears in the GASGANO application to a ProgId as
     * it is stored in the OB Database.
     *
     * Input example: 59.A-0012(B)
     * Output example 59001201
     *
     * The last digit is the panel ID of the id string in the brackets:
     * (A)=0
     * (B)=1 ,...
     * 
     * A leading '1' or '2' of the period part is omitted.
     */
    private String convertProgId(String progId)
    {
	// Example 59.A-0012(B): period "59", the four chars after ".A-" give "0012", then "0", then
	// 'B'-65 = 1, giving 59001201. A first char of 1 or 2 is dropped, so 160.A-0012(A) gives
	// 60001200. Only StringIndexOutOfBounds falls back to "00000".
	String rc = null;
	
	try {
	    int dotIndex = progId.indexOf('.');
	    int braceIndex = progId.indexOf('(');
	    int subpanel = (int)progId.charAt(braceIndex + 1) - 65; // (ascii code ('A') = 65)
	    String start = progId.substring(0, dotIndex);
	    String proposalId = progId.substring(dotIndex + 3, dotIndex + 7);
	
	    // omit the '1' and '2' that is in front of the time prog id.
	    if (start.startsWith("1") || start.startsWith("2")) {
		start = progId.substring(1, dotIndex);
	    }

	    rc = new String(start + proposalId + "0" + String.valueOf(subpanel));
	} catch (StringIndexOutOfBoundsException siobe) {
	    // If the program ID string is malformed, a dummy string is used instead.
	    System.err.println("Malformed Prog ID " + progId);
	    rc = new String("00000");
	}
	return rc;
    }
    
    /**
     * Convert the database OB status characters stored in the OB dictionary
     * into a corresponding user friendly string as configured in the
     * properties.
     */
    public String getStatusDescription(String status)
    {
	// Only the first character is looked up, so an empty status throws. An unmapped status returns
	// null.
	return (String)statusMapping.get(new Character(status.charAt(0)));
    }

    
    public String getErrorMessage()
    {
	return errorMessage;
    }
}
