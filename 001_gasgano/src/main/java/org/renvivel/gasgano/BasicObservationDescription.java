/*
 * Supplies observation descriptions. The constructor adds OBS.NAME to the default header keyword
 * query. setDescription, for FITS file components only, reads that keyword's value from the query
 * and labels the observation with its id followed by the name.
 */
package org.renvivel.gasgano;

/**
  * BasicObservationDescription 
  */

public class BasicObservationDescription implements ObservationDescription {


    /**
      * BasicObservationDescription
      */
    public BasicObservationDescription() {

        Keyword[] obsDesc = {
            new Keyword("OBS.NAME",null)
        };

        HasHeaderOBComponent.addToDefaultKeywordQuery(obsDesc);

    }

    public void setDescription(Observation o, OBComponent oc) {

        if (oc instanceof FitsFileOBComponent) {
            FitsFileOBComponent fc = (FitsFileOBComponent) oc;
            Keyword[] query = HasHeaderOBComponent.getDefaultKeywordQuery();
            String name = new String("");
            String oid = o.getId();

            for (int ii=0; ii < query.length; ii++) {
                // Stops at the first OBS.NAME entry. A null value leaves the name empty, giving
                // the id followed by four spaces.
                if (query[ii].getName().equals("OBS.NAME")) {
                    if (query[ii].getValue() != null) {name = query[ii].getValue();}
                    break;
                }

            }

            o.setDescription(new String(oid+"    "+name));
        }
    }

} //BasicObservationDescription()
