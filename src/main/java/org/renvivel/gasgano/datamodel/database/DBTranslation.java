package org.renvivel.gasgano.datamodel.database;

/**
 * Ordered table from FITS keyword (dot form) to the column of
 * observations..data_products that holds its value.
 */
public class DBTranslation {

    private static final String[][] table = {
        {"ARCFILE", "dp_id"},
        {"TELESCOP", "tel_id"},
        {"INSTRUME", "ins_id"},
        {"OBS.PROG.ID", "prog_id"},
        {"OBS.ID", "ob_id"}};

    public int size() {
        return table.length;
    }

    public String getKeyAt(int i) {
        return table[i][0];
    }

    /** The column for a keyword, or null if the keyword is not in the table. */
    public String get(String key) {
        for (int i = 0; i < table.length; i++) {
            if (table[i][0].equals(key)) {
                return table[i][1];
            }
        }
        return null;
    }
}
