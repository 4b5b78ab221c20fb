package org.renvivel.gasgano.viewers;

import java.io.IOException;
import java.util.Vector;

/**
 * This external viewer provides ability to set alternative command
 * to be invoked when external viewing should be performed.
 * <br>
 * It uses the <CODE>Runtime</CODE> from the standard Java to run the
 * configured command, with the paths of the files to display appended
 * as space separated arguments.
 */

public class ShellCommandExternalViewer implements ExternalViewer {


  private String shCommand;


  
  public ShellCommandExternalViewer() {
  }

  public void setCommand( String command ) {
    shCommand = command;
    
  }

  /**
   * setCommand must come first. Paths are joined with single spaces and no quoting.
   */
  public void displayFiles( Vector filePaths ) throws ExternalViewerException {
    if( filePaths != null && filePaths.size() >=1 ) {
      StringBuffer files = new StringBuffer();
      for( int i = 0; i < filePaths.size(); i++ ) {
        files.append(" " + (filePaths.elementAt( i )).toString());
      }//end for
      runCommand(shCommand + files.toString());
    } else {
      throw new ExternalViewerException("Invalid or empty file paths argument.");
    }//end if
  }

  private int runCommand( String command ) throws ExternalViewerException {
    int rc = -1;
    
    try {
      Runtime r = Runtime.getRuntime();
      // exec(String) splits on whitespace and runs no shell, so a path containing spaces becomes
      // several arguments.
      Process p = r.exec( command );

      try {
        // Blocks the caller until the viewer command exits; the exit code is returned but
        // displayFiles ignores it.
        p.waitFor();
        rc = p.exitValue();
      } catch( java.lang.InterruptedException ie ) {
        System.out.println("Interrupted while executing: " + ie.toString());
        throw new ExternalViewerException(ie.getMessage());
      } catch( java.lang.IllegalThreadStateException ie ) {
        System.out.println("Interrupted while executing: " + ie.toString());
        throw new ExternalViewerException(ie.getMessage());
      }
    } catch (IOException e) {
      System.out.println("Error executing command: " + e.toString());
      throw new ExternalViewerException(e.getMessage());
    }
    
    return rc;
  }
  
}
