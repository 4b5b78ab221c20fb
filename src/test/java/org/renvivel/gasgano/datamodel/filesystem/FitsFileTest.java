/*
 * Checks FitsFile status codes, detection of a changed or removed file, conversion of RA and DEC
 * to hours or degrees with minutes and seconds, and the naming of extensions. Each test writes its
 * own files with FitsWriter into a temporary folder, after resetting the properties to defaults.
 */
package org.renvivel.gasgano.datamodel.filesystem;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.gasgano.FitsWriter;
import org.renvivel.gasgano.properties.GasProp;

public class FitsFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        GasProp.setProperties(new GasProp(), true);
    }

    @Test
    public void missingFileCannotBeOpenedAndTruncatedReadIsAborted() throws Exception {
        String missing = new File(tmp.getRoot(), "none.fits").getPath();
        // Status 1 means the file cannot be opened, for FitsFile and DFSTextFile alike; a file cut
        // to 300 bytes, short of one 2880-byte block, opens but its read is aborted, which gives
        // status 2.
        assertEquals(1, new FitsFile(missing).getStatus());
        assertEquals(1, new DFSTextFile(missing).getStatus());
        File cut = FitsWriter.write(tmp.newFile("cut.fits"), new String[] {"OBJECT='X'"});
        FitsWriter.truncate(cut, 300);
        assertEquals(2, new FitsFile(cut.getPath()).getStatus());
    }

    @Test
    public void changedOrRemovedFileRequiresRefresh() throws Exception {
        File f = FitsWriter.write(tmp.newFile("a.fits"), new String[] {"OBJECT='X'"});
        FitsFile ff = new FitsFile(f.getPath());
        assertFalse(ff.dataRefreshRequired());
        // Moving the modification time 5 s back makes it differ from the time seen when the object
        // was built; readData then takes the new time.
        f.setLastModified(f.lastModified() - 5000);
        assertTrue(ff.dataRefreshRequired());
        ff.readData();
        assertFalse(ff.dataRefreshRequired());
        f.delete();
        // A deleted file also counts as needing a refresh.
        assertTrue(ff.dataRefreshRequired());
    }

    @Test
    public void convertedRaAndDecCarryRoundedSecondsIntoTheMinute() throws Exception {
        File f = FitsWriter.write(tmp.newFile("c.fits"), new String[] {"RA=150.25", "DEC=10.1"});
        // The conversion flag is static and shared, so the finally block turns it off again.
        FitsFile.setRadecConversion(true);
        try {
            FitsFile ff = new FitsFile(f.getPath());
            ff.readFitsHeader();
            // 150.25 / 15 = 10.0166… h. In floating point the remainder can come out just under
            // one minute, about 0 min 59.9999 s, and the seconds round to 60, which must carry
            // into the minute to give 10:01:00. DEC 10.1 likewise gives 10:06:00 rather than
            // 10:05:60.
            assertEquals("10:01:00", ff.getKeyword("RA").getValue());
            assertEquals("10:06:00", ff.getKeyword("DEC").getValue());
        } finally {
            FitsFile.setRadecConversion(false);
        }
    }

    @Test
    public void extensionsGetTheirNames() throws Exception {
        File f = FitsWriter.write(tmp.newFile("x.fits"), new String[] {"OBJECT='X'"},
            new String[] {"EXTNAME='SCI'"}, new String[] {"OBJECT='Y'"});
        FitsFile ff = new FitsFile(f.getPath());
        ff.readFitsHeaderAndExtensions(true);
        assertEquals(2, ff.getExtensionCount());
        assertEquals("SCI", ff.getExtension(0).getName());
        // The second extension has no EXTNAME, so it is named "EXT " followed by its 1-based
        // position.
        assertEquals("EXT 2", ff.getExtension(1).getName());
        assertEquals("Y", ff.getExtension(1).getKeyword("OBJECT").getValue());
    }
}
