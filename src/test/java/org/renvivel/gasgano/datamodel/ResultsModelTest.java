package org.renvivel.gasgano.datamodel;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.gasgano.datamodel.gui.ResultsContainer;
import org.renvivel.gasgano.properties.GasProp;

/** The results file read by the ResultsModel tool. */
public class ResultsModelTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** A line before the first marker is skipped, and frames that end the file stay with their label. */
    @Test(timeout = 10000)
    public void leadingLineIsSkippedAndTheLastLabelKeepsItsFrames() throws Exception {
        GasProp.setProperties(new GasProp(), true);
        File results = tmp.newFile("results.txt");
        Files.write(results.toPath(), "Results of pack 66\n[REFERENCES]\nref frame\n\t[LABEL A]\n\tframe a1\n".getBytes());
        ResultsModel model = new ResultsModel(new BufferedReader(new FileReader(results)));
        assertEquals(1, model.getReferenceCount());
        ResultsContainer ref = model.getReferenceAt(0);
        assertEquals(1, ref.getFramesCount());
        assertEquals("[LABEL A]", ref.getLabelAt(0).toString());
        assertEquals(1, ref.getLabelAt(0).getFramesCount());
    }
}
