/*
 * Builds the display text of an observation from header keyword values and a status code looked up
 * in a database table. The constructor adds OBS.NAME to the keyword query shared through
 * HasHeaderOBComponent. setDescription reads OBS.NAME and OBS.PROG.ID back from that shared query.
 * getStatus loads the statuses of one program at a time into obStatusDic, and keeps them until a
 * different program id arrives. The result has the form "obsId    obName (status)".
 */
package org.renvivel.gasgano;

import java.util.Vector;

/**
    Describe Observations using status code retrieved from the database.

*/
public class ObsStatusDescription implements ObservationDescription  {

    /**
     * Program id whose statuses are loaded in obStatusDic; any other id makes getStatus clear the
     * dictionary and fill it again.
     */
    private String currentProgram;
    private String password;

    /**
     * Maps an observation id to its status code; it holds entries for currentProgram only.
     */
    private OBStatusDictionary obStatusDic;
    private PasswordSource passwordSource;

    private static final String  NO_STATUS_INFO = "no status available";
    
    /**
     * Table and column names that getStatus passes to fillFromDatabase for every reload.
     */
    private final String dbTable = "obrep2..obs_blocks";
    private final String dbStatusField = "status";
    private final String dbPidField = "run_id";
    private final String dbObIdField = "ob_id";

    public ObsStatusDescription() {
        Keyword[] queryKeywords = new Keyword[1];
        queryKeywords[0] = new Keyword("OBS.NAME", null);

        HasHeaderOBComponent.addToDefaultKeywordQuery(queryKeywords);

        obStatusDic = new OBStatusDictionary();
    }

    /**
        Set a source from which to query the database password.
    */
    public void setPasswordSource(PasswordSource ps) {
        passwordSource = ps;
    }

    /**
        @returns password from source set with <CODE>setPasswordSource</CODE>
    */
    private String getPassword() {
        String password = null;

        if (passwordSource == null) {
            return new String("");
        }

        String userName = Application.getProperty("DB_USER_NAME");
        // The arguments follow the interface order (userName, reqStr, title), so the prompt text
        // goes in reqStr and the upper-case string goes in title.
        password = passwordSource.getPassword(userName, "Enter OB Database password", "OB_STATUS_FROM_DB_REQUIRED");

        return password;
    }

    /**
        Describe all Scienceframes. 
    */

    public void setDescription(Observation obs, OBComponent comp) {
        // Only FITS file components set a description; for any other component the observation
        // keeps a null description and toString shows its id.
        if (!(comp instanceof FitsFileOBComponent)) {
            return;
        }

        // Values are read from the shared query, not from comp; comp is used only for the type
        // test above.
        Keyword[] queryKeywords = HasHeaderOBComponent.getDefaultKeywordQuery();

        String obName = null;
        String obsId;
        String programId = null;
        String status;

        obsId = obs.getId();

        for (int i = 0; i < queryKeywords.length; i++) {
            if (queryKeywords[i].getName().equals("OBS.NAME")) {
                if (queryKeywords[i].getValue() != null) {
                    
                    obName = queryKeywords[i].getValue();
                }
            } else if (queryKeywords[i].getName().equals("OBS.PROG.ID")) {
                if (queryKeywords[i].getValue() != null) {
                    programId = queryKeywords[i].getValue();
                }
            }

            // The scan stops once both values are found; a missing OBS.PROG.ID leaves programId
            // null.
            if ( programId != null && obName != null) {
                break;
            }
        }

        // A missing name becomes empty, so the text reads "obsId     (status)".
        if (obName == null) {
            obName = new String("");
        }

        status = getStatus(programId, obsId);

        // Example: obsId "A1", obName "N", status "(S)" gives "A1    N (S)".
        String desc = new String(obsId+"    "+obName+" "+status);
        
        obs.setDescription(desc);
    }

    private String getStatus(String programId, String obsId) {
        
        String status = null;

        // With no program, or the "Unknown Program" placeholder, the status is empty and the text
        // ends in a space.
        if (programId == null || programId.equals("Unknown Program")) {
            return new String("");
        }

        // Observations of the same program reuse the loaded dictionary, so the database is queried
        // only when the program id changes.
        if ((currentProgram == null) || ! currentProgram.equals(programId)) {

            Vector programL = new Vector(1);
            DataModel.getDataModel();
            programL.addElement(programId);

            // Clearing first keeps entries of the previous program from answering lookups for this
            // one.
            obStatusDic.clear();

            // currentProgram is set before the fill, so a failed fill is not retried until the
            // program id changes.
            currentProgram = programId;
            
            String userName = Application.getProperty("DB_USER_NAME");
            String serverURL = Application.getProperty("DB_SERVER_URL");

            if (!obStatusDic.fillFromDatabase(serverURL, userName, getPassword(), 
                                              dbTable, dbStatusField, dbPidField, dbObIdField, 
                                              programL)) {
                // A failure is only printed; lookups then go on against whatever the dictionary
                // holds.
                System.out.println("Database error: "+obStatusDic.getErrorMessage());
            }
        }
                
        // There are three outcomes: no entry gives "(no status available)", a code without a
        // description gives the raw code in parentheses, and otherwise the description is shown in
        // parentheses.
        String stat = (String)obStatusDic.get(obsId);

        if (stat == null) {
            status = new String("(no status available)");
        } else {
            String statusDescription = obStatusDic.getStatusDescription(stat);
            if (statusDescription == null) {
                status = new String("("+stat+")");
            } else {
                status = new String("("+ statusDescription+")");
            }
        }

        return status;
    }
}
