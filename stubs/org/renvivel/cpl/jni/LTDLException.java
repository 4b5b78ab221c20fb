// Stand-in for the outside pipeline-recipe host: plain data only; no recipe plug-in is loaded or run.
package org.renvivel.cpl.jni;

/** A recipe library could not be loaded. */
public class LTDLException extends Exception {
    public LTDLException(String message) { super(message); }
}
