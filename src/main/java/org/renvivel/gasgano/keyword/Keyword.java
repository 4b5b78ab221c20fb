package org.renvivel.gasgano.keyword;

import java.io.Serializable;

import org.renvivel.dfs.util.KeywordToken;

/**
 * This class contains the contents of a keyword. The Name and Value
 * of the keyword are available, after an instance of the class has been
 * constructed. Keywords appear in FITS headers, typically. The format in the
 * header is NAME   = VALUE. The class does not handle a FITS header
 * or a list of keywords, but it does know the syntax of a keyword.
 */
public class Keyword implements Serializable {
    static final long serialVersionUID = 1883435576112404647L;
    private String name = null;
    private String value = null;

    /**
     * Public constants for FITS keywords. There are many choices for FITS keyword
     * names, but the names given below follow an ESO convention.  New constants can be provided
     * as necessary, but try to re-use existing ones if at all possible.
     */
    public final static String hierarchKeywordPrefix = "HIERARCH ESO";
    public final static String INSTRUMENT = "INSTRUME";
    public final static String TELESCOP = "TELESCOP";
    public final static String ARCFILE = "ARCFILE";
    public final static String PROG_ID = "OBS.PROG.ID";
    public final static String OBS_ID = "OBS.ID";
    public final static String OBS_NAME = "OBS.NAME";
    public final static String DATE = "DATE";
    public final static String PI = "PI-COI";
    public final static String PIPELINE_IDENT = "PRO.CATG";
    public final static String DRPCATG = "DPR.CATG";
    public final static String MD5SIG = "DATAMD5";
    public final static String ORIGFILE = "ORIGFILE";
    public final static String EXTENSION = "EXTEND";
    public final static String NAXIS = "NAXIS";
    public final static String AXIS = "NAXIS";
    public final static String BITPIX = "BITPIX";
    public final static String EXTENDSTART = "XTENSION";
    public final static String SIMPLESTART = "SIMPLE";


    /**
     * Metakeyword separator used in keyword metadata.
     */
    public final static int METAKEYWORD_SEPARATOR =  '_';

    /**
     * Dash separator used to separate keyword qualifiers in keyword metadata.
     */
    public final static int DASH_SEPARATOR = '-';

    /**
     * Classification metakeyword name
     */
    public final static String CLASSIFICATION_METAKEYWORD = "CLASSIFICATION";

    /**
     * File Path metakeyword name.
     */
    public final static String FILE_PATH_METAKEYWORD = "FILE_PATH";

    /**
     * The Pipeline Product metakeyword name.
     */
    public final static String PIPE_PRODUCT_METAKEYWORD = "PIPE_PRODUCT";

    /**
     * FITS extension metakeyword name.
     */
    public final static String EXTENSION_METAKEYWORD = "EXTENSION";

    /**
     * The FITS extension name keyword as used in the file and defined in the
     * FITS standard.
     */
    public final static String EXTENSION_NAME = "EXTNAME";

    /**
     * The FITS extension version keyword as used in the file and defined in the
     * FITS standard.
     */
    public final static String EXTENSION_VERSION = "EXTVER";

    /** The product rule rule base product name keyword. */
    public final static String RBPRODUCT_NAME = "PRO.REC1.RAW1.NAME";

    public Keyword(String n, String v) {
        setName(n);
        setValue(v);
    }

    public Keyword(KeywordToken kwt) {
        setName(kwt.getName());
        setValue(kwt.getValue());
    }

    public static void main(String[] args) {
        System.out.println("valid keyword name: FRED: " + validName("FRED"));
        System.out.println("valid keyword name: F RED: " + validName("F RED"));
        System.out.println("valid keyword name: F-RED: " + validName("F-RED"));
        System.out.println("valid keyword name: F_RED: " + validName("F_RED"));
        System.out.println("valid keyword name: 99X: " + validName("99X"));
        System.out.println("valid keyword name: TPL.ID: " + validName("TPL.ID"));
        System.out.println("valid keyword name: tpl.ID: " + validName("tpl.ID"));
        System.out.println("valid keyword name: HIERARCH ESO TPL ID: " + validName("HIERARCH ESO TPL ID"));

        for (int i = 0; i < args.length; i++) {
            System.out.println(args[i]);
            System.out.println("    Full Name: " + convertDotNameToFull(args[i]));
            System.out.println("    Dot Name: " + convertFullNameToDot(args[i]));
        }
    }


