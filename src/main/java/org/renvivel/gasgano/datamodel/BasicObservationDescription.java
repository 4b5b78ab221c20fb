/*
 * Builds an observation's description from its id and the OBS.NAME keyword value. The constructor
 * adds OBS.NAME to the keyword query shared by FitsFileOBComponent, and setDescription later reads
 * that keyword's value back from the same shared query.
 */
package org.renvivel.gasgano.datamodel;

import org.renvivel.gasgano.datamodel.gui.FitsFileOBComponent;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.keyword.Keyword;

/**
 * Handles a basic observation descriptor used to set the description of ObservationOBComponents.
 */
public class BasicObservationDescription implements ObservationDescription {

    public BasicObservationDescription()
    {
        Keyword[] k = new Keyword[1];

        k[0] = new Keyword("OBS.NAME", null);
        FitsFileOBComponent.addToDefaultKeywordQuery(k);
    }

    public void setDescription(Observation o, OBComponent obc)
    {
        if (obc instanceof FitsFileOBComponent) {
        FitsFileOBComponent ffob = (FitsFileOBComponent)obc;
        Keyword[] k = FitsFileOBComponent.getDefaultKeywordQuery();

        String obsName = new String("");
        String obsId = o.getId();

        // Stops at the first OBS.NAME entry. A null value leaves the name empty, so an id of 42
        // yields "42" followed by the four-space separator.
        for (int i = 0; i < k.length; i++) {
            if (k[i].getName().equals("OBS.NAME")) {
                if (k[i].getValue() != null) {
                    obsName = k[i].getValue();
                }
                break;
            }
        }

        o.setDescription(new String(obsId + "    " + obsName));
        }
    }
}
