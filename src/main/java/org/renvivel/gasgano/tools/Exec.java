package org.renvivel.gasgano.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.renvivel.gasgano.properties.PropertyDB;

/**
 * Runs external commands.
 *
 */
public class Exec {
    /**
     * Run a command (with no time limit) waiting for the result and

     * return the exit value.
     * Note that the execution of the command will not overlap with other
     * commnds, and the new process will not start before this
     * process is closed (e.g. same output window for different popups).
     */

    public static int runCommand(String command) {
	// -1 is returned when the process cannot be started or the wait is interrupted.
	int rc = -1;
        String[] cmnds = new String[3];
	// The command runs through "sh -c", so shell syntax applies; it may first be rewritten as "cd
	// dir ; command files".
	String command2 = cleverProcessCommand(command);
        cmnds[0] = "sh";
        cmnds[1] = "-c";
        cmnds[2] = command2;
        Runtime r = null;
	try {
	    r = Runtime.getRuntime();
	    Process p = r.exec(cmnds);
	    collect(p.getInputStream(), null);
	    collect(p.getErrorStream(), null);
	    try {
		// Blocks the calling thread until the process ends.
		p.waitFor();
		rc = p.exitValue();
	    } catch (InterruptedException ie) {
		// The user do not want to wait for the end of the
		// command
		System.out.println("Interrupted while executing: " + ie.toString());
	    } catch (IllegalThreadStateException ie) {
		// this is produce I f the subprocess has notyet
		// terminated.
		System.out.println("Interrupted while executing: " + ie.toString());
	    }
	} catch (IOException e) {
	    System.out.println("Error executing command: " + e.toString());
	}
	return rc;
    }



     /**
     * Run a command (with no time limit) waiting for the result and

     * return the exit value.
      * Note that the execution of the command will not overlap with other
      * commnds, and the new process will not start before this
      * process is closed (e.g. same output window for different popups).
      */

     public static int runCommandInBackground(String command) {
	// Despite its name, this waits for the process exactly like runCommand.
	int rc = -1;
        String[] cmnds = new String[3];
	String command2 = cleverProcessCommand(command);
        cmnds[0] = "sh";
        cmnds[1] = "-c";
        cmnds[2] = command2;
        Runtime r = null;
	try {
	    r = Runtime.getRuntime();
	    Process p = r.exec(cmnds);
	    try {
		p.waitFor();
		rc = p.exitValue();
	    } catch (InterruptedException ie) {
		// The user do not want to wait for the end of the
		// command
		System.out.println("Interrupted while executing: " + ie.toString());
	    } catch (IllegalThreadStateException ie) {
		// this is produce I f the subprocess has notyet
		// terminated.
		System.out.println("Interrupted while executing: " + ie.toString());
	    }
	} catch (IOException e) {
	    System.out.println("Error executing command: " + e.toString());
	}
	return rc;
    }

    /**
     * Process a command and return the short version
     */
    
    public static  String cleverProcessCommand(String longForm) {
	StringBuffer shortForm = new StringBuffer();

	int firstPlace = 0;
	int nextPlace = 0;
	String fileName;
	boolean mvOrCp = false;
	String command;
	boolean commonBase = true;
	boolean destDirOn = false;
	File tmpFile = null;
	String commonDirectory = null;
	
	// Check If this is desactivated in gasgano properties
	if (PropertyDB.getInstance().getProperty("SHORTEN_FILES_PATH").equals("false")) {
	    return longForm;
	}

	// The first word is the command; a command with no arguments is returned unchanged.
	firstPlace=longForm.indexOf(' ');
	if (firstPlace == -1) {
	    System.out.println("Could not identify command");
	    return longForm;
	}
	command = longForm.substring(0,firstPlace);

	if ((command.equals("mv")) || (command.equals("cp"))) {
	    mvOrCp = true;
	}
	// Every space-separated word after the command must be an existing file; an option flag or an
	// empty word from a double space makes the whole command return unchanged.
	for (int z = firstPlace; (z < longForm.length()-1) && (z != -1); z = nextPlace) {
	    fileName = null;
	    tmpFile = null;
	    nextPlace = longForm.indexOf(' ', z+1);
	    // The last word of mv or cp is the destination; it is kept as a full path and left out of
	    // the common-directory check.
	    if (nextPlace == -1) {
		fileName = longForm.substring(z+1, longForm.length());
		if (mvOrCp) {
		    destDirOn = true;
		}
	    } else {
		fileName = longForm.substring(z+1, nextPlace);
	    }
	    tmpFile = new File(fileName);
	    if (!tmpFile.exists()) {
		return longForm;
	    }
	    // The common directory is the first file's parent.
	    if (commonDirectory == null)
		commonDirectory = tmpFile.getAbsoluteFile().getParent();
	    if ((!destDirOn) && !tmpFile.getAbsoluteFile().getParent().equals(commonDirectory)) {
		commonBase = false;
	    }
	    if (destDirOn) {
		shortForm.append(shellQuote(tmpFile.getPath()));
	    } else {
		shortForm.append(shellQuote(tmpFile.getName())+" ");
	    }
	}
	if (commonBase) {
	    // Example: "cp /d/a.fits /d/b.fits /out" becomes "cd '/d' ;  cp 'a.fits' 'b.fits' '/out'"
	    // when all three exist.
	    shortForm.insert(0, "cd "+shellQuote(String.valueOf(commonDirectory))+" ;  "+command+" ");
	    return shortForm.toString();
	} else {
	    return longForm;
	}
    }

