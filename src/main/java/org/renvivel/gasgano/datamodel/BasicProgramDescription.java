/*
 * Builds a program's description from its id plus the INSTRUME and PI-COI keyword values. The
 * constructor adds both keywords to the query shared by FitsFileOBComponent. setDescription reads
 * their values back from that shared query when the component is a FitsFileOBComponent.
 */
package org.renvivel.gasgano.datamodel;

import org.renvivel.gasgano.datamodel.gui.FitsFileOBComponent;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.keyword.Keyword;

/**
 * Handles a basic program descriptor used to set the description of ProgramOBComponents.
 */
public class BasicProgramDescription implements ProgramDescription {

    public BasicProgramDescription()
    {
        Keyword[] k = new Keyword[2];
        k[0] = new Keyword("INSTRUME", null);
        k[1] = new Keyword("PI-COI", null);
        FitsFileOBComponent.addToDefaultKeywordQuery(k);
    }

    public void setDescription(Program p, OBComponent obc)
    {
        if (obc instanceof FitsFileOBComponent) {
        FitsFileOBComponent ffob = (FitsFileOBComponent)obc;
        Keyword[] k = FitsFileOBComponent.getDefaultKeywordQuery();

        String instrument = new String("");
        String pi = new String("");
        String progid = p.getId();

        // The whole array is scanned without a break, so if a name appears more than once the last
        // non-null value wins. Null values leave the empty string in place.
        for (int i = 0; i < k.length; i++) {
            if (k[i].getName().equals("INSTRUME")) {
                if (k[i].getValue() != null) {
                    instrument = k[i].getValue();
                }
            } else {
                if (k[i].getName().equals("PI-COI")) {
                    if (k[i].getValue() != null) {
                        pi = k[i].getValue();
                    }
                }
            }
        }

        // The "Unknown Program" id gets no instrument or PI columns. Any other id is joined to
        // both with four spaces, e.g. "P1    INSTR    PI".
        if (progid.equals("Unknown Program")) {
            p.setDescription(new String(progid));
        } else {
            p.setDescription(new String(progid + "    " + instrument + "    " + pi));
        }
        }
    }
}
