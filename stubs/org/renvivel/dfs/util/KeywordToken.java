// Stand-in for the outside org.renvivel.dfs library (not available): one valued card of a FITS header.
package org.renvivel.dfs.util;

public class KeywordToken {
    private final String name, value;
    private final int extension;

    KeywordToken(String name, String value, int extension) {
        this.name = name;
        this.value = value;
        this.extension = extension;
    }

    /** The keyword name, HIERARCH names as "HIERARCH ESO A B" with single spaces. */
    public String getName() { return name; }

    /** The value without its comment; a string keeps its quotes. */
    public String getValue() { return value; }

    /** 0 for the primary header, then 1..n for the extensions. */
    public int getExtension() { return extension; }
}
