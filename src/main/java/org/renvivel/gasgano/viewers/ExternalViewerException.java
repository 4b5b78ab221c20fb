package org.renvivel.gasgano.viewers;

/**
 * Exception thrown by external viewers
 * 
 */
public class ExternalViewerException extends Exception {
    /**
     * Wrapped failures keep only their message text, not the cause.
     */
    public ExternalViewerException( String msg ) {
        super(msg);
    }
}
