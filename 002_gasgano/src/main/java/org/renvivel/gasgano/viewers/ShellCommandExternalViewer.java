package org.renvivel.gasgano.viewers;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Displays files by running a shell command.
 *
 */
public class ShellCommandExternalViewer implements ExternalViewer {
  
  // Attributes
  private String shCommand = null;
  
  /** Set the shell command to be executed
   * before the list of files.
   */
  public void setCommand(String command) {
    shCommand = command;
  }
  
  /** Display a list of file in a viewer.
   * @throws ExternalViewerException If a pb occurs. Reason given in message
   */
  public void displayFiles(Vector v) 
    throws ExternalViewerException {
    
    // A null or empty list is rejected before any process is started.
    if ((v == null) || (v.size() < 1))
      throw new ExternalViewerException("Invalid or empty file paths argument.");
    
    // The command's words, then each file path as one argument, so a path may hold spaces.
    Vector args = new Vector();
    StringTokenizer words = new StringTokenizer(String.valueOf(shCommand));
    while (words.hasMoreTokens())
      args.addElement(words.nextToken());
    for (int i=0; i<v.size(); i++)
      args.addElement(v.elementAt(i).toString());

    // run the command
    String[] commandLine = new String[args.size()];
    args.copyInto(commandLine);
    runCommand(commandLine);
  }
  
  /** Run an external command and wait for it to finish.
   * @return The exit code of the command.
   */
  private int runCommand(String[] commandLine) 
    throws ExternalViewerException {
    int nReturn = -1;
    
    // Start the shell command
    try {
      Process cmd_process = Runtime.getRuntime().exec(commandLine);
      drain(cmd_process.getInputStream());
      drain(cmd_process.getErrorStream());
      
      // Wait for the command to finish, then get its return code:
      try {
        // Blocks until the process ends. exitValue() is read only after this, when the process has
        // finished.
        cmd_process.waitFor();
        nReturn = cmd_process.exitValue();

      } catch (InterruptedException e) {
        System.out.println("Interrupted while executing: " + e.toString());
        throw new ExternalViewerException(e.getMessage());
      }
      catch (IllegalThreadStateException ex2) {
        System.out.println("Interrupted while executing: " + ex2.toString());
        throw new ExternalViewerException(ex2.getMessage());
      }
    } // catch commandline exception
    
    catch (java.io.IOException ex) {
      // Every failure is rethrown as an ExternalViewerException, so -1 is never actually returned.
      System.out.println("Error executing command: " + ex.toString());
      throw new ExternalViewerException(ex.getMessage());
    }
   
    return nReturn;
  } // runCommand()

  /** Read and discard a process output stream in a background thread. */
  private static void drain(final java.io.InputStream in) {
    Thread t = new Thread() {
      public void run() {
        byte[] b = new byte[1024];
        try {
          while (in.read(b) != -1) { }
        } catch (IOException e) {
        } finally {
          try { in.close(); } catch (IOException e) { }
        }
      }
    };
    t.setDaemon(true);
    t.start();
  }

 
}
