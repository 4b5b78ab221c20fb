/*
 * Supplies program descriptions. The constructor adds INSTRUME and PI-COI to the default header
 * keyword query. setDescription, for FITS file components only, reads both values back and labels
 * the program with its id, instrument and PI, separated by four spaces.
 */
package org.renvivel.gasgano;

/**
  * BasicProgramDescription 
  */

public class BasicProgramDescription implements ProgramDescription {


    /**
      * BasicProgramDescription
      */
    BasicProgramDescription() {

        Keyword[] progDesc = {
            new Keyword("INSTRUME",null),
            new Keyword("PI-COI",null)
        };

        HasHeaderOBComponent.addToDefaultKeywordQuery(progDesc);

    }

    public void setDescription(Program p, OBComponent oc) {

        if (oc instanceof FitsFileOBComponent) {
            FitsFileOBComponent fc = (FitsFileOBComponent) oc;
            Keyword[] query = HasHeaderOBComponent.getDefaultKeywordQuery();
            String instrument = new String("");
            String pi = new String("");
            String oid = p.getId();

            // A later entry with the same name overrides an earlier one, and null values leave the
            // field empty.
            for (int ii=0; ii < query.length; ii++) {
                if (query[ii].getName().equals("INSTRUME")) {
                    if (query[ii].getValue() != null) {instrument = query[ii].getValue();}
                } else if (query[ii].getName().equals("PI-COI")) {
                        if (query[ii].getValue() != null) {pi = query[ii].getValue();}
                }
            }

            // The id Unknown Program is shown alone, with no instrument or PI fields.
            if (oid.equals("Unknown Program")) {
                p.setDescription(new String(oid));
            } else {
                p.setDescription(new String(oid+"    "+instrument+"    "+pi));
            }

        }
    }

} //BasicProgramDescription()
