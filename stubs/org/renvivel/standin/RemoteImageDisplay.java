// Stand-in for the outside image display program that viewers/SkyCatExternalViewer talks to. It
// listens on the loopback address (port chosen by the system), writes "pid host port" to
// ~/.rtd-remote, answers each command line with one line ("0 ..." done, "1 ..." refused) and
// prints what it was asked to display. It displays no image.
package org.renvivel.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class RemoteImageDisplay {

    public static void main(String[] args) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ServerSocket server = new ServerSocket(0, 50, loopback);
        String pid = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
        String line = pid + " " + loopback.getHostAddress() + " " + server.getLocalPort();
        FileWriter w = new FileWriter(new File(System.getProperty("user.home"), ".rtd-remote"));
        w.write(line + "\n");
        w.close();
        System.out.println("Listening: " + line);
        while (true) {
            final Socket s = server.accept();
            new Thread() {
                public void run() { serve(s); }
            }.start();
        }
    }

    private static void serve(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            for (String cmd; (cmd = in.readLine()) != null; ) {
                String reply = answer(cmd.trim());
                System.out.println(cmd + " -> " + reply);
                out.print(reply + "\n");
                out.flush();
            }
            s.close();
        } catch (IOException e) {
            System.out.println("Connection failed: " + e);
        }
    }

    /** The reply to one command; only "config -file <path>" is known. */
    private static String answer(String cmd) {
        String prefix = "config -file ";
        if (!cmd.startsWith(prefix)) {
            return "1 unknown command: " + cmd;
        }
        String path = cmd.substring(prefix.length()).trim();
        byte[] head = new byte[9];
        int n = 0;
        try {
            InputStream is = new FileInputStream(path);
            for (int r; n < head.length && (r = is.read(head, n, head.length - n)) > 0; n += r) { }
            is.close();
        } catch (IOException e) {
            return "1 cannot read " + path;
        }
        if (n == head.length && new String(head).equals("SIMPLE  =")) {
            return "0 displaying FITS file " + path;
        }
        return "1 not a FITS file: " + path;
    }
}
