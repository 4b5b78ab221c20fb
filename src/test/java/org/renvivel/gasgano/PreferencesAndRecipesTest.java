package org.renvivel.gasgano;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.cpl.gui.CPLFrame;
import org.renvivel.cpl.gui.RecipeSelector;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.gui.FileListChooser;
import org.renvivel.gasgano.gui.KeywordListAdaptor;
import org.renvivel.gasgano.gui.ListAdaptor;
import org.renvivel.gasgano.keyword.ClassificationRule;
import org.renvivel.gasgano.keyword.EqKeywordExpr;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.KeywordExpression;
import org.renvivel.gasgano.keyword.RuleTable;
import org.renvivel.gasgano.properties.GasProp;

/** The preferences dialog and the recipe menu of the main window, started as the program starts. */
public class PreferencesAndRecipesTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    private static File props, dir2;
    private static GasganoDisplay display;
    /** Whatever the event thread throws fails the test that was running. */
    private static final List<Throwable> thrown = new ArrayList<Throwable>();

    @BeforeClass public static void start() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        File dir1 = tmp.newFolder("data1");
        dir2 = tmp.newFolder("data2");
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
        rules.writeFile();
        File lib = write("librecipes.so", "bias 1.0\nflat 2.0\n");
        props = write("gasgano.rc", "DATA_FILES=" + dir1 + "\nCLASSRULE_FILE=" + rules.getTablePath()
            + "\nDISPLAY_COLUMNS=CLASSIFICATION:OBS.ID\nRECIPE_SET=bias,flat=" + lib + "\n");
        new Gasgano(new String[] {props.getPath()});
        for (Frame f : Frame.getFrames()) {
            if (f instanceof GasganoDisplay && f.isShowing()) {
                display = (GasganoDisplay) f;
            }
        }
        assertNotNull(display);
    }

    /** A column and a data directory added in the preferences are shown, loaded and saved. */
    @Test public void preferencesAddColumnAndDirectory() throws Exception {
        later(menuItem("File", "Preferences..."));
        JTable cols = (JTable) await(c -> c instanceof JTable
            && ((JTable) c).getModel() instanceof KeywordListAdaptor);
        Window dialog = SwingUtilities.getWindowAncestor(cols);
        SwingUtilities.invokeAndWait(() -> {
            ListAdaptor m = (ListAdaptor) cols.getModel();
            m.insertRow(m.getRowCount(), "");
            cols.setValueAt("DET.DIT", m.getRowCount() - 1, 0);
        });
        FileListChooser files = (FileListChooser) find(dialog, c -> c instanceof FileListChooser);
        later(find(files, button("Add File")));
        JFileChooser chooser = (JFileChooser) await(c -> c instanceof JFileChooser);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFiles(new File[] {dir2});
            chooser.approveSelection();
        });
        later(find(dialog, button("OK")));
        File b1 = new File(dir2, "b1.fits");
        for (int i = 0; i < 200 && (dialog.isShowing()
                || DFSDataModel.getDataModel().getObComponentByName(b1.getPath()) == null); i++) {
            Thread.sleep(100);
        }
        assertFalse(dialog.isShowing());
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < display.fsTree.getColumnCount(); i++) {
            shown.add(display.fsTree.getColumnName(i));
        }
        assertEquals(Arrays.asList("File", "CLASSIFICATION", "OBS.ID", "DET.DIT"), shown);
        TreePath b1Row = path("b1.fits");
        assertNotNull(b1Row);
        SwingUtilities.invokeAndWait(() -> display.fsTree.getTree().makeVisible(b1Row));
        int row = display.fsTree.getTree().getRowForPath(b1Row);
        assertEquals(Arrays.asList("5", "7"),
            Arrays.asList(display.fsTree.getValueAt(row, 2), display.fsTree.getValueAt(row, 3)));
        GasProp saved = new GasProp(props.getPath());
        assertEquals(Arrays.asList("CLASSIFICATION", "OBS.ID", "DET.DIT"), saved.fsDisplayColumns);
        assertTrue(saved.dataFiles.contains(dir2.getPath()));
    }

    /** A recipe chosen for the selected files opens a panel with them; more files can be added. */
    @Test public void chosenRecipeOpensPanelWithSelectedFiles() throws Exception {
        select("a1.fits");
        SwingUtilities.invokeAndWait(menuItem("Recipes", "Choose recipe...")::doClick);
        RecipeSelector selector = (RecipeSelector) await(c -> c instanceof RecipeSelector);
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < selector.getTree().getRowCount(); row++) {
                if (selector.getTree().getPathForRow(row).toString().contains("flat v2.0")) {
                    selector.getTree().setSelectionRow(row);
                }
            }
            ((AbstractButton) find(selector, button("OK"))).doClick();
        });
        CPLFrame panel = (CPLFrame) await(c -> c instanceof CPLFrame);
        assertEquals("flat v2.0", panel.getPanelName());
        assertEquals(Arrays.asList("a1.fits BIAS"), frames(panel));

        select("a2.fits");
        JMenu add = (JMenu) menuItem("Recipes", "Add selected files to recipe panel");
        SwingUtilities.invokeAndWait(() -> {
            add.setSelected(true);
            ((AbstractButton) find(add.getPopupMenu(), button("flat v2.0"))).doClick();
            add.setSelected(false);
        });
        assertEquals(Arrays.asList("a1.fits BIAS", "a2.fits BIAS"), frames(panel));
    }

    @After public void nothingThrown() {
        List<Throwable> t = new ArrayList<Throwable>(thrown);
        thrown.clear();
        assertEquals(new ArrayList<Throwable>(), t);
    }

    private static File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    private static List<String> frames(CPLFrame panel) {
        List<String> rc = new ArrayList<String>();
        for (org.renvivel.cpl.Frame f : panel.getShownRequest().getInputFrames()) {
            rc.add(f.getFile().getName() + " " + f.getTag());
        }
        return rc;
    }

    private static JMenuItem menuItem(String menu, String item) {
        JMenuBar bar = display.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            if (bar.getMenu(i).getText().equals(menu)) {
                return (JMenuItem) find(bar.getMenu(i).getPopupMenu(), button(item));
            }
        }
        return null;
    }

    /** Clicks a button on the event thread without waiting: it may open a modal dialog. */
    private static void later(Component button) {
        SwingUtilities.invokeLater(((AbstractButton) button)::doClick);
    }

    private static Predicate<Component> button(String text) {
        return c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText());
    }

    /** Waits for a showing window holding a component that passes the test. */
    private static Component await(Predicate<Component> p) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                Component c = w.isShowing() ? find(w, p) : null;
                if (c != null) {
                    return c;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No window shows the component");
    }

    private static Component find(Component c, Predicate<Component> p) {
        if (p.test(c)) {
            return c;
        }
        for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            Component rc = find(k, p);
            if (rc != null) {
                return rc;
            }
        }
        return null;
    }

    private static void select(String name) throws Exception {
        TreePath p = path(name);
        assertNotNull(name, p);
        SwingUtilities.invokeAndWait(() -> display.fsTree.getTree().setSelectionPath(p));
    }

    /** The tree path of the file of that name in the file tree, null if absent. */
    private static TreePath path(String name) {
        TreeModel m = display.fsTree.getTree().getModel();
        List<TreePath> open = new ArrayList<TreePath>(Arrays.asList(new TreePath(m.getRoot())));
        while (!open.isEmpty()) {
            TreePath p = open.remove(0);
            Object n = p.getLastPathComponent();
            if (n instanceof OBComponent && ((OBComponent) n).getSourceFile() != null
                    && name.equals(((OBComponent) n).getSourceFile().getFileName())) {
                return p;
            }
            for (int i = 0; i < m.getChildCount(n); i++) {
                open.add(p.pathByAddingChild(m.getChild(n, i)));
            }
        }
        return null;
    }
}
