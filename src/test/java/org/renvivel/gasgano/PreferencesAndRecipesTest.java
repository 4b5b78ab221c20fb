/*
 * Drives the running program's windows through WindowHarness to check that preference changes show
 * in the main window and are written back to the properties file. The class setup must run before
 * either test. It points user.home at a temporary folder and writes three FITS files into two data
 * directories. It also writes a rule table that classifies DPR.TYPE BIAS of INST1 as BIAS, and a
 * properties file that names only the first directory. It then starts the program once for both
 * tests, so they share one main window, one data model and one properties file. Each saved result
 * is therefore reread from disk with a new GasProp.
 */
package org.renvivel.gasgano;

import static org.junit.Assert.*;
import static org.renvivel.gasgano.WindowHarness.*;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.cpl.gui.CPLFrame;
import org.renvivel.cpl.gui.RecipeSelector;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.gui.FileListChooser;
import org.renvivel.gasgano.gui.KeywordListAdaptor;
import org.renvivel.gasgano.gui.ListAdaptor;
import org.renvivel.gasgano.gui.RecipePropertyPanel;
import org.renvivel.gasgano.keyword.ClassificationRule;
import org.renvivel.gasgano.keyword.EqKeywordExpr;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.KeywordExpression;
import org.renvivel.gasgano.keyword.RuleTable;
import org.renvivel.gasgano.properties.GasProp;

/** The preferences dialog and the recipe menu of the main window, started as the program starts. */
public class PreferencesAndRecipesTest {
    /**
     * A class rule, so the files and home folder outlive both tests and stay readable by the
     * program started once in start().
     */
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Taken from the look and feel's defaults so that button lookups match the label the option
     * panes really show.
     */
    static final String OK = UIManager.getString("OptionPane.okButtonText");
    /**
     * dir2 is left out of the starting DATA_FILES so the first test can add it through the dialog.
     */
    private static File props, dir2;

    @BeforeClass public static void start() throws Exception {
        // Set before the program starts, so it sees a home folder inside the temporary folder.
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        File dir1 = tmp.newFolder("data1");
        dir2 = tmp.newFolder("data2");
        // Every file gets the same cards: all classify as BIAS under the rule below, with OBS.ID 5
        // and DET.DIT 7 as the column values the tests expect.
        for (String f : new String[] {"data1/a1.fits", "data1/a2.fits", "data2/b1.fits"}) {
            FitsWriter.write(new File(tmp.getRoot(), f), new String[] {"OBS.PROG.ID='P-PREF'",
                "OBS.ID=5", "INSTRUME='INST1'", "DPR.TYPE='BIAS'", "DET.DIT=7"});
        }
        RuleTable rules = new RuleTable(new File(tmp.getRoot(), "rules.rul").getPath());
        ClassificationRule r = new ClassificationRule();
        r.setInstrument("INST1");
        r.setClassification("BIAS");
        r.setRule(new KeywordExpression(new EqKeywordExpr(new Keyword("DPR.TYPE", null), "BIAS")));
        rules.addElement(r);
        // Written before the properties name it, so the table exists when the program reads it at
        // start.
        rules.writeFile();
        // DISPLAY_COLUMNS is colon-separated; the first test expects File ahead of these two
        // columns and the added one after them.
        props = write("gasgano.rc", "DATA_FILES=" + dir1 + "\nCLASSRULE_FILE=" + rules.getTablePath()
            + "\nDISPLAY_COLUMNS=CLASSIFICATION:OBS.ID\n");
        // Returns only once the main window is showing, or fails the class setup.
        WindowHarness.start(props);
    }

