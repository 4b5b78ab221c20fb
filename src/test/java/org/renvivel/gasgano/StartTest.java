/*
 * Checks the start of the program and the properties file. It covers the -v option in a separate
 * JVM and a first start with a properties file that does not exist and a rule table it cannot
 * read. It also checks how GasProp reads a malformed FRAME_BOUNDS and round-trips a saved path.
 * Each test gets a fresh temporary folder. The first-start test runs the start on its own thread
 * and answers the message dialogs that block it, then checks the main window and the file left
 * behind.
 */
package org.renvivel.gasgano;

import static org.junit.Assert.*;
import static org.renvivel.gasgano.WindowHarness.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.properties.GasProp;

/** The start: the version option, a first start without properties file nor rule table, and the properties file. */
public class StartTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void versionOptionPrintsTheVersion() throws Exception {
        // A child JVM with the same Java home and class path; error output is merged in, so
        // anything printed either way is compared.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Gasgano.class.getName(), "-v")
                .redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot block on a full pipe.
        String out = new String(readAll(p), "US-ASCII");
        assertEquals(0, p.waitFor());
        assertEquals(Gasgano.VERSION.trim(), out.trim());
    }

    @Test public void firstStartCreatesPropertiesAndWarnsOfTheMissingRuleTable() throws Exception {
        System.setProperty("user.home", tmp.getRoot().getPath());
        File props = new File(tmp.getRoot(), "new.rc");
        // On its own thread because the start blocks in modal message dialogs until they are
        // answered.
        Thread start = new Thread(() -> start(props));
        start.start();
        List<String> messages = new ArrayList<>();
        // Each dialog is answered by clicking its first button; the loop stops after two messages
        // or once the start has ended.
        while (start.isAlive() && messages.size() < 2) {
            answer(JOptionPane.class, p -> {
                messages.add(String.valueOf(p.getMessage()));
                find(p, javax.swing.JButton.class).doClick();
            });
        }
        start.join(20000);
        // The properties failure comes first, then the rule table warning; each assertion shows
        // the actual message on failure.
        assertTrue(messages.get(0), messages.get(0).startsWith("Failed to load properties file: " + props));
        assertTrue(messages.get(1), messages.get(1).startsWith("Warning: Can not read rule table: gasgano/config/VLT.rul."));
        assertNotNull("the main window is shown", gd);
        // An unreadable rule table leaves the model with an empty one.
        assertEquals(0, DFSDataModel.getDataModel().getRuleTable().getRowCount());
        // The created file holds the default CLASSRULE_FILE.
        assertEquals(new GasProp().getProperty("CLASSRULE_FILE"), new GasProp(props.getPath()).getProperty("CLASSRULE_FILE"));
        assertTrue(new String(Files.readAllBytes(props.toPath())).contains("DATA_FILES="));
        // Called directly, as this class has no @After check.
        noneThrown();
    }

    /** A FRAME_BOUNDS that is not four integers gives the default bounds, which the main window can take. */
    @Test public void malformedFrameBoundsFallBackToTheDefault() throws Exception {
        File props = tmp.newFile("bounds.rc");
        // The value has spaces after its commas and is expected to be replaced by
        // GasProp.FRAME_BOUNDS.
        Files.write(props.toPath(), "FRAME_BOUNDS=8, 100, 920, 650\n".getBytes());
        assertEquals(GasProp.FRAME_BOUNDS, new GasProp(props.getPath()).getProperty("FRAME_BOUNDS"));
    }

    @Test public void savedPathWithBackslashAndAccentReadsBackUnchanged() throws Exception {
        File props = tmp.newFile("saved.rc");
        GasProp gp = new GasProp(props.getPath());
        // A backslash and non-ASCII letters, which the saved file must encode so that reading it
        // back restores them.
        String path = "/data/\u00e9t\u00e9\\raw";
        gp.put("DATA_FILES", path);
        assertTrue(gp.saveProperties());
        assertEquals(path, new GasProp(props.getPath()).getProperty("DATA_FILES"));
    }

    /** Everything the process writes to its output, until it closes it. */
    static byte[] readAll(Process p) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Reads until end of stream, when the child closes its output.
        for (int n; (n = p.getInputStream().read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }
}
