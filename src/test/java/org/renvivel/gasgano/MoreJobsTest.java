package org.renvivel.gasgano;

import static org.junit.Assert.*;
import static org.renvivel.gasgano.WindowHarness.*;

import java.awt.Frame;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;
import org.renvivel.dfs.gui.RecallingComboBox;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.gui.ClassificationBuilder;
import org.renvivel.gasgano.gui.KeywordListEditorFrame;
import org.renvivel.gasgano.gui.KeywordTable;
import org.renvivel.gasgano.keyword.ClassificationRule;
import org.renvivel.gasgano.keyword.EqKeywordExpr;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.KeywordExpression;
import org.renvivel.gasgano.keyword.RuleTable;

/**
 * Grouping and find, the rule builder, the keyword list editor, the external viewer, the script board,
 * drag and drop and the Results tab, driven through the main window; the drop, run last, adds a file.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MoreJobsTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    static final String OK = UIManager.getString("OptionPane.okButtonText");
    static final String CANCEL = UIManager.getString("OptionPane.cancelButtonText");
    static File home;

    @BeforeClass public static void launch() throws Exception {
        home = tmp.getRoot().getCanonicalFile();
        System.setProperty("user.home", home.getPath());
        for (String d : new String[] {"data", "scripts", "outside"}) {
            new File(home, d).mkdir();
        }
        for (String f : new String[] {"data/bias1:BIAS", "data/dark1:DARK", "data/flat1:FLAT", "outside/extra:BIAS"}) {
            FitsWriter.write(new File(home, f.split(":")[0] + ".fits"), new String[] {
                "OBS.PROG.ID='PROG-MJ'", "OBS.ID=3", "INSTRUME='INSTX'", "DPR.TYPE='" + f.split(":")[1] + "'"});
        }
        RuleTable rules = new RuleTable(new File(home, "rules.rul").getPath());
        rules.addElement(rule("BIAS"));
        rules.writeFile();
        script("scripts/board.sh", "board.out");
        script("viewer.sh", "viewer.out");
        write("gasganorc", "DATA_FILES=data\nCLASSRULE_FILE=rules.rul\nSCRIPTS_DIR=scripts\nKEYWORDLIST_DIR=.\n"
                + "FITS_TO_VIEWER=" + home + "/viewer.sh\nFITS_VIEWER_TYPE=ShellCommand\n");
        WindowHarness.start(new File(home, "gasganorc"));
        waitFor("[bias1.fits, dark1.fits, flat1.fits]");
    }

    /** The grouping selector regroups the tree under the data directory and back; the find box selects the match. */
    @Test public void groupByDirectoryAndFind() throws Exception {
        JComboBox<?> group = (JComboBox<?>) find(gd.treeControlPanel,
                c -> c instanceof JComboBox && !(c instanceof RecallingComboBox));
        edt(() -> group.setSelectedItem("Group by Directory"));
        assertEquals(new File(home, "data").getPath(), topGroupOf("dark1.fits"));
        edt(() -> group.setSelectedItem("Default grouping"));
        assertTrue(topGroupOf("dark1.fits").startsWith("PROG-MJ "));   // the program and its instrument

        // Typed text and a click on "find", with the mouse and keys.
        RecallingComboBox findBox = (RecallingComboBox) gd.treeControlPanel.getFindEntryComponent();
        JTextField field = (JTextField) findBox.getEditor().getEditorComponent();
        edt(() -> gd.fsTree.getTree().clearSelection());
        click(field);
        type("dark1");
        click(button(gd.treeControlPanel, "find"));
        assertEquals("[dark1.fits]", selected());

        click(field);
        edt(field::selectAll);
        type("nosuch");
        click(button(gd.treeControlPanel, "find"));
        String[] message = new String[1];
        answer(JOptionPane.class, p -> {
            message[0] = String.valueOf(p.getMessage());
            button(p, OK).doClick();
        });
        assertEquals("'nosuch' not located.", message[0]);
    }

    /** A rule added to the builder's table classifies the files once the builder is dismissed. */
    @Test public void classificationBuilderReclassifiesOnDismiss() throws Exception {
        assertEquals("UNCLASSIFIED", classification("flat1.fits"));
        menu("Classification rules...");
        ClassificationBuilder builder = await(ClassificationBuilder.class);
        JTable table = (JTable) find(builder, c -> c instanceof JTable && ((JTable) c).getModel() instanceof RuleTable);
        assertSame(DFSDataModel.getDataModel().getRuleTable(), table.getModel());
        edt(() -> ((RuleTable) table.getModel()).addElement(rule("FLAT")));
        awtMenu(builder, "Dismiss");
        for (int i = 0; i < 100 && !"FLAT".equals(classification("flat1.fits")); i++) {
            Thread.sleep(100);
        }
        assertFalse(builder.isShowing());
        assertEquals("FLAT", classification("flat1.fits"));
    }

    /**
     * The keyword list editor opens on an editable table; a list written in it is saved and reads back.
     * Until then, cancelling New, Open or Save As keeps the list, and closing asks first; once saved,
     * a cancelled New keeps the list of its file.
     */
    @Test public void keywordListEditorWritesTheListOfItsTable() throws Exception {
        menu("Keyword lists...");
        KeywordListEditorFrame editor = await(KeywordListEditorFrame.class);
        JTable table = find(editor, JTable.class);
        assertTrue(table.getModel() instanceof KeywordTable && table.isCellEditable(0, 0));
        edt(() -> {
            table.setValueAt("det dit", 0, 0);
            table.setValueAt("Exposure", 0, 1);
        });
        awtMenu(editor, "New");
        answer(JOptionPane.class, p -> button(p, CANCEL).doClick());
        awtMenu(editor, "Open");
        answer(JFileChooser.class, JFileChooser::cancelSelection);
        awtMenu(editor, "Save As");
        answer(JFileChooser.class, JFileChooser::cancelSelection);
        awtMenu(editor, "Quit");
        answer(JOptionPane.class, p -> button(p, CANCEL).doClick());
        assertTrue(edt(editor::isShowing));
        File list = new File(home, "exposure.kwl");
        awtMenu(editor, "Save As");
        answer(JFileChooser.class, approve(list));
        edt(() -> null);
        KeywordTable back = new KeywordTable(list.getPath());
        assertEquals("[DET.DIT] [Exposure]", back.getKeywordList() + " " + back.getKeywordLabelList());
        awtMenu(editor, "New");
        answer(JFileChooser.class, JFileChooser::cancelSelection);
        for (int i = 0; i < 50 && !"DET.DIT".equals(edt(() -> table.getValueAt(0, 0))); i++) {
            Thread.sleep(100);
        }
        assertEquals("DET.DIT", edt(() -> table.getValueAt(0, 0)));
    }

    /** The shell-command viewer of FITS_TO_VIEWER gets the selected file. */
    @Test public void externalViewerRunsTheCommandOnTheSelectedFile() throws Exception {
        select("flat1.fits");
        menu("Display with external viewer");
        edt(() -> null);
        assertEquals(new File(home, "data/flat1.fits") + "\n", read("viewer.out"));
    }

    /** The script board lists SCRIPTS_DIR; a double click runs the script on the selected files once confirmed. */
    @Test public void scriptBoardRunsTheDoubleClickedScript() throws Exception {
        select("bias1.fits", "dark1.fits");
        menu("Script board");
        ScriptDirBoard board = await(ScriptDirBoard.class);
        JTable table = find(board, JTable.class);
        assertEquals("board.sh", edt(() -> table.getValueAt(0, 0)));
        Rectangle cell = edt(() -> table.getCellRect(0, 0, true));
        SwingUtilities.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 2, false)));
        answer(JOptionPane.class, p -> button(p, OK).doClick());   // the confirmation
        edt(() -> null);
        assertEquals("bias1.fits dark1.fits\n", read("board.out"));
    }

    /** The tree exports the selected files as a file list; a FITS file dropped on it joins the tree. */
    @Test public void treeExportsTheSelectionAndTakesADroppedFile() throws Exception {
        select("bias1.fits", "dark1.fits");
        Clipboard board = new Clipboard("t");
        edt(() -> gd.fsTree.getTransferHandler().exportToClipboard(gd.fsTree, board, TransferHandler.COPY));
        List<?> out = new ArrayList<>((List<?>) board.getData(DataFlavor.javaFileListFlavor));
        out.sort(null);
        assertEquals(Arrays.asList(new File(home, "data/bias1.fits"), new File(home, "data/dark1.fits")), out);

        List<File> in = Arrays.asList(new File(home, "outside/extra.fits"));
        Transferable drop = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }
            public boolean isDataFlavorSupported(DataFlavor f) {
                return DataFlavor.javaFileListFlavor.equals(f);
            }
            public Object getTransferData(DataFlavor f) {
                return in;
            }
        };
        assertTrue(edt(() -> gd.fsTree.getTransferHandler().importData(
                new TransferHandler.TransferSupport(gd.fsTree, drop))));
        waitFor("[bias1.fits, dark1.fits, extra.fits, flat1.fits]");
    }

    /** The Results tab holds the results tree; no Database tab, as the start marks the environment unsafe. */
    @Test public void resultsTabAndNoDatabaseTab() throws Exception {
        JTabbedPane tabs = find(gd, JTabbedPane.class);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTitleAt(i));
        }
        assertEquals("[File System, Results]", titles.toString());
        assertNotNull(find(tabs.getComponentAt(1), ResultsTreeTable.class));
    }

    @After public void nothingThrown() {
        noneThrown();
    }

    // ---- helpers

    static ClassificationRule rule(String type) {
        ClassificationRule r = new ClassificationRule();
        r.setInstrument("INSTX");
        r.setClassification(type);
        r.setRule(new KeywordExpression(new EqKeywordExpr(new Keyword("DPR.TYPE", null), type)));
        return r;
    }

    static File write(String path, String text) throws Exception {
        return Files.write(new File(home, path).toPath(), text.getBytes()).toFile();
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(home, path).toPath()), "ISO-8859-1");
    }

    /** A script writing its arguments into the file out. */
    static void script(String path, String out) throws Exception {
        write(path, "#!/bin/sh\necho \"$@\" > " + home + "/" + out + "\n").setExecutable(true);
    }

    /** The label of the group below the root that holds the file. */
    static String topGroupOf(String name) throws Exception {
        int row = row(name);
        return edt(() -> gd.fsTree.getTree().getPathForRow(row).getPathComponent(1).toString());
    }

    static Object classification(String name) throws Exception {
        int row = row(name);
        return edt(() -> gd.fsTree.getValueAt(row, gd.fsTree.getColumnModel().getColumnIndex("CLASSIFICATION")));
    }

    static String selected() throws Exception {
        return edt(() -> {
            List<String> names = new ArrayList<>();
            for (Object o : gd.fsTree.getSelectedOBComponents()) {
                names.add(name(o));
            }
            return names.toString();
        });
    }

    /** Chooses the item of that label in the frame's AWT menu bar, as the user does (it may open a modal dialog). */
    static void awtMenu(Frame f, String label) {
        MenuBar bar = f.getMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            for (int k = 0; k < bar.getMenu(i).getItemCount(); k++) {
                MenuItem mi = bar.getMenu(i).getItem(k);
                if (label.equals(mi.getLabel())) {
                    SwingUtilities.invokeLater(() -> mi.dispatchEvent(
                            new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getActionCommand())));
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + label);
    }
}
