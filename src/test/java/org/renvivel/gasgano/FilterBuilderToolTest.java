/*
 * Runs User in a child JVM that uses the same java executable and class path, passing it a rule
 * file path inside a temporary folder. The test then checks the child's combined output for the
 * selection built from the edited expression. User starts FilterBuilder.main on its own thread and
 * drives the window from the calling thread. It selects the first tree row, opens the edit dialog,
 * sets the keyword and the value, confirms the dialog and then presses the builder's OK.
 */
package org.renvivel.gasgano;

import static org.junit.Assert.*;
import static org.renvivel.gasgano.WindowHarness.*;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.dfs.gui.RecallingComboBox;
import org.renvivel.gasgano.gui.FilterBuilder;

/** FilterBuilder run on its own, as the README's table of tools gives it: a filter is edited and printed. */
public class FilterBuilderToolTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void editedFilterIsPrinted() throws Exception {
        // redirectErrorStream merges stderr into stdout, so a stack trace printed by User ends up
        // in text and fails the last assertion.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), User.class.getName(),
                new File(tmp.getRoot(), "filter.rul").getPath()).redirectErrorStream(true).start();
        String text = new String(StartTest.readAll(p), "US-ASCII");
        // waitFor returns false if the child has not exited within 60 seconds, which fails the
        // test instead of hanging it.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertTrue(text, text.contains("Selection: (DPR.TYPE = \"BIAS\")"));
        assertFalse(text, text.contains("Exception"));
    }

    /** In its own process, as FilterBuilder's main ends it: edits the shown expression and presses OK. */
    public static class User {
        public static void main(String[] args) throws Exception {
            // FilterBuilder.main gets its own thread so that this thread stays free to find and
            // drive the window.
            new Thread(() -> FilterBuilder.main(args)).start();
            try {
                FilterBuilder builder = await(FilterBuilder.class);
                edt(() -> find(builder, JTree.class).setSelectionRow(0));
                later(button(builder, "Edit"));
                JButton ok = await(JButton.class, k -> "ok".equals(k.getText()));
                edt(() -> {
                    // Both fields are searched in the edit dialog reached through the OK button's
                    // top-level ancestor. The value field is the text field whose text is the word
                    // value in double quotes, and it is set to BIAS in double quotes.
                    find(ok.getTopLevelAncestor(), RecallingComboBox.class).setText("DPR.TYPE");
                    ((JTextField) find(ok.getTopLevelAncestor(), c -> c instanceof JTextField
                            && "\"value\"".equals(((JTextField) c).getText()))).setText("\"BIAS\"");
                    ok.doClick();
                });
                later(button(builder, "OK"));
            } catch (Throwable e) {
                // Any failure is printed into the output the parent reads, and the status 1 ends
                // the child process.
                e.printStackTrace();
                System.exit(1);
            }
        }
    }
}
