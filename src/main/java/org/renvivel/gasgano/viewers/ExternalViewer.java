package org.renvivel.gasgano.viewers;

import java.util.Vector;

/**
 * This interface 
 * external viewers must implement
 * 
 */
public interface ExternalViewer {
    /**
     * Provide external viewer configuration
     */
    public void setCommand( String command );
    
    /**
     * Display files in external viewer
     */
    public void displayFiles( Vector filePaths ) throws ExternalViewerException;
}
