/*
 * Runs as a background thread that checks the current user's processes every updateSec seconds. On
 * each pass it lists those processes with ps and looks for the data organizer and scheduler names
 * in each output line. Both results then go to every registered DFSPipelineStatusListener. The
 * command is assembled once, in the constructor, from os.name and user.name. The main method only
 * shows a demo frame and does not start a watch.
 */
package org.renvivel.gasgano.dfspipeline;

import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JRadioButton;

import org.renvivel.gasgano.tools.Exec;

/**
 * Continuously asks the OS if the pipeline infrastructure
 * is running (data organizer and reduction block scheduler).
 */
public class InfrastructureWatch extends Thread {

    private String commandOne = null;
    private String doProcess;
    private String rbsProcess;
    /**
     * Seconds between checks; it is read on every loop pass, so a change takes effect after the
     * current sleep.
     */
    int updateSec = 10;

    private Vector  outString = null;
    private Vector  errString = null;

    /**
     * Listeners are kept in a synchronized Vector in registration order, which is also the order
     * they are notified.
     */
    private Vector pipelineListeners = new Vector();

	public InfrastructureWatch() {
        commandOne  = new String("");
        if (System.getProperty("os.name").equals("HP-UX"))
        {
            // The ps prefix is added only for HP-UX, Solaris and SunOS; on any other system the
            // command is just the user name.
            commandOne = commandOne.concat("/usr/bin/ps -fu ");
        }     

        if (System.getProperty("os.name").equals("Solaris") || System.getProperty("os.name").equals("SunOS"))
        {
            commandOne = commandOne.concat("/usr/bin/ps -fu ");
        }     

        commandOne = commandOne.concat(System.getProperty("user.name").toString());

        if (System.getProperty("os.name").equals("HP-UX"))
        {
            // On HP-UX only command names are listed, which is enough for the substring checks
            // below.
            commandOne = commandOne.concat(" -o comm");
        }

        doProcess = new String("pilDataOrganizer");
        rbsProcess = new String("pilScheduler");

	outString = new Vector();
        errString = new Vector();

	}

    /**
     * Add a new listener to the list of objects notified whenever this status changes
     */
    public void addDFSPipelineStatusListener(DFSPipelineStatusListener l){
        this.pipelineListeners.add(l);
    }

    /**
     * Removes a listener to the list of objects notified whenever this status changes
     */
    public void removeDFSPipelineStatusListener(DFSPipelineStatusListener l){
        this.pipelineListeners.remove(l);
    }

    
    void fireCheck(){
        boolean doStatus = false;
        boolean rbsStatus = false;

        // A nonzero exit status is reported, but the scan still runs over whatever the output
        // vector holds.
        if( Exec.shellCommand(commandOne,errString,outString) != 0 ){
            System.err.println(">> external shell command failed: notify parent class");
            System.err.println(">> command was: "+commandOne);
        }

        Enumeration e;

        String lineTmp;

        e = outString.elements();
        while(e.hasMoreElements()) {
            lineTmp = (String) e.nextElement();
            // Substring match: any line containing the name counts, so a line with
            // "pilDataOrganizerX" also sets doStatus.
            if (lineTmp.indexOf(doProcess) != -1) {
	        doStatus = true;
            }
	    if (lineTmp.indexOf(rbsProcess) != -1) {
	        rbsStatus = true;
            }

	}

        // Listeners are notified once, after all output lines are scanned, with the full result.
        for( int i=0; i<pipelineListeners.size(); i++ ){
              ((DFSPipelineStatusListener)pipelineListeners.get(i)).notifyDORunning( doStatus );
              ((DFSPipelineStatusListener)pipelineListeners.get(i)).notifyRBSRunning( rbsStatus );
        }

        Enumeration e1;
        e1 = errString.elements();
        while(e1.hasMoreElements()){
            System.out.println(e1.nextElement());
        }
    }
    
    
    public void run() {
        for(;;)
            try {
                // Sleeps before checking, so the first report arrives updateSec seconds after
                // start, 10 by default.
                Thread.sleep(updateSec*1000);
                fireCheck();
            } catch(InterruptedException e) {
                System.err.println("InterruptedException");
            }
    }



    public static void main(String args[]) {
        Properties Environment = null;

        Enumeration e = null;

        JFrame frame = new JFrame();
        frame.addWindowListener( new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    System.exit(0);
                }
            } );
        JRadioButton RBS_Button = new JRadioButton("RBS");
        RBS_Button.setBorderPainted(false);
        frame.getContentPane().setLayout( new GridLayout(2,1));
        frame.getContentPane().add(RBS_Button);
        frame.setLocation(200,200);
        frame.pack();
        frame.setVisible(true);
    }
}
