/*
 * Finds and talks to a SkyCat process over a TCP socket. The pid, host and port come from
 * setAddress, or from the first line of the .rtd-remote file in the user's home directory.
 * startSkyCat launches SkyCat in the background and waits until that file's modification time
 * changes. isSkyCatRunning needs a pid, which only the file read sets. sendCommand opens a new
 * socket for each command and returns one line of reply.
 */
package org.renvivel.gasgano.viewers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import org.renvivel.gasgano.tools.Exec;

/**
  * This class encapsulates a socket connection to the SkyCat display manager application.
*/

public class SkyCatConnection {

    /**
     * -1 and null mark values that are not yet known; isSkyCatRunning rejects them.
     */
    private InetAddress address = null;
    private int port = -1;
    private int pid = -1;
    
    //Time in seconds to wait for SkyCat startup
    private int timeout = 20;
    
    public SkyCatConnection() {
    }

    /**
     * Leaves pid at -1, so isSkyCatRunning throws until setAddressFromRTDFile has run.
     */
    public SkyCatConnection(InetAddress addr, int pt) {
        this.setAddress(addr,pt);
    }

    /**
     * The value is in seconds; startSkyCat turns it into milliseconds.
     */
    public void setStartUpTimeout(int s) { timeout = s; }
    public int getStartUpTimeout(){ return timeout; }
    
    public void setAddress(InetAddress addr, int pt) {
        address = addr;
        port = pt;
    }

    public int getPort() { return port; }
    public int getPid() { return pid; }

    public InetAddress getAddress() { return address; }

    public void startSkyCat(String startCommand)  throws IOException{
    
        //we need to monitor the rtd-remote file for changes, which
        //indicate SkyCat has successfully launched. We use the 
        //timestamp to determine if the file has changed since we
        //launch the command.
        
        String userHome = System.getProperties().getProperty("user.home");
        
        if (userHome == null || userHome.length()==0)
            throw new IOException("Could not determine user home directory, required to launch SkyCat.");
    
        File rtdPortFile = new File (userHome + File.separatorChar + RtdPortFile);
        
        // File.lastModified returns 0 for a missing file, so a file that the launch creates also
        // counts as a change.
        long lastMod = rtdPortFile.lastModified();

        //tell skycat to launch
        runCommand(startCommand, true);
        
        //now wait for SkyCat to launch, then
        //if it doesnt launch in time, throw an exception
        boolean running = false;
        // Budget in milliseconds, polled every 500 ms: the default 20 seconds allows up to 40
        // checks. An interrupt ends the wait with an IOException.
        int remainingSleep = timeout*1000;
        long shortSleep = 500L;
        
        do
        {
            // The file is checked before each sleep, so the loop sleeps once more after a change
            // is seen; a timeout of zero or less still gets exactly one check.
            running = lastMod != rtdPortFile.lastModified();
            
            try{
                Thread.sleep(shortSleep);
                remainingSleep -= shortSleep;
            }
            catch(InterruptedException e)
            {
                // Restores the interrupt flag so that callers higher up can still see it.
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted while waiting for SkyCat to launch.");
            }
        }
        while (remainingSleep>0 && running==false);
        
        // running holds the result of the last check made before the budget ran out.
        if (!running ) 
            throw new IOException("Timeout waiting for SkyCat to launch after waiting " + timeout + " seconds.");
        
    }

    /**
     * In background mode the process is not waited for and -1 is returned; otherwise the exit
     * value is returned.
     */
    private static int runCommand( String command, boolean backGround ) throws IOException {
        int rc = -1;

        Runtime r = Runtime.getRuntime();
        // exec(String) splits the command at whitespace, so an argument containing spaces is
        // passed as several arguments.
        Process p = r.exec( command );
        Exec.collect(p.getInputStream(), null);
        Exec.collect(p.getErrorStream(), null);

        try {
            if (backGround==false){  //wait for the process to finnish
                p.waitFor();
                rc = p.exitValue();
            }
        } catch( java.lang.InterruptedException ie ) {
            System.out.println("Interrupted while executing: " + ie.toString());
            throw new IOException(ie.getMessage());
        } catch( java.lang.IllegalThreadStateException ie ) {
            System.out.println("Interrupted while executing: " + ie.toString());
            throw new IOException(ie.getMessage());
        }

        return rc;
    }

    public void setAddressFromRTDFile() throws IOException {

        String userHome = System.getProperties().getProperty("user.home");
        
        if (userHome == null || userHome.length()==0)
            throw new IOException("Could not determine user home directory");
    
        // Delegates to the path-taking overload with the default file in the home directory.
        setAddressFromRTDFile(userHome + File.separatorChar + RtdPortFile);
    
    }
    
