/*
 * Builds the display component of two small pipeline log files. Both start with recipe and
 * instrument lines: the first ends inside an unclosed brace, and the second closes a brace and
 * then opens another. The test then checks that the first display still holds HTML with the bold
 * recipe word and the file name after the second display is built.
 */
package org.renvivel.gasgano.datamodel.gui;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A selected text file is shown in its display; pipeline output as highlighted HTML. */
public class DFSTextFileOBComponentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pipelineOutputWithAnUnclosedBraceIsShownAndKeptByTheNextDisplay() throws Exception {
        JComponent shown = display("run.log", "sof>{a.fits\n");
        display("next.log", "{a.fits}\nsof>{b.fits\n");

        // Child 1 of the display is the scroll pane around the editor; the casts fail if that
        // layout changes.
        JScrollPane pane = (JScrollPane) shown.getComponent(1);
        String text = ((JEditorPane) pane.getViewport().getView()).getText();
        // The HTML is passed as the message, so a failure prints what was shown.
        assertTrue(text, text.contains("<b>recipe</b>") && text.contains("a.fits"));
    }

    private JComponent display(String name, String braces) throws Exception {
        File log = tmp.newFile(name);
        Files.write(log.toPath(), ("recipe bias\ninstrument INSTX\n" + braces).getBytes());
        return new DFSTextFileOBComponent(log.getPath()).getDisplayComponent();
    }
}
