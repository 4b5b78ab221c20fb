/*
 * Checks that an observation in the shared data model is found rather than made again. Adding an
 * existing observation or intermediate returns the one already there, and a component whose id is
 * already present is ignored.
 */
package org.renvivel.gasgano.datamodel;

import static org.junit.Assert.*;

import org.junit.Test;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;

public class ObservationTest {

    @Test
    public void observationGroupsComponentsBesideItsIntermediate() {
        DFSDataModel dm = DFSDataModel.getDataModel();
        NotFoundOBComponent a = new NotFoundOBComponent("/obs-test/a.fits");
        dm.addObComponent("PROG-OT", "OB-OT", "/obs-test", "TEL-OT", a);
        Observation obs = dm.findProgram("PROG-OT").findObservation("OB-OT");
        // Adding an observation under an existing id returns the existing one.
        assertSame(obs, dm.findProgram("PROG-OT").addObservation("OB-OT", a));

        // a lookup creates nothing
        assertNull(obs.findIntermediate("GRP"));
        assertEquals(0, obs.getIntermediateCount());
        InterContainer inter = dm.addIntermediate(obs, a, 0, "GRP");
        assertSame(inter, dm.addIntermediate(obs, a, 0, "GRP"));
        assertSame(inter, obs.findIntermediate("GRP"));

        // a second component with the same id is ignored
        obs.addObComponent(new NotFoundOBComponent("/obs-test/a.fits"));
        assertSame(a, obs.getComponent("/obs-test/a.fits"));
        // Two descendants: a and the intermediate GRP; the duplicate adds none.
        assertEquals(2, obs.getDescendants().size());
    }
}
