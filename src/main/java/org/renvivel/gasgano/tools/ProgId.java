package org.renvivel.gasgano.tools;

/**
 * This ProgId utility figures out the ProgId from a FITS file,
 * so that the file can be matched to the Observation Block Templates.
 */

public class ProgId {

    /**
     * Convert the alphanumeric form of the ID into its numeric form:
     * the part before the dot, four characters starting three places
     * after the dot, a "0", and the index of the letter following the
     * opening brace (A = 0). Returns "00000" if the ID is too short.
     */
    public static String convertProgId(String progId) {
      
        // Example: "079.A-0123(B)" has its dot at index 3, so the result is "079" + "0123" + "0" +
        // "1" = "079012301".
        String rc = null;
        
        try {
            int dotIndex = progId.indexOf('.');

            int braceIndex = progId.indexOf('(');
            
            int subpanel = 
                progId.charAt(braceIndex+1) - 'A';

            String start = progId.substring(0,dotIndex);
            String proposalId = 
                progId.substring(dotIndex+3,dotIndex+7);
            
            rc = new String
                ( start + proposalId + "0" + String.valueOf(subpanel));
            
        } catch (StringIndexOutOfBoundsException siobe) {
            // A missing dot or a string too short for the fixed offsets lands here. A converted ID
            // always has at least six characters, so this five-character placeholder never equals
            // one.
            rc = new String("00000");
        }

        return rc;
    }

    /** Test the equality of 2 ProgId, one in numeric, the other in string form. */
    public static boolean matchNumericProgId(String fullName, String numericName) {
        // A null numericName gives false; a fullName that cannot be converted compares as "00000".
        if (convertProgId(fullName).equals(numericName)) {
            return true;
        } else {
            return false;
        }
    }
}
