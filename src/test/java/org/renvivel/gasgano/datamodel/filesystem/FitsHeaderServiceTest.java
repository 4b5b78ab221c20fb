/*
 * Checks how header values are parsed in the primary header and in an extension: dotted keyword
 * names, quoted strings that hold a slash or a doubled quote, and trailing comments. Also checks
 * that the association service, with the data model added as a handler, fills a file node with the
 * classification and category read from that file.
 */
package org.renvivel.gasgano.datamodel.filesystem;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.dfs.services.data.AssociationNode;
import org.renvivel.dfs.services.data.AssociationService;
import org.renvivel.dfs.services.data.FileAssociationNode;
import org.renvivel.gasgano.FitsWriter;
import org.renvivel.gasgano.properties.GasProp;

public class FitsHeaderServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        GasProp.setProperties(new GasProp(), true);
    }

    @Test
    public void readsHierarchQuotedAndCommentedValuesOfPrimaryAndExtension() throws Exception {
        File f = FitsWriter.write(tmp.newFile("v.fits"),
            new String[] {"INS.FILT.NAME='R/SPEC ' / filter / used", "EXPTIME=12.5 / s", "OBJECT='it''s'"},
            new String[] {"EXPTIME=3"});
        FitsFile ff = new FitsFile(f.getPath());
        ff.readFitsHeaderAndExtensions(true);
        assertEquals("R/SPEC", ff.getKeyword("INS.FILT.NAME").getValue());
        assertEquals("12.5", ff.getKeyword("EXPTIME").getValue());
        assertEquals("it's", ff.getKeyword("OBJECT").getValue());
        assertEquals(1, ff.getExtensionCount());
        assertEquals("3", ff.getExtension(0).getKeyword("EXPTIME").getValue());
    }

    @Test
    public void associationServiceReachesDataModel() throws Exception {
        File f = FitsWriter.write(new File(tmp.getRoot().getCanonicalFile(), "m.fits"),
            new String[] {"PRO.CATG='MASTER_BIAS'", "DPR.CATG='CALIB'"});
        AssociationService service = AssociationService.getInstance();
        // The model is added as a handler before the file is given to the service, so processNodes
        // can ask it about m.fits.
        service.addAssociationHandler(DFSDataModel.getDataModel());
        service.addFiles(new File[] {f});
        FileAssociationNode node = new FileAssociationNode(f);
        service.processNodes(new AssociationNode[] {node});
        // The class comes from PRO.CATG as the first element of the array, and the category from
        // DPR.CATG.
        assertEquals("MASTER_BIAS", node.getClassification()[0]);
        assertEquals("CALIB", node.getCategory());
    }
}