    public void setAddressFromRTDFile(String filePath) throws IOException {
        new File(filePath);
        FileReader dataSource = null;
        try 
        {
            dataSource = new FileReader(filePath);
        } 
        catch (FileNotFoundException ex) 
        {
            throw new IOException("File not found: " + filePath);
        }
        BufferedReader br = new BufferedReader(dataSource);
        
        // Only the first line is read and it needs at least three whitespace-separated tokens:
        // pid, host, port. For example "1234 localhost 5000" gives pid 1234 and port 5000, and any
        // extra tokens are ignored.
        String s = br.readLine();
        dataSource.close();
        
        if (s==null) {
            throw new IOException("Error reading file: " + filePath);
        }
        
        StringTokenizer st = new StringTokenizer(s);
        
        if (st.countTokens()<3) {
            throw new IOException("Unexpected data in file: " + filePath);
        }
        
        String pid, host,portStr;
        pid = st.nextToken(); 
        host = st.nextToken(); 
        portStr = st.nextToken(); 
        
        try {
            // The port is assigned before the pid is parsed, so a bad pid keeps the new port
            // alongside the old pid.
            this.port = Integer.parseInt(portStr);
            this.pid  = Integer.parseInt(pid);
            
        } catch (NumberFormatException e) {
            throw new IOException("Unable to read port or pid number from file: " + filePath);
        }
        
        try{
            // Resolved last, so a host that cannot be resolved leaves port and pid updated but
            // address unchanged.
            this.address = InetAddress.getByName(host);
        }
        catch (UnknownHostException e){
            throw new IOException("Unknown host: " + host);
        }
    }

    public Socket connect() throws IOException {
        // Each call opens a new socket, which the caller must close.
        return new Socket(address, port);
    }

    public String sendCommand(String command) throws IOException {
        // The newline ends the command for SkyCat.
        command = command + "\n";  //add newline character to account for Skycat API requirement
        
        StringBuffer rc = new StringBuffer();
        
        Socket s = this.connect();
        try {
        
        OutputStream out = s.getOutputStream();
        
        // getBytes uses the platform default charset.
        out.write(command.getBytes()); 
        out.flush();
        
        
        //get the response, looking for 'newline')
        BufferedReader rdr = new BufferedReader(new InputStreamReader(s.getInputStream()));
        int c;
        // Reads characters until a newline or end of stream; the newline is not kept, so only the
        // first reply line is returned.
        while(true)
        {
            c = rdr.read();
            if (c == -1 || c == '\n')
                break;
            rc.append((char)c);
        }
        rdr.close();
        out.close();
        } finally { s.close(); }
        
        System.out.println("SkyCat Request :" + command);
        System.out.println("SkyCat Response:" + rc.toString());
        return rc.toString();
    }

    public boolean isSkyCatRunning() throws IOException {
        // The pid is tested by running /bin/ps -p in the foreground, where exit code 0 means the
        // process exists. A socket is then opened and closed, and any IOException there gives
        // false.
        boolean rc = false;
        if (this.pid == -1 || this.port ==-1 || this.address == null)
            throw new IOException("Insufficient data to determine if SkyCat is running.");
        
        //first, check the PID
        if(runCommand("/bin/ps -p " + this.pid, false) == 0)
        {
            //PID exists, do a test socket connection to make
            //sure
            //If success, SkyCat is Running 
            try {
                Socket conn = this.connect();
                conn.close();
                rc = true;
            } catch (IOException e) { rc = false; }
        }
        return rc;
        
    }

    public void sendFile(String fullPathToFile) throws IOException {
        // The path is appended as it is, and the reply from sendCommand is discarded.
        this.sendCommand("config -file " + fullPathToFile);
    }
    
    /**
     * The file name is resolved against the user home directory by startSkyCat and
     * setAddressFromRTDFile.
     */
    public static final String RtdPortFile = ".rtd-remote";
    
    /**
     * A manual check: it reads a connection file from a fixed path, sends one config command and
     * prints the reply, or prints the message of an IOException.
     */
    public static void main(String args[]){
        SkyCatConnection c = new SkyCatConnection();
        try {
            c.setAddressFromRTDFile("//K:/" + RtdPortFile);
            
            System.out.println("Result from command: " + c.sendCommand("config -file /home/observer/fits/2001-02-11/r.UVES.2001-02-12T06:32:26.522_0002.fits"));
        }
        catch(IOException e) { System.out.println(e.getMessage()); }
        // Runs even after a failure, so it can print null and -1.
        System.out.println("Connection: " + c.getAddress() + " port: " + c.getPort());
        
        
    }
}
