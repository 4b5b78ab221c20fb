package org.renvivel.gasgano.viewers;

import java.io.IOException;
import java.util.Vector;

/**
 * This external viewer displays files in the ESO SkyCat application.
 * <br>
 * The connection data (pid, host and port) are read from the
 * .rtd-remote file in the user's home directory. If SkyCat is not
 * running, it is launched with the configured command. The file is
 * then sent to SkyCat through its socket interface.
 */

public class SkyCatExternalViewer implements ExternalViewer {


	private String skyCatCommand;

	public SkyCatExternalViewer() {
	}

	public void setCommand( String command ) {
		skyCatCommand = command;
	}

	/**
	 * setCommand must supply the launch command before SkyCat needs starting.
	 */
	public void displayFiles( Vector filePaths ) throws ExternalViewerException {
		if( filePaths != null && filePaths.size() >=1 ) {
			
			try {
				//Use default startup/connection class to launch SkyCat and connect
				SkyCatConnection c = new SkyCatConnection();
				// If the connection file cannot be read yet, SkyCat is treated as not running.
				boolean addressRead = true;
				try {
					c.setAddressFromRTDFile();
				} catch (IOException e) {
					addressRead = false;
				}
				
				if (!addressRead || !c.isSkyCatRunning()) {
					c.startSkyCat(skyCatCommand);
				}
				// Re-read because a fresh launch writes a new pid, host and port.
				c.setAddressFromRTDFile();
				//Only the first file is sent.
				c.sendFile(filePaths.elementAt(0).toString());
			}
			catch (IOException e) 
			{
				throw new ExternalViewerException("Error sending file to SkyCat: " + e.getMessage());
			}
		} else {
			throw new ExternalViewerException("Invalid or empty file paths argument.");
		}//end if
	}

}
