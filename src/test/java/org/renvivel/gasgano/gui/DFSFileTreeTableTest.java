/*
 * Loads one program, one observation and two FITS files into the shared data model, wraps the
 * model in DFSFileTreeTableModel and DFSFileTreeTable, and runs the checks on the Swing event
 * thread. The checks are that the table rows follow the tree's visible rows as nodes expand and
 * collapse, that cell values are the tree nodes themselves, and that row selection and tree
 * selection follow each other. load and onEventThread are package-level static helpers.
 */
package org.renvivel.gasgano.gui;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.gasgano.FitsWriter;
import org.renvivel.gasgano.datamodel.Observation;
import org.renvivel.gasgano.datamodel.Program;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.filesystem.DirectoryFileSelectionModel;
import org.renvivel.gasgano.datamodel.filesystem.FileSelectionModel;
import org.renvivel.gasgano.properties.GasProp;

public class DFSFileTreeTableTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Loads one program, one observation and two files into the data model. */
    static void load(File dir, String prog) throws Exception {
        // Default properties set no instrument grouping, so the files sit directly under the
        // observation, one row below it.
        GasProp.setProperties(new GasProp(), true);
        for (String name : new String[] {"f1.fits", "f2.fits"}) {
            FitsWriter.write(new File(dir, name), new String[] {"OBS.PROG.ID='" + prog + "'",
                    "OBS.ID=7", "INSTRUME='PLAIN'", "TELESCOP='TEL1'"});
        }
        // The selection model is removed after update, so later updates do not read this directory
        // again; the loaded files stay in the model.
        FileSelectionModel files = new DirectoryFileSelectionModel(dir.getPath());
        DFSDataModel.getDataModel().addFileSelectionModel(files);
        DFSDataModel.getDataModel().update();
        DFSDataModel.getDataModel().removeFileSelectionModel(files);
    }

    /**
     * invokeAndWait wraps anything r throws, assertion errors included, in
     * InvocationTargetException; rethrowing the cause lets JUnit report the real failure.
     */
    static void onEventThread(Runnable r) throws Throwable {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Rows are the visible tree nodes, and the selection is kept in step both ways. */
    @Test public void rowsFollowTheTreeAndSelectionFollowsRows() throws Throwable {
        File dir = tmp.getRoot().getCanonicalFile();
        load(dir, "PROG-TT");
        DFSDataModel dm = DFSDataModel.getDataModel();
        // The model registers as a listener of dm, and the finally block removes it, so the shared
        // model does not keep it after the test.
        DFSFileTreeTableModel model = new DFSFileTreeTableModel(dm);
        try {
            onEventThread(() -> {
                DFSFileTreeTable table = new DFSFileTreeTable(model);
                JTree tree = table.getTree();
                Program prog = dm.findProgram("PROG-TT");
                int p = tree.getRowForPath(new TreePath(model.getPathToRoot(prog)));
                // Row count with the program collapsed; the later counts are measured against it.
                int rows = table.getRowCount();
                assertSame(prog, table.getValueAt(p, 0));

                tree.expandRow(p);
                tree.expandRow(p + 1);
                // Expanding the program shows one observation, and expanding that shows two files,
                // so rows + 3: p is the program, p + 1 the observation, p + 2 f1.fits and p + 3
                // f2.fits.
                assertEquals(rows + 3, table.getRowCount());
                assertTrue(table.getValueAt(p + 1, 0) instanceof Observation);
                assertSame(dm.getObComponentByName(new File(dir, "f1.fits").getPath()),
                        table.getValueAt(p + 2, 0));
                assertEquals(tree.getRowHeight(), table.getRowHeight());

                // Selecting row p + 3 in the table must select the same path in the tree, and it
                // yields exactly one selected file.
                table.setRowSelectionInterval(p + 3, p + 3);
                assertEquals(tree.getPathForRow(p + 3), tree.getSelectionPath());
                assertEquals(1, table.getSelectedFiles().size());

                tree.collapseRow(p + 1);   // the tree moves the selection to the observation
                // Collapsing the observation hides its two files, leaving rows + 1, and the
                // table's selection follows the tree's selection to row p + 1.
                assertEquals(rows + 1, table.getRowCount());
                assertArrayEquals(new int[] {p + 1}, table.getSelectedRows());
                tree.collapseRow(p);
                assertEquals(rows, table.getRowCount());
            });
        } finally {
            dm.removeDataModelChangeListener(model);
        }
    }
}
