/*
 * Runs SkyCatExternalViewer with its command set to a separate JVM that runs RemoteImageDisplay.
 * user.home points at the temporary folder, in both this JVM and the child, so both use the same
 * .rtd-remote connection file. Two cases are covered: an aged connection file and none at all. In
 * each, displayFiles must lead to the response line naming the FITS file on the captured standard
 * output. The started process is then stopped, using the first token of the connection file.
 */
package org.renvivel.gasgano.viewers;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.standin.RemoteImageDisplay;

public class SkyCatExternalViewerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    /** A stale connection file makes the viewer start the display program, which gets the file. */
    @Test public void fitsFileReachesStartedDisplayProgram() throws Exception {
        File rtd = new File(tmp.getRoot(), ".rtd-remote");
        // The connection file names the loopback host. Its modification time is set 10 s back so
        // that it reads as stale.
        write(rtd, Integer.MAX_VALUE + " " + InetAddress.getLoopbackAddress().getHostAddress() + " 1\n");
        rtd.setLastModified(System.currentTimeMillis() - 10000);
        showAndCheck();
    }

    /** On first use there is no connection file yet: the viewer starts the display program too. */
    @Test public void missingConnectionFileStartsTheDisplayProgram() throws Exception {
        showAndCheck();
    }

    private void showAndCheck() throws Exception {
        String home = System.getProperty("user.home");
        PrintStream stdout = System.out;
        File rtd = new File(tmp.getRoot(), ".rtd-remote");
        File fits = tmp.newFile("a.fits");
        // One 2880-byte header block: the SIMPLE card padded with spaces by %-2880s.
        write(fits, String.format("%-2880s", "SIMPLE  =                    T"));
        ExternalViewer viewer = ExternalViewerFactory.getInstance().getExternalViewer("SkyCat");
        assertTrue(viewer instanceof SkyCatExternalViewer);
        // Command: the java binary under java.home, -Duser.home so the child reads and writes
        // .rtd-remote in the temporary folder, and the class path taken from where
        // RemoteImageDisplay was loaded.
        viewer.setCommand(new File(System.getProperty("java.home"), "bin/java") + " -Duser.home="
                + tmp.getRoot() + " -cp " + new File(RemoteImageDisplay.class.getProtectionDomain()
                        .getCodeSource().getLocation().toURI()) + " " + RemoteImageDisplay.class.getName());
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // Set in this JVM as well, so the viewer looks in the same folder. Both this property and
        // System.out are restored in finally, even when displayFiles throws.
        System.setProperty("user.home", tmp.getRoot().getPath());
        System.setOut(new PrintStream(seen, true));
        try {
            Vector files = new Vector();
            files.add(fits.getPath());
            viewer.displayFiles(files);
        } finally {
            System.setOut(stdout);
            System.setProperty("user.home", home);
            if (rtd.exists()) {
                // The first token of the connection file is passed to kill; waitFor lets kill
                // finish before the method goes on.
                Runtime.getRuntime().exec("kill " + new java.util.Scanner(rtd).next()).waitFor();
            }
        }
        assertTrue(seen.toString(), seen.toString().contains(
                "SkyCat Response:0 displaying FITS file " + fits.getPath()));
    }
}
