package org.renvivel.gasgano.datamodel;

import java.util.Vector;

import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.gui.FitsFileOBComponent;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.PasswordSource;

/**
 * Handles a basic observation descriptor used to set the description of ObservationOBComponents.
 */
public class ObsStatusDescription implements ObservationDescription {

    /**
     * Stores the program ID of the set of files that have already been 
     * queried
     */
    private String currentProgram = null;

    /**
     * Password for the OB database.
     */
    private String password = null;

    /**
     * Holds statuses for currentProgram only; cleared whenever another program is seen.
     */
    private OBStatusDictionary obStatusDic = null;

    private PasswordSource passwordSource = null;

    private static final String NO_STATUS_INFO = "no status available";
    
    private final String dbTable = "obrep2..obs_blocks";
    private final String dbStatusField = "status";
    private final String dbPidField = "run_id";
    private final String dbObIdField = "ob_id";
    
    /**
     * Registers OBS.NAME only. OBS.PROG.ID is read in setDescription but not added to the query
     * here.
     */
    public ObsStatusDescription() {
	Keyword[] k = new Keyword[1];

	k[0] = new Keyword("OBS.NAME", null);
	FitsFileOBComponent.addToDefaultKeywordQuery(k);
	
	obStatusDic = new OBStatusDictionary();
    }
    
    /**
     * Install a password source used to query the Database (if needed).
     */
    public void setPasswordSource(PasswordSource ps)
    {
	passwordSource = ps;
    }
    
    /**
     * Use the password source installed via {@link #setPasswordSource} to
     * get a password (possibly by using user interaction). The user
     * name is taken from the local properties.
     */
    private String getPassword()
    {
	String rc = null;

	// Without a password source an empty password is sent to the database.
	if (passwordSource == null) {
	    rc = new String("");
	} else {
	    String userName = 
		PropertyDB.getInstance().getProperty("DB_USER_NAME");
	    rc = passwordSource.getPassword(userName, 
		    "Enter OB Database password",
		    "OB_STATUS_FROM_DB_REQUIRED");
	}
	return rc;
    }
	
    public void setDescription(Observation o, OBComponent obc)
    {
        if (obc instanceof FitsFileOBComponent) {
	    FitsFileOBComponent ffob = (FitsFileOBComponent)obc;
	    Keyword[] k = FitsFileOBComponent.getDefaultKeywordQuery();

	    String obsId = o.getId();
	    String obsName = null;
	    String programId = null;
	    String status = null;

	    // Stops once both values are found. Null values keep the scan going.
	    for (int i = 0; i < k.length; i++) {
		if (k[i].getName().equals("OBS.NAME")) {
		    if (k[i].getValue() != null) {
			obsName = k[i].getValue();
		    }
		} else {
		    if (k[i].getName().equals("OBS.PROG.ID")) {
			if (k[i].getValue() != null) {
			    programId = k[i].getValue();
			}
		    }
		}

		if (programId != null && obsName != null) {
		    break;
		}
	    }

	    // A missing name becomes empty. A missing program id gives an empty status, leaving a
	    // trailing space.
	    if (obsName == null) {
		obsName = new String("");
	    }

	    status = getStatus(programId, obsId);

	    o.setDescription(new String(obsId + "    " + obsName + " " + status));
	}
    }


    /**
     * If not already stored locally, query status (unpolished) from Obs.Man.
     * Database. Then extract from local dictionary the polished version of
     * the status.
     */
    private String getStatus(String programId, String obsId)
    {
	String rc = null;

	// No status string can be retrieved, if no program id is available.
	if (programId != null && !programId.equals("Unknown Program")) {
	    String statusDesc = null;
	    
	    // If the status for that program was not yet initialized,
	    // initialize the obStatusDic with the programs status information
	    // from the obs man database.
	    if (currentProgram == null || !currentProgram.equals(programId)) {
		// The database is queried only when the program changes, so alternating between two
		// programs queries each time.
		Vector progVec = new Vector(1);
		DFSDataModel dfsDm = DFSDataModel.getDataModel();


		// Init new program. Store in local vector for query.
		progVec.addElement(programId);


                
		// Init new program. Reset program id and Status hashtable.
		obStatusDic.clear();
		// Set even if the query fails, so there is no retry until the program changes. Lookups
		// then report no status.
		currentProgram = programId;
		

		
	        String userName = PropertyDB.getInstance().
		    getProperty("DB_USER_NAME");
                String serverUrl = PropertyDB.getInstance().
                    getProperty("DB_SERVER_URL");

		// Failure is only printed; the lookup below still runs on the emptied table.
		if (!obStatusDic.fillFromDatabase(serverUrl,
		     userName, getPassword(),
		     "obrep2..obs_blocks", "status", "run_id", "ob_id", progVec)) {
		    System.out.println("Database error: " +
			obStatusDic.getErrorMessage());
		}
	    }
	    
	    
	    // Extract OB status for given observation id.
	    rc = (String)obStatusDic.get(obsId);
	    // An unknown OB gives "(no status available)". A mapped status shows its meaning in
	    // parentheses, an unmapped one its raw value.
	    if (rc == null) {
		rc = new String("(" + this.NO_STATUS_INFO  + ")");
	    } else {
		statusDesc = obStatusDic.getStatusDescription(rc);
		if (statusDesc == null) {
		    rc = new String("(" + rc + ")");
		} else {
		    rc = new String("(" + statusDesc + ")");
		}
	    }
	} else {
	    // No usable program id means no status text at all.
	    rc = new String("");
	}
	
	return rc;
    }
}