    /**
     * Only names containing a dot are expanded. For example, "TPL.ID" becomes "HIERARCH ESO TPL
     * ID", while "DATE" is returned unchanged. A null name throws NullPointerException.
     */
    public static String convertDotNameToFull(String dotName) {
        String rc = dotName;
        if (rc.indexOf('.') != -1) {
            rc = hierarchKeywordPrefix + " " + dotName.replace('.', ' ');
        }
        return rc;
    }

    /**
     * Strips the prefix and the one separator character after it, then turns spaces into dots, so
     * "HIERARCH ESO TPL ID" becomes "TPL.ID". Names without the prefix are returned as they are.
     */
    public static String convertFullNameToDot(String fullName) {
        String rc = null;

        if (fullName.startsWith(hierarchKeywordPrefix)) {
            try {
                rc = fullName.substring(hierarchKeywordPrefix.length() + 1);
                rc = rc.replace(' ', '.');
            }
            catch (StringIndexOutOfBoundsException e) {
                rc = fullName;
            }
        } else {
            rc = fullName;
        }
        return rc;
    }

    public String getName() {
        return name;
    }


    public String getFullName() {
        return convertDotNameToFull(name);
    }

    public String getValue() {
        return value;
    }

    /**
     * Names are always stored in dot form, so lookups and equals agree whichever form the caller
     * used.
     */
    public void setName(String n) {
        name = convertFullNameToDot(n);
    }

    /**
     * The value is trimmed and then cut to the text between the first and last single quote, and
     * trimmed again. For example, "'HARG   '" gives "HARG". With a single quote only, the text
     * after it is kept, so "'HARG" gives "HARG". With no quote the whole trimmed value is kept. A
     * null value is stored as null.
     */
    public void setValue(String v) {
        if (v != null) {
            value = v.trim();

            int startIndex = value.indexOf('\'');
            int endIndex = value.lastIndexOf('\'');
            try {
                // ensure that the end quote mark is different to the start quote mark
                // before it is used.  This is to prevent problems with keyword values like 'HARG'.
                // not terminated with a ' mark
                if (endIndex >= 0 && endIndex != startIndex)
                    value = value.substring(startIndex+1,endIndex);
                else
                    value = value.substring(startIndex+1);
                value = value.trim();
            }
            catch (StringIndexOutOfBoundsException e) {
                System.out.println(getName() + " " + v + " : " + e.toString());
            }
        } else {
            value = v;
        }
    }

    /**
     * Float.valueOf throws NumberFormatException for non-numeric text and NullPointerException
     * when the value is null.
     */
    public Float getNumericValue() throws NumberFormatException {
        return Float.valueOf(getValue());
    }

    /**
     * Only a String argument can match. It is compared in dot form, so both "TPL.ID" and "HIERARCH
     * ESO TPL ID" equal a keyword named TPL.ID. A Keyword argument never matches.
     */
    public boolean equals(Object anObject) {
        boolean rc = false;
        if (anObject instanceof String) {
            rc = name.equals(convertFullNameToDot((String) anObject));
        }
        return rc;
    }


    /**
     * Requires both name and value to be non-null.
     */
    public String toString() {
        return (name.toString() + " = " + value.toString());
    }


    /**
     * Accepts only A-Z, 0-9, '-' and one separator: a dot normally, or a space for names with the
     * hierarch prefix. "TPL.ID" passes, while "tpl.ID" and "F_RED" fail. An empty name returns
     * true.
     */
    public static boolean validName(String kwName) {
        boolean rc = true;
        int i = 0;
        int len = kwName.length();
        char c;
        int seperator = '.';

        // A space is allowed if this is a hierarch ESO primary header keyword
        if (kwName.startsWith(hierarchKeywordPrefix)) {
            // In hierarch names the space replaces the dot as the separator, so a dot is rejected
            // there.
            seperator = ' ';
        }

        while (rc && i < len) {
            try {
                c = kwName.charAt(i++);

                if (c < 'A' || c > 'Z') {
                    if ( (c < '0' || c > '9') &&
                         c != seperator &&
                         c != '-' ) {
                        rc = false;
                    }
                }

            }
            catch (StringIndexOutOfBoundsException e) {
                i = len;
            }
        }
        return rc;
    }
}
