/*
 * Turns a fixed list of keyword columns into one display row per component. The constructor stores
 * the columns both by name and in their given order, and notes where a CLASSIFICATION column sits.
 * It also adds the columns to the default keyword queries of both header-based and database
 * components. Each setDescription call copies the values in that component type's default query
 * into the matching column keywords, then reads the columns back in order into a string array for
 * the component. classificationChanged later patches just the classification cell of that array.
 */
package org.renvivel.gasgano;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
  * BasicFileDescription 
  */

public class BasicFileDescription implements FileDescription {

    /**
     * Column keywords keyed by name. Every setDescription call updates these same objects in
     * place, so a column whose name is absent from a query keeps the value from an earlier call.
     */
    private Hashtable        dataColumns;
    private Vector           dataColumnOrder;

    /**
     * Position of the CLASSIFICATION column in the display row, or -1 when there is none, which
     * makes classificationChanged do nothing. For columns DATE, CLASSIFICATION, OBJECT it is 1.
     */
    private int	             classificationIndex = -1;


    /**
      * BasicFileDescription
      *
      * @param 	cols		keyword objects which are to be displayed.
      */
    public BasicFileDescription(Keyword[] cols) {
        dataColumns     = new Hashtable();
        dataColumnOrder = new Vector();

        if (cols != null) {
            for (int i=0; i < cols.length; i++) {
                if (cols[i].getName().equals("CLASSIFICATION")) {classificationIndex = i;}
                dataColumns.put(cols[i].getName(), cols[i]);
                dataColumnOrder.addElement(cols[i]);
            }
            // Adds the columns to both components' default keyword queries, which the
            // setDescription methods later read values back from.
            HasHeaderOBComponent.addToDefaultKeywordQuery(cols);
            DBOBComponent.addToDefaultKeywordQuery(cols);
        }
    }


    /**
      * setDescription function for HasHeaderOBComponent
      *
      * @param 	oc		the component to get the description
      */
    public void setDescription(OBComponent oc) {

        if (oc instanceof HasHeaderOBComponent) {
            HasHeaderOBComponent fc = (HasHeaderOBComponent) oc;
            Keyword[] query = HasHeaderOBComponent.getDefaultKeywordQuery();

            for (int ii=0; ii < query.length; ii++) {
                Keyword k = (Keyword) dataColumns.get(query[ii].getName());

                if (k != null) {k.setValue(query[ii].getValue());}
            }

            Enumeration en = dataColumnOrder.elements();
            int ii = 0;
            String s[] = new String[query.length];

            while (en.hasMoreElements()) {
                Keyword k = (Keyword) en.nextElement();
                // A missing value becomes an empty string, so the display row never holds a null
                // cell.
                if (k.getValue() == null) {
                    s[ii++] = new String("");
                } else {
                    s[ii++] = k.getValue();
                }
            }

            fc.setDisplayData(s);

        }

    } //setDescription(OBComponent)

    /**
      * setDescription function for DBOBComponent
      *
      * @param 	dbc		the component to get the description
      */
    public void setDescription(DBOBComponent dbc) {
        Keyword[] query = DBOBComponent.getDefaultKeywordQuery();

        for (int ii=0; ii < query.length; ii++) {
            Keyword k = (Keyword) dataColumns.get(query[ii].getName());
            if (k != null) {k.setValue(query[ii].getValue());}
        }

        Enumeration en = dataColumnOrder.elements();
        int ii = 0;
        String s[] = new String[query.length];

        while (en.hasMoreElements()) {
            Keyword k = (Keyword) en.nextElement();
            if (k.getValue() == null) {
                s[ii++] = new String("");
            } else {
                s[ii++] = k.getValue();
            }
        }

        dbc.setDisplayData(s);
    } //setDescription(DBOBComponent)

    public void classificationChanged(OBComponent oc) {
        if ((classificationIndex >= 0) && (oc instanceof HasHeaderOBComponent)) {
            HasHeaderOBComponent fc = (HasHeaderOBComponent) oc;
            String displayData[] = fc.getDisplayData();
            if (displayData != null) {
                // Overwrites only the classification cell in the array the component already
                // holds, without rebuilding the row.
                displayData[classificationIndex] = fc.getClassification();
            }
        }
    }
} //BasicFileDescription