    /**
     * Wrap a word in single quotes so that sh takes it literally.
     */
    private static String shellQuote(String word) {
	StringBuffer quoted = new StringBuffer("'");
	for (int i = 0; i < word.length(); i++) {
	    char c = word.charAt(i);
	    // Each quote becomes close-quote, escaped quote, reopen, e.g. it's becomes 'it'\''s'.
	    if (c == '\'') {
		quoted.append("'\\''");
	    } else {
		quoted.append(c);
	    }
	}
	quoted.append('\'');
	return quoted.toString();
    }

    /**
     * Read a stream to its end in a new thread, keeping its lines in lines when lines is not null.
     */
    public static Thread collect(final InputStream in, final Vector lines) {
	Thread t = new Thread() {
	    public void run() {
		try {
		    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		    String line;
		    while ((line = reader.readLine()) != null) {
			if (lines != null) {
			    lines.addElement(line);
			}
		    }
		} catch (IOException e) {
		    // the stream is closed; nothing more to read
		}
	    }
	};
	t.setDaemon(true);
	t.start();
	return t;
    }

    /**
     * <p>Description: Carries out a command. This method supposes that the
     * command will return immediately, e.g. not execute emacs or a similar
     * long running process. </p>
     */
    public static int shellCommand(String commandString,
				   Vector errString,
				   Vector outString) {
	int exitValue = 0;
	Process shellProcess = null;
	String singleLine = null;
	Vector errLines = new Vector();
	Vector outLines = new Vector();
    
	// Both vectors are cleared first, so earlier contents are lost.
	errString.removeAllElements();
	outString.removeAllElements();
	try {
	    // Runtime.exec(String) splits on whitespace without a shell, so quotes, pipes and
	    // redirections are not interpreted.
	    shellProcess = Runtime.getRuntime().exec(commandString);
	} catch (java.io.IOException ioe) {
	    System.err.println(ioe.getMessage());
	    errString.addElement(new String("shellCommand: IOException"));
	    return 1;
	}
    
	if (shellProcess == null) {
	    errString.addElement(new String("shellCommand: no RunTime process allocated"));
	    return 1;
	}
    
	try {
	    // Both streams are read while the process runs, and only one is returned: stderr on a
	    // nonzero exit, stdout otherwise.
	    Thread errThread = collect(shellProcess.getErrorStream(), errLines);
	    Thread outThread = collect(shellProcess.getInputStream(), outLines);
	    exitValue = shellProcess.waitFor();
	    errThread.join();
	    outThread.join();
	} catch (InterruptedException ie) {
	    System.err.println("shellCommand: spawned subshell was interrupted");
	    return 1;
	}
    
	try {
	    if (exitValue != 0) {
		// 
		// create a buffered reader for error output and collect every
		// line in the error output of the process.
		//
		BufferedReader buffRed = new BufferedReader(
			       new InputStreamReader(
				shellProcess.getErrorStream()));
		errString.addAll(errLines);
	
		while ((singleLine = buffRed.readLine()) != null) {
		    errString.addElement(singleLine);
		}
		// Any nonzero exit is reported as 1, not the actual exit value.
		return 1;
	    } else { 
		//
		// create a buffered reader for command output stream and collect
		// every line in stdout
		//
		BufferedReader buffRed = new BufferedReader(
 			      new InputStreamReader(
				shellProcess.getInputStream()));
		outString.addAll(outLines);
		while ((singleLine = buffRed.readLine()) != null) {
		    outString.addElement(singleLine);
		}
		return 0;
	    }
	} catch (java.io.IOException ioe) {
	    System.err.println("Exception occurred:");
	    System.err.println(ioe);
	    errString.addElement(new String("IOException occurred"));
	    return 1;
	}
    } // end shellCommand

}
