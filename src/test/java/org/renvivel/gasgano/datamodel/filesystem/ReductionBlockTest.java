/*
 * Writes reduction block files as text and reads them through ReductionBlockOBComponent. Each
 * block holds header lines, a product path, then a braced list of input files and a braced list of
 * master calibrations, where each entry is a path that may be followed by a tag. The tests check
 * the parsed parts, that a block whose product is not in the model is filed under the unknown
 * program and observation, and that a product path with no directory makes the block invalid and
 * leaves it out of the model.
 */
package org.renvivel.gasgano.datamodel.filesystem;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.gasgano.datamodel.gui.ReductionBlockOBComponent;

public class ReductionBlockTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DFSDataModel dm = DFSDataModel.getDataModel();

    private String block(String name, String product) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileWriter w = new FileWriter(f);
        // The product path is the fifth line; the first brace block lists inputs and the second
        // calibrations; the tag after a path is optional, since /raw/b.fits has none.
        w.write("RB\nrecipe\nx\ny\n" + product + "\n{\n/raw/a.fits RAW\n/raw/b.fits\n}\n{\n/cal/bias.fits MASTER_BIAS\n}\n");
        w.close();
        return f.getPath();
    }

    @Test
    public void blockIsParsedIntoProductInputsAndCalibrations() throws Exception {
        String path = block("red.rb", "/data/red/r.PROD_0001.fits");
        ReductionBlockOBComponent rbc = new ReductionBlockOBComponent(path);
        ReductionBlock rb = (ReductionBlock) rbc.getSourceFile();

        assertEquals(3, rbc.getStatus());
        // From /data/red/r.PROD_0001.fits the base name is PROD_0001.fits and the directory
        // /data/red.
        assertEquals("PROD_0001.fits", rb.getProductBaseName());
        assertEquals("/data/red", rb.getProductDirectory());
        assertEquals(Arrays.asList("/raw/a.fits", "/raw/b.fits"), rbc.getInputFileNames());
        assertEquals(Arrays.asList("/cal/bias.fits"), rbc.getMasterCalibFileNames());
        // no FITS product in the model: the block waits under the unknown program
        assertSame(rbc, dm.findProgram("Unknown Program").findObservation("Unknown Observation").getComponent(path));
    }

    @Test
    public void productWithoutDirectoryMakesTheBlockInvalid() throws Exception {
        String path = block("bad.rb", "r.PROD_0002.fits");
        // Status 2 marks the block invalid, and such a block is not registered under any name.
        assertEquals(2, new ReductionBlockOBComponent(path).getStatus());
        assertNull(dm.getObComponentByName(path));
    }
}
