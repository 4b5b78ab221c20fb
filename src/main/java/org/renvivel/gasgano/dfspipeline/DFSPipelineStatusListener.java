package org.renvivel.gasgano.dfspipeline;

/**
 * Implemented by the classes that  must be informed when the DFS Pipeline
 * status changes.
 */
public interface DFSPipelineStatusListener {

    /**
     * Informs about a status change of the data organizer.
     * @param isDOListening <b>false</b> if the DO is not running
     */
    void notifyDORunning(boolean isDOListening);

    /**
     * Informs about a status change of the rbScheduler 
     * @param isRbScheduler <b>false</b> if the task is not running
     */
    void notifyRBSRunning(boolean isRbScheduler);

}
