package org.renvivel.gasgano.tools;

import java.io.File;

/**
 * Manages directory substitutions.
 *
 *
 */
public class DirUtils {
    /**
     * Detect in the string is starting with "" or "./" or "/", and if it does not start with "/", it recognizes it as a relative path, with reference the home directory.
     * Returns the converted (or not) string.
     */

    public static String convertAbsoluteDir(String dir) {
	// Null gives an empty string rather than the home directory.
	if (dir == null) {
	    return new String("");
	}
	if (dir.startsWith(File.separator)) {
	    return dir;
	}
	// Paths starting with "./" stay relative to the working directory; anything else, "../x" and
	// "" included, is put under user.home, e.g. "data" becomes home + separator + "data".
	if (dir.startsWith("./")) {
	    return dir;
	}
	String tmpString = new String(System.getProperties().getProperty("user.home") + File.separator + dir);
	return tmpString;
    }
}
