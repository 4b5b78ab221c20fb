/*
 * Builds small FITS files in a temporary folder, loads them into the shared DFSDataModel and
 * checks the program, observation and container tree that results, the classification by a rule
 * table, and file filters. setUp installs properties before each test, and the grouping setting
 * makes files of instrument GRPINST gather by their DET.DIT value. dm is the one instance that
 * getDataModel returns, so its rule table, filter and loaded files carry over between tests. For
 * that reason each test uses its own program name, removes its selection model after update, and
 * clears the filter in finally. fits() and path() both build names from the same canonical
 * directory, so the names a test looks up are the names it wrote.
 */
package org.renvivel.gasgano.datamodel.filesystem;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.gasgano.FitsWriter;
import org.renvivel.gasgano.datamodel.ExprFilter;
import org.renvivel.gasgano.datamodel.InterContainer;
import org.renvivel.gasgano.datamodel.Observation;
import org.renvivel.gasgano.datamodel.Program;
import org.renvivel.gasgano.datamodel.gui.FitsFileOBComponent;
import org.renvivel.gasgano.datamodel.gui.KeywordContainerOBComponent;
import org.renvivel.gasgano.keyword.ClassificationRule;
import org.renvivel.gasgano.keyword.EqKeywordExpr;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.KeywordExpression;
import org.renvivel.gasgano.keyword.LikeKeywordExpr;
import org.renvivel.gasgano.keyword.RuleTable;
import org.renvivel.gasgano.properties.GasProp;