    /** A column and a data directory added in the preferences are shown, loaded and saved. */
    @Test public void preferencesAddColumnAndDirectory() throws Exception {
        menu("Preferences...");
        // The column list is told apart from other tables by its KeywordListAdaptor model.
        JTable cols = await(JTable.class, t -> t.getModel() instanceof KeywordListAdaptor);
        Window dialog = SwingUtilities.getWindowAncestor(cols);
        // Run and waited for on the event thread, so the row exists before OK is pressed: a row is
        // appended at index getRowCount(), e.g. 2 after two columns, and then named DET.DIT.
        SwingUtilities.invokeAndWait(() -> {
            ListAdaptor m = (ListAdaptor) cols.getModel();
            m.insertRow(m.getRowCount(), "");
            cols.setValueAt("DET.DIT", m.getRowCount() - 1, 0);
        });
        // Clicked later because it opens a modal file chooser, which answer then finds and
        // approves with dir2.
        later(button(find(dialog, FileListChooser.class), "Add File"));
        answer(JFileChooser.class, approve(dir2));
        later(button(dialog, "OK"));
        File b1 = new File(dir2, "b1.fits");
        // Polls every 100 ms, for up to 20 s, until the dialog has closed and b1.fits from the new
        // directory is in the data model.
        for (int i = 0; i < 200 && (dialog.isShowing()
                || DFSDataModel.getDataModel().getObComponentByName(b1.getPath()) == null); i++) {
            Thread.sleep(100);
        }
        assertFalse(dialog.isShowing());
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < gd.fsTree.getColumnCount(); i++) {
            shown.add(gd.fsTree.getColumnName(i));
        }
        assertEquals(Arrays.asList("File", "CLASSIFICATION", "OBS.ID", "DET.DIT"), shown);
        // row expands the tree and waits out any file reading first.
        int row = row("b1.fits");
        assertTrue(row >= 0);
        // Columns 2 and 3 are OBS.ID and DET.DIT, compared as strings with the card values.
        assertEquals(Arrays.asList("5", "7"),
            Arrays.asList(gd.fsTree.getValueAt(row, 2), gd.fsTree.getValueAt(row, 3)));
        // A fresh read of the file proves the settings were saved, not only applied.
        GasProp saved = new GasProp(props.getPath());
        assertEquals(Arrays.asList("CLASSIFICATION", "OBS.ID", "DET.DIT"), saved.fsDisplayColumns);
        assertTrue(saved.dataFiles.contains(dir2.getPath()));
    }

    /**
     * A recipe library added in the preferences (its contents window answered while they are open)
     * is saved; a recipe chosen from it for the selected files opens a panel with them, and more
     * files can be added to it.
     */
    @Test public void addedLibraryGivesRecipePanelWithSelectedFiles() throws Exception {
        // Lists two recipes with versions; the test expects them back as the names in RECIPE_SET
        // and as the panel name flat v2.0.
        File lib = write("librecipes.so", "bias 1.0\nflat 2.0\n");
        menu("Preferences...");
        RecipePropertyPanel recipes = await(RecipePropertyPanel.class);
        later(button(recipes, "Add Recipe"));
        answer(JFileChooser.class, approve(lib));
        answer(JOptionPane.class, p -> button(p, OK).doClick());   // "loading it may crash" warning
        // A mouse click, unlike doClick, takes effect only if no modal dialog blocks the selector
        // window.
        click(button(await(RecipeSelector.class), "OK"));   // the library's contents, in a window of its own
        later(button(SwingUtilities.getWindowAncestor(recipes), "OK"));
        answer(JOptionPane.class, p -> button(p, OK).doClick());   // "take effect when restarted"
        // String.valueOf turns a missing property into the text null, so contains cannot throw
        // while the save is awaited, for up to 10 s.
        for (int i = 0; i < 100 && !String.valueOf(new GasProp(props.getPath()).getProperty("RECIPE_SET"))
                .contains(lib.getPath()); i++) {
            Thread.sleep(100);
        }
        // Expected form: recipe names joined by commas, then = and the library path.
        assertEquals("bias,flat=" + lib, new GasProp(props.getPath()).getProperty("RECIPE_SET"));

        select("a1.fits");
        SwingUtilities.invokeAndWait(menuItem("Choose recipe...")::doClick);
        RecipeSelector selector = await(RecipeSelector.class);
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < selector.getTree().getRowCount(); row++) {
                // Any row whose path holds flat v2.0 is selected, the last match winning.
                if (selector.getTree().getPathForRow(row).toString().contains("flat v2.0")) {
                    selector.getTree().setSelectionRow(row);
                }
            }
            button(selector, "OK").doClick();
        });
        CPLFrame panel = await(CPLFrame.class);
        assertEquals("flat v2.0", panel.getPanelName());
        // One frame per selected file, tagged with its classification from the rule table.
        assertEquals(Arrays.asList("a1.fits BIAS"), frames(panel));

        select("a2.fits");
        JMenu add = (JMenu) menuItem("Add selected files to recipe panel");
        SwingUtilities.invokeAndWait(() -> {
            // The submenu is selected while its popup is searched, as when a user opens it, and
            // deselected afterwards.
            add.setSelected(true);
            button(add.getPopupMenu(), "flat v2.0").doClick();
            add.setSelected(false);
        });
        // The second file is appended after the first, with the same tag.
        assertEquals(Arrays.asList("a1.fits BIAS", "a2.fits BIAS"), frames(panel));
    }

    @After public void nothingThrown() {
        noneThrown();
    }

    /**
     * Creates or overwrites the named file in the temporary root.
     */
    private static File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    /**
     * Gives name and tag of each input frame of the shown request, in request order.
     */
    private static List<String> frames(CPLFrame panel) {
        List<String> rc = new ArrayList<String>();
        for (org.renvivel.cpl.Frame f : panel.getShownRequest().getInputFrames()) {
            rc.add(f.getFile().getName() + " " + f.getTag());
        }
        return rc;
    }
}
