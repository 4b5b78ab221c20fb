package org.renvivel.gasgano.tools;

import java.io.PrintWriter;

/**
*
 *  This report generator class implements a simple interface for all report
 *  writers, it has an interrupt method too!
 *      
*
 */

public abstract class Report{
    
    /**
     * Only interrupt() writes this and nothing resets it, so an interrupted report stays
     * interrupted; isInterrupted() exposes it to subclasses.
     */
    private volatile boolean interrupted = false;
    
    public Report(){
    }
    
    /**
     *      Return an array which contains the necessary column widths
     */
    public abstract int[] getColumnWidths();
    
    /**
     *      Set the required print writer instance
     */
    public abstract void setPrintWriter( PrintWriter p );
    
    /**
     *      Generate the report
     */
    public abstract boolean generateReport();
    
    public boolean isInterrupted(){
        return interrupted;
    }
    
    public void interrupt(){
        this.interrupted = true;
    }
}
