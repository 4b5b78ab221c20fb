/*
 * Builds a temporary home with four FITS files, a rule table that classifies only BIAS and DARK
 * for instrument INSTX, a one-entry BIAS filter, a keyword list and a gasganorc pointing at them.
 * It then starts the main window once through WindowHarness. Every test drives that one shared
 * window, so they run in name order. selectedFilesGoToCommandCopyTarAndMove sorts last, and its
 * move of flat1.fits out of data would break the earlier tests' expected file lists. After each
 * test, noneThrown is called.
 */
package org.renvivel.gasgano;

import static org.junit.Assert.*;
import static org.renvivel.gasgano.WindowHarness.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;
import org.renvivel.dfs.gui.RecallingComboBox;
import org.renvivel.gasgano.datamodel.gui.FitsFileDisplay;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.gui.FilterBuilder;
import org.renvivel.gasgano.gui.KeywordListLoader;
import org.renvivel.gasgano.gui.ReportViewer;
import org.renvivel.gasgano.keyword.ClassificationRule;
import org.renvivel.gasgano.keyword.EqKeywordExpr;
import org.renvivel.gasgano.keyword.ExpressionTable;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.KeywordExpression;
import org.renvivel.gasgano.keyword.RuleTable;

/** The file jobs of the main window, from the start as a user runs it; the last test moves flat1 away. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GasganoDisplayTest {
    /**
     * A class rule, so the folder and every file in it outlive all tests that share the one
     * window.
     */
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The label comes from UIManager so that button lookups match the text the option panes really
     * show.
     */
    static final String OK = UIManager.getString("OptionPane.okButtonText");
    static File home;

    @BeforeClass public static void start() throws Exception {
        home = tmp.getRoot().getCanonicalFile();
        System.setProperty("user.home", home.getPath());
        for (String d : new String[] {"data", "config", "keywords", "scripts", "copied", "moved"}) {
            new File(home, d).mkdir();
        }
        // Each entry is the file name and its DPR.TYPE joined by a colon. KEY0 to KEY39 make the
        // header long enough that finding KEY33 needs scrolling.
        for (String f : new String[] {"bias1:BIAS", "bias2:BIAS", "dark1:DARK", "flat1:FLAT"}) {
            List<String> cards = new ArrayList<>(Arrays.asList(
                "OBS.PROG.ID='PROG-GD'", "OBS.ID=7", "INSTRUME='INSTX'", "DPR.TYPE='" + f.split(":")[1] + "'"));
            for (int i = 0; i < 40; i++) {
                cards.add("KEY" + i + "=" + i);
            }
            // Dotted names such as OBS.ID are written by FitsWriter as HIERARCH ESO cards.
            FitsWriter.write(new File(home, "data/" + f.split(":")[0] + ".fits"), cards.toArray(new String[0]));
        }
        RuleTable rules = new RuleTable(new File(home, "config/rules.rul").getPath());
        // With no FLAT rule, flat1.fits must come out UNCLASSIFIED.
        for (String type : new String[] {"BIAS", "DARK"}) {
            ClassificationRule r = new ClassificationRule();
            r.setInstrument("INSTX");
            r.setClassification(type);
            r.setRule(typeIs(type));
            rules.addElement(r);
        }
        rules.writeFile();
        // The filter table's single entry is the row 0 that the filter test selects.
        ExpressionTable filters = new ExpressionTable(new File(home, "config/filter.rul").getPath());
        filters.addElement(typeIs("BIAS"));
        filters.writeFile();
        // Each line is a keyword followed by its label; the report test loads this file.
        write("keywords/report.kwl", "DPR.TYPE Type\nOBS.ID Obs\n");
        write("gasganorc", "DATA_FILES=data\nCLASSRULE_FILE=config/rules.rul\n"
                + "FILTER_FILE=config/filter.rul\nKEYWORDLIST_DIR=keywords\nSCRIPTS_DIR=scripts\n");

        WindowHarness.start(new File(home, "gasganorc"));
    }

    /** The start shows the files in the tree with the classification the rule table gives. */
    @Test public void filesAreShownWithTheirClassificationAtStart() throws Exception {
        waitFor("[bias1.fits, bias2.fits, dark1.fits, flat1.fits]");
        Map<String, Object> cls = edt(() -> {
            int col = gd.fsTree.getColumnModel().getColumnIndex("CLASSIFICATION");
            Map<String, Object> m = new TreeMap<>();
            for (int r = 0; r < gd.fsTree.getRowCount(); r++) {
                // Only OBComponent rows are file rows. The column index is looked up by its
                // CLASSIFICATION header so that column order does not matter.
                if (gd.fsTree.getValueAt(r, 0) instanceof OBComponent) {
                    m.put(name(gd.fsTree.getValueAt(r, 0)), gd.fsTree.getValueAt(r, col));
                }
            }
            return m;
        });
        // The TreeMap sorts by file name, so toString gives a fixed order to compare against.
        assertEquals("{bias1.fits=BIAS, bias2.fits=BIAS, dark1.fits=DARK, flat1.fits=UNCLASSIFIED}",
                cls.toString());
    }

    /** Selecting a file puts its header into the detail pane. */
    @Test public void headerOfTheSelectedFileIsShown() throws Exception {
        select("dark1.fits");
        String header = edt(() -> {
            JTable t = find(gd, FitsFileDisplay.class).getTableComponent();
            StringBuilder sb = new StringBuilder();
            for (int r = 0; r < t.getRowCount(); r++) {
                sb.append(t.getValueAt(r, 0)).append('=').append(t.getValueAt(r, 1)).append('\n');
            }
            return sb.toString();
        });
        // The table shows values without the FITS quotes, so the type reads as DARK.
        assertTrue(header, header.contains("DPR.TYPE=DARK\n"));
        assertTrue(header, header.contains("OBS.ID=7\n"));

        // Both the tree and several cards show; a card found in the header by a click on "find"
        // is selected and scrolled into view.
        FitsFileDisplay display = find(gd, FitsFileDisplay.class);
        JTable t = display.getTableComponent();
        // Both viewports must be taller than 8 rows, which shows the split pane gives each side
        // real room.
        assertTrue(edt(() -> display.getParent() instanceof JSplitPane
                && t.getParent().getHeight() > 8 * t.getRowHeight()
                && gd.fsTree.getParent().getHeight() > 8 * gd.fsTree.getRowHeight()));
        // Typing the lowercase key33 still selects the KEY33 row, so the find ignores case.
        click(((JComboBox<?>) find(display, RecallingComboBox.class)).getEditor().getEditorComponent());
        type("key33");
        click(button(display, "find"));
        assertEquals("KEY33", edt(() -> t.getValueAt(t.getSelectedRow(), 0)));
        assertTrue(edt(() -> t.getVisibleRect().contains(t.getCellRect(t.getSelectedRow(), 0, true))));
    }

    /** The filter chosen in the Tools menu hides the files failing it; removing it shows them again. */
    @Test public void filterHidesFailingFilesUntilRemoved() throws Exception {
        // The tree is expanded first so that the later check can see the rebuilt tree come back
        // collapsed.
        SwingUtilities.invokeAndWait(button(gd.treeControlPanel, "expand")::doClick);
        menu("Filter...");
        answer(FilterBuilder.class, b -> {
            find(b, JTable.class).setRowSelectionInterval(0, 0);
            button(b, "OK").doClick();
        });
        waitFor("[bias1.fits, bias2.fits]");
        // The tree is rebuilt collapsed, and its toggle offers to expand it.
        for (int i = 0; i < 50 && edt(() -> find(gd.treeControlPanel, c -> c instanceof JButton
                && "collapse".equals(((JButton) c).getText()))) != null; i++) {
            Thread.sleep(100);
        }
        button(gd.treeControlPanel, "expand");
        menu("Remove filter");
        waitFor("[bias1.fits, bias2.fits, dark1.fits, flat1.fits]");
    }

    /** Command, copy, tar and move on the selected files, each from its menu item. */
    @Test public void selectedFilesGoToCommandCopyTarAndMove() throws Exception {
        // The script writes its arguments into args.out under home.
        File script = write("scripts/args.sh", "#!/bin/sh\necho \"$@\" > " + home + "/args.out\n");
        script.setExecutable(true);
        select("bias1.fits", "bias2.fits");
        menu("Send files to command...");
        answer(JOptionPane.class, p -> {
            find(p, JTextField.class).setText(script.getPath());
            button(p, OK).doClick();
        });
        // A second dialog asks for confirmation before the command runs.
        answer(JOptionPane.class, p -> button(p, OK).doClick());   // the confirmation
        // Running an empty task on the event thread lets the events already queued there run
        // before the file is read.
        edt(() -> null);
        assertEquals("bias1.fits bias2.fits\n", read("args.out"));

        // a command that prints more than a pipe holds runs to its end
        File loud = write("scripts/loud.sh", "#!/bin/sh\ntimeout 10 head -c 300000 /dev/zero\necho $? > " + home + "/loud.out\n");
        loud.setExecutable(true);
        menu("Send files to command...");
        answer(JOptionPane.class, p -> {
            find(p, JTextField.class).setText(loud.getPath());
            button(p, OK).doClick();
        });
        answer(JOptionPane.class, p -> button(p, OK).doClick());
        edt(() -> null);
        assertEquals("0\n", read("loud.out"));

        menu("Copy files to...");
        answer(JFileChooser.class, approve(new File(home, "copied")));
        edt(() -> null);
        // read decodes as ISO-8859-1, so the copy is compared byte for byte.
        assertEquals(read("data/bias2.fits"), read("copied/bias2.fits"));
        assertTrue(new File(home, "copied/bias1.fits").exists());

        File tar = new File(home, "out.tar");
        menu("Tar files into...");
        answer(JFileChooser.class, approve(tar));
        edt(() -> null);
        assertEquals(0, new ProcessBuilder("tar", "tf", tar.getPath())
                .redirectOutput(new File(home, "tar.list")).start().waitFor());
        String list = read("tar.list");
        // The listing must hold the two data entries, bias1 before bias2, each ending a line, with
        // nothing after them.
        assertTrue(list, list.matches("(?s).*/data/bias1\\.fits\n.*/data/bias2\\.fits\n"));

        select("flat1.fits");
        menu("Move files to...");
        answer(JFileChooser.class, approve(new File(home, "moved")));
        edt(() -> null);
        assertTrue(new File(home, "moved/flat1.fits").exists());
        assertFalse(new File(home, "data/flat1.fits").exists());
        // The moved file drops out of the tree.
        waitFor("[bias1.fits, bias2.fits, dark1.fits]");
    }

    /** The frames report over the selected files holds a row per file with its keyword values. */
    @Test public void reportHasARowPerSelectedFile() throws Exception {
        select("bias2.fits", "dark1.fits");
        menu("Frames report...");
        // The click goes through invokeLater because it opens the file chooser that the next
        // answer handles.
        answer(KeywordListLoader.class, l ->
                SwingUtilities.invokeLater(() -> button(l, "Load Keyword List").doClick()));
        answer(JFileChooser.class, approve(new File(home, "keywords/report.kwl")));
        answer(KeywordListLoader.class, l ->
                button(SwingUtilities.getAncestorOfClass(JOptionPane.class, l), OK).doClick());
        // A one-element array carries the text out of the lambda.
        String[] text = new String[1];
        answer(ReportViewer.class, v -> {
            text[0] = find(v, JTextArea.class).getText();
            v.dispose();
        });
        // Each row holds the file name, the DPR.TYPE and the OBS.ID 7, separated by spaces.
        assertTrue(text[0], text[0].matches("(?s).*\nbias2\\.fits +BIAS +7 *\n.*"));
        assertTrue(text[0], text[0].matches("(?s).*\ndark1\\.fits +DARK +7 *\n.*"));
    }

    /** No job may end in an exception on the event thread (the user sees a stack trace). */
    @After public void noUncaughtException() {
        noneThrown();
    }

    // ---- helpers

    static KeywordExpression typeIs(String type) {
        // Equality on the DPR.TYPE keyword, shared by the rule table and the filter.
        return new KeywordExpression(new EqKeywordExpr(new Keyword("DPR.TYPE", null), type));
    }

    static File write(String path, String text) throws Exception {
        return Files.write(new File(home, path).toPath(), text.getBytes()).toFile();
    }

    static String read(String path) throws Exception {
        // ISO-8859-1 maps every byte to exactly one char, so binary FITS content survives the
        // comparison.
        return new String(Files.readAllBytes(new File(home, path).toPath()), "ISO-8859-1");
    }
}
