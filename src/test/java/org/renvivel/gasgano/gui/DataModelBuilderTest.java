/*
 * Starts the background task of a DataModelBuilder over a directory that holds one FITS file. The
 * test polls until the task reports done, then checks that the file reached the shared model and
 * that the progress count reached the task length. The directory's selection model is added before
 * the builder starts and removed in finally.
 */
package org.renvivel.gasgano.gui;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.gasgano.FitsWriter;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.filesystem.DirectoryFileSelectionModel;
import org.renvivel.gasgano.datamodel.filesystem.FileSelectionModel;
import org.renvivel.gasgano.properties.GasProp;

public class DataModelBuilderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The worker started by initTask reads every file of the set and then reports done. */
    @Test public void workerReadsTheFilesAndReportsDone() throws Exception {
        GasProp.setProperties(new GasProp(), true);
        File f = FitsWriter.write(tmp.newFile("b1.fits"),
                new String[] {"OBS.PROG.ID='PROG-DMB'", "OBS.ID=9", "INSTRUME='PLAIN'"});
        DFSDataModel dm = DFSDataModel.getDataModel();
        FileSelectionModel files = new DirectoryFileSelectionModel(tmp.getRoot().getPath());
        dm.addFileSelectionModel(files);
        try {
            DataModelBuilder builder = new DataModelBuilder(dm, null, "Reading", false);
            builder.initTask();
            // Polls at most 500 times, 20 ms apart, so about 10 s; the loop stops as soon as
            // done() is true.
            for (int i = 0; i < 500 && !builder.done(); i++) {
                Thread.sleep(20);
            }
            assertTrue(builder.done());
            assertNotNull(dm.getObComponentByName(f.getPath()));
            // When finished, the progress count equals the task length.
            assertEquals(builder.getLengthOfTask(), builder.getCurrent());
        } finally {
            // Removing the selection model keeps later updates of the shared model from reading
            // this folder.
            dm.removeFileSelectionModel(files);
        }
    }
}
