/*
 * Base for report generators: subclasses supply the column widths, the writer and generation. The
 * volatile interrupt flag lets another thread request a stop and have it seen by the reporting
 * thread.
 */
package org.renvivel.gasgano;

import java.io.PrintWriter;

public abstract class Report {

    private volatile boolean interrupted = false;

    public abstract int[] getColumnWidths();

    public abstract void setPrintWriter(PrintWriter pw);

    public abstract boolean generateReport();

    public boolean isInterrupted() {
        return(interrupted);
    }

    public void interrupt() {
        interrupted = true;
    }
}
