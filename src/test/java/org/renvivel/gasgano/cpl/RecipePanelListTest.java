/*
 * Tests RecipePanelList without the main window: how panels are named, which frames a panel's
 * request gets from the given file components, and where files added later go. The default
 * properties are installed globally once before the tests, and every panel a test opens is
 * disposed after it.
 */
package org.renvivel.gasgano.cpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.cpl.Frame;
import org.renvivel.cpl.FrameGroup;
import org.renvivel.cpl.Recipe;
import org.renvivel.cpl.gui.CPLFrame;
import org.renvivel.gasgano.FitsWriter;
import org.renvivel.gasgano.datamodel.gui.FitsFileOBComponent;
import org.renvivel.gasgano.properties.GasProp;

public class RecipePanelListTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final RecipePanelList list = new RecipePanelList();
    private final Recipe recipe = new Recipe("bias", "1.2");

    @BeforeClass public static void properties() {
        GasProp.setProperties(new GasProp());
    }

    /**
     * Names are copied first so that disposing panels does not disturb the iteration.
     */
    @After public void closePanels() {
        List<String> names = new ArrayList<String>();
        for (Iterator i = list.getRecipePanelNames(); i.hasNext(); ) names.add((String) i.next());
        for (String n : names) list.getRecipePanel(n).dispose();
    }

    private FitsFileOBComponent fits(String name, String... cards) throws IOException {
        return new FitsFileOBComponent(FitsWriter.write(tmp.newFile(name), cards).getPath());
    }

    /**
     * raw.fits has no cards; master.fits has PRO.CATG and a CALIB DPR.CATG, and comes second.
     */
    private List components() throws IOException {
        return Arrays.asList(fits("raw.fits"),
                fits("master.fits", "PRO.CATG='MASTER_BIAS'", "DPR.CATG='CALIB'"));
    }

    @Test public void panelRequestHoldsOneTaggedFramePerFile() throws IOException {
        list.addRecipePanel(recipe, components(), null);
        // A panel is named after its recipe's name and version, here bias v1.2.
        List<Frame> frames = list.getRecipePanel("bias v1.2").getShownRequest().getInputFrames();
        assertEquals(2, frames.size());
        assertEquals("raw.fits", frames.get(0).getFile().getName());
        // Without PRO.CATG a file is tagged UNCLASSIFIED in the RAW group; master.fits takes its
        // tag from PRO.CATG and the CALIB group.
        assertEquals("UNCLASSIFIED", frames.get(0).getTag());
        assertEquals(FrameGroup.RAW, frames.get(0).getGroup());
        assertEquals("MASTER_BIAS", frames.get(1).getTag());
        assertEquals(FrameGroup.CALIB, frames.get(1).getGroup());
    }

    @Test public void addedFilesGoToShownRequestOrQueue() throws IOException {
        List files = components();
        list.addRecipePanel(recipe, files.subList(0, 1), null);
        // false adds to the shown request, giving 2 frames; true below queues all files as one
        // request, giving a queue size of 1, not 2.
        list.addInputFramesToRecipePanel("bias v1.2", files.subList(1, 2), false);
        list.addInputFramesToRecipePanel("bias v1.2", files, true);
        CPLFrame panel = list.getRecipePanel("bias v1.2");
        assertEquals(2, panel.getShownRequest().getInputFrames().size());
        assertEquals(1, panel.getQueueSize());
    }

    @Test public void secondPanelOfSameRecipeGetsDistinctName() {
        list.addRecipePanel(recipe, new ArrayList(), null);
        list.addRecipePanel(recipe, new ArrayList(), null);
        assertNotNull(list.getRecipePanel("bias v1.2"));
        // A second panel of the same recipe gets the suffix (2).
        assertNotNull(list.getRecipePanel("bias v1.2 (2)"));
    }
}
