/*
 * Checks that DFSDataModel tells a registered listener of a new program once per tree, and tells a
 * removed listener nothing. The model is shared, so unique program names keep this test apart from
 * others.
 */
package org.renvivel.gasgano.datamodel;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;

public class DataModelEventTest {

    @Test
    public void addingAComponentTellsTheListenerOfEachNewProgram() {
        DFSDataModel dm = DFSDataModel.getDataModel();
        final List<DataModelEvent> programsAdded = new ArrayList<DataModelEvent>();
        DataModelChangeListener l = new DataModelChangeListener() {
            public void dataModelChanged(DataModelEvent evt) {
                if (evt.getEvent() == DataModelEvent.PROGRAM_ADDED) {
                    programsAdded.add(evt);
                }
            }
        };
        dm.addDataModelChangeListener(l);
        dm.addObComponent("PROG-EV", "OB-EV", "/ev-test", "TEL-EV", new NotFoundOBComponent("/ev-test/a.fits"));
        dm.removeDataModelChangeListener(l);
        // Added after removal, so the count must stay at 3.
        dm.addObComponent("PROG-EV2", "OB-EV", "/ev-test", "TEL-EV", new NotFoundOBComponent("/ev-test/b.fits"));

        // one program each in the main, directory and telescope trees
        assertEquals(3, programsAdded.size());
        // The first event carries the program object itself.
        assertSame(dm.findProgram("PROG-EV"), programsAdded.get(0).getFile());
        // Tree types 0, 1 and 2 arrive in that order.
        for (int i = 0; i < 3; i++) {
            assertEquals(i, programsAdded.get(i).getTreeType());
        }
    }
}
