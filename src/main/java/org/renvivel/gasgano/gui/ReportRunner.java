package org.renvivel.gasgano.gui;

import org.renvivel.gasgano.tools.Report;

/**
 * This class is restricted to implementation of the <code>Runnable</code>
 * interface.  It is used to run report generation in a separate thread
 * while it is monitored by a <code>ReportDialog</code> instance.
 */
public class ReportRunner
  implements Runnable
{
  Report rep;
  boolean reportOk = false;



  /**
   * Creates an instance of <code>ReportRunner</code> for the specified
   * <code>Report</code> object.
   */
  public ReportRunner( Report rep )
  {
    this.rep = rep;
  }



  /**
   * Returns true if the report completed, false if it failed.  Note that
   * if <code>reportStatus()</code> is called before the report has
   * completed it will return false.
   */
  public boolean reportStatus()
  {
    return reportOk;
  }




  /**
   * Called by java.lang.Thread when this instance is passed to the
   * Thread constructor.
   */
  public void run()
  {
    // With no report, reportOk stays false, so reportStatus() reports a failure.
    if (rep != null)
      reportOk = rep.generateReport();
  }





  /**
   * Halts the report generation.
   */
  public void interruptReport()
  {
    // With no report there is nothing to halt, and the call does nothing.
    if (rep != null)
      rep.interrupt();
  }
}
