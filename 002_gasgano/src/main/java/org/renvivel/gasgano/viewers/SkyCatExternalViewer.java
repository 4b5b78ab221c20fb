package org.renvivel.gasgano.viewers;

import java.io.IOException;
import java.util.Vector;

/**
 * Displays a file in SkyCat through a SkyCatConnection.
 *
 */
public class SkyCatExternalViewer implements ExternalViewer {
  
  // Attributes
  private String skyCatCommand = null;
  
  /** Set the skyCat command used to start SkyCat
   * when it is not running.
   */
  public void setCommand(String command) {
    skyCatCommand = command;
  }
  
  /** Display one file in skyCat.
   * @throws ExternalViewerException If a pb occurs. Reason given in message
   */
  public void displayFiles(Vector v) 
    throws ExternalViewerException {
    
    // A null or empty list is rejected before any connection to SkyCat is attempted.
    if ((v == null) || (v.size() < 1))
      throw new ExternalViewerException("Invalid or empty file paths argument.");
    

    // Every connection step runs in this block, so an IOException from any of them reaches the
    // caller as an ExternalViewerException.
    try {
      SkyCatConnection skyCatConnection = new SkyCatConnection();
      
      // Set the address of the SkyCat server from the RTD file
      skyCatConnection.setAddressFromRTDFile();
     
      // Start SkyCat if it does not run
      if(!skyCatConnection.isSkyCatRunning()) {
        // Only reached when no running SkyCat answered at the address read from the RTD file.
        skyCatConnection.startSkyCat(skyCatCommand);
      } 
        
      // Read the server address again, SkyCat may just have been started
      skyCatConnection.setAddressFromRTDFile();
      
      // SEND THE FIRST FILE FROM THE 
      // LIST
      skyCatConnection.sendFile(v.elementAt(0).toString());
      
    }
    catch (IOException ex) {
      throw new ExternalViewerException("Error sending file to SkyCat: " + ex.getMessage());
    }
  } // displayFiles()
   
}
