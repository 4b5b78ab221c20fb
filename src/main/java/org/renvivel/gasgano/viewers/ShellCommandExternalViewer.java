package org.renvivel.gasgano.viewers;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.renvivel.gasgano.tools.Exec;

/**
 * This external viewer provides ability to set alternative command
 * to be invoked when external viewing should be performed.
 * <br>
 * It uses the <CODE>Runtime</CODE> from the standard Java to run the
 * configured command, with the paths of the files to display appended
 * as separate arguments.
 */

public class ShellCommandExternalViewer implements ExternalViewer {


  private String shCommand;


  
  public ShellCommandExternalViewer() {
  }

  public void setCommand( String command ) {
    shCommand = command;
    
  }

  /**
   * setCommand must come first. Each path is passed as a single argument.
   */
  public void displayFiles( Vector filePaths ) throws ExternalViewerException {
    if( filePaths != null && filePaths.size() >=1 ) {
      Vector args = toArgs( String.valueOf( shCommand ) );
      for( int i = 0; i < filePaths.size(); i++ ) {
        args.add( (filePaths.elementAt( i )).toString() );
      }//end for
      runCommand( args );
    } else {
      throw new ExternalViewerException("Invalid or empty file paths argument.");
    }//end if
  }

  private int runCommand( String command ) throws ExternalViewerException {
    return runCommand( toArgs( command ) );
  }

  private static Vector toArgs( String command ) {
    Vector v = new Vector();
    StringTokenizer st = new StringTokenizer( command );
    while( st.hasMoreTokens() ) {
      v.add( st.nextToken() );
    }
    return v;
  }

  private int runCommand( Vector args ) throws ExternalViewerException {
    int rc = -1;
    
    try {
      Runtime r = Runtime.getRuntime();
      // Each element is passed as one argument and no shell is run.
      String[] cmdArray = new String[args.size()];
      args.copyInto( cmdArray );
      Process p = r.exec( cmdArray );
      Exec.collect( p.getInputStream(), null );
      Exec.collect( p.getErrorStream(), null );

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