public class DFSDataModelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dir;
    /**
     * Everything loaded into this instance stays there for later tests and other test classes, so
     * lookups go by program names that are unique to one test, such as PROG-M5.
     */
    private DFSDataModel dm = DFSDataModel.getDataModel();

    @Before
    public void setUp() throws Exception {
        GasProp gp = new GasProp();
        // Maps instrument GRPINST to keyword DET.DIT: its files are put into an intermediate
        // container named after the value, "DET.DIT = 2" in the first test.
        gp.put("INSTRUMENT_GROUPING", "GRPINST=DET.DIT");
        GasProp.setProperties(gp, true);
        // path() builds every looked-up name from this canonical directory.
        dir = tmp.getRoot().getCanonicalFile();
    }

    /** Writes dir/name with OBS.PROG.ID prog, OBS.ID ob, the given instrument and extra cards. */
    private File fits(String name, String prog, String ob, String inst, String... extra) throws Exception {
        // The four fixed cards come first and the extras follow; one extra card gives an array of
        // length 5, with the extra card at index 4.
        String[] cards = new String[extra.length + 4];
        cards[0] = "OBS.PROG.ID='" + prog + "'";
        // Written without quotes; the observation is then found by the string "101".
        cards[1] = "OBS.ID=" + ob;
        cards[2] = "INSTRUME='" + inst + "'";
        cards[3] = "TELESCOP='TEL5'";
        System.arraycopy(extra, 0, cards, 4, extra.length);
        return FitsWriter.write(new File(dir, name), cards);
    }

    private static ClassificationRule rule(String inst, String key, String value, String cls) {
        ClassificationRule r = new ClassificationRule();
        r.setInstrument(inst);
        r.setClassification(cls);
        // The Keyword with a null value names the key to compare; the rule holds when the file's
        // value for key equals value.
        r.setRule(new KeywordExpression(new EqKeywordExpr(new Keyword(key, null), value)));
        return r;
    }

    @Test
    public void loadsDirectoryIntoProgramsObservationsContainersAndFiles() throws Exception {
        // With a null file name the table is only held in memory.
        RuleTable rt = new RuleTable(null);
        rt.addElement(rule("PLAININST", "DPR.TYPE", "BIAS", "BIAS"));
        dm.setRuleTable(rt);
        fits("ga.fits", "PROG-M5", "101", "GRPINST", "DET.DIT=2");
        fits("gb.fits", "PROG-M5", "101", "GRPINST", "DET.DIT=2");
        fits("bias.fits", "PROG-M5", "202", "PLAININST", "DPR.TYPE='BIAS'");
        fits("dark.fits", "PROG-M5", "202", "PLAININST", "DPR.TYPE='DARK'");
        new FileWriter(new File(dir, "ga.log")).append("line one\nline two\n").close();
        File cut = fits("cut.fits", "PROG-M5", "303", "PLAININST");
        // 500 bytes is less than one 2880-byte FITS block, so the header cannot be read whole, and
        // the file stays out of the model (checked at the end).
        FitsWriter.truncate(cut, 500);

        FileSelectionModel files = new DirectoryFileSelectionModel(dir.getPath());
        // update reads the files of every registered selection model. Removing this one right
        // afterwards keeps later updates from reading this directory again, while the components
        // already loaded stay.
        dm.addFileSelectionModel(files);
        dm.update();
        dm.removeFileSelectionModel(files);

        Program prog = dm.findProgram("PROG-M5");
        // Observations 101 and 202; cut.fits (303) is never loaded, so it adds no observation.
        assertEquals(2, prog.getObservationCount());
        Observation grouped = prog.findObservation("101");
        InterContainer inter = grouped.findIntermediate("DET.DIT = 2");
        // ga.fits and gb.fits; they share DET.DIT=2, so both land in one container.
        assertEquals(2, inter.getComponentCount());
        assertSame(grouped, inter.getObservation());
        assertSame(prog, inter.getProgram());
        // the text file joins the observation of the FITS file with its base name
        assertNotNull(grouped.getComponent(path("ga.log")));
        // a name with no time stamp is cut at its last dot, whatever its directory
        assertEquals("ga", DFSFile.extractBaseName("/tmp/ga.log"));
        // bias.fits and dark.fits both sit in observation 202, whatever class each gets.
        assertEquals(2, prog.findObservation("202").getComponentCount());
        // The same program can also be reached from the directory node and from the telescope
        // node, which comes from the TELESCOP card that fits() writes.
        assertNotNull(dm.findProgram(dm.getDirectory(dir.getPath()), "PROG-M5"));
        assertNotNull(dm.findProgram(dm.getTelescope("TEL5"), "PROG-M5"));

        assertEquals("BIAS", classification("bias.fits"));
        // DARK matches no rule in the table, so the file gets the default class.
        assertEquals("UNCLASSIFIED", classification("dark.fits"));
        assertNull(dm.getObComponentByName(path("cut.fits")));
    }

    @Test
    public void exprFilterRejectsFileFailingItsExpression() throws Exception {
        fits("pass.fits", "PROG-F5", "1", "PLAININST", "DPR.TYPE='FLAT'");
        fits("fail.fits", "PROG-F5", "1", "PLAININST", "DPR.TYPE='DARK'");
        // The filter is set on the shared model; the finally block sets it back to null so later
        // tests see every file.
        dm.setFileFilter(new ExprFilter(new KeywordExpression(
            new EqKeywordExpr(new Keyword("DPR.TYPE", null), "FLAT"))));
        try {
            // Status 3 when the file passes the filter, 4 when it fails; only a passing file is
            // registered in the model, as the next two lines check.
            assertEquals(3, new FitsFileOBComponent(path("pass.fits")).getStatus());
            assertEquals(4, new FitsFileOBComponent(path("fail.fits")).getStatus());
            assertNotNull(dm.getObComponentByName(path("pass.fits")));
            assertNull(dm.getObComponentByName(path("fail.fits")));
        } finally {
            dm.setFileFilter(null);
        }
    }

    @Test
    public void likeFilterMatchesAdjacentPartsAndTheWholeValue() throws Exception {
        fits("flat.fits", "PROG-L5", "1", "PLAININST", "DPR.TYPE='FLAT'");
        fits("flats.fits", "PROG-L5", "1", "PLAININST", "DPR.TYPE='FLATS'");
        dm.setFileFilter(new ExprFilter(new KeywordExpression(
            new LikeKeywordExpr(new Keyword("DPR.TYPE", null), "FL*AT"))));
        try {
            assertEquals(3, new FitsFileOBComponent(path("flat.fits")).getStatus());
            assertEquals(4, new FitsFileOBComponent(path("flats.fits")).getStatus());
        } finally {
            dm.setFileFilter(null);
        }
    }

    private String path(String name) {
        return new File(dir, name).getPath();
    }

    private String classification(String name) {
        // The cast needs a loaded KeywordContainerOBComponent; for a name that is not in the model
        // the lookup gives null and the call fails.
        return ((KeywordContainerOBComponent) dm.getObComponentByName(path(name))).getClassification();
    }
}
