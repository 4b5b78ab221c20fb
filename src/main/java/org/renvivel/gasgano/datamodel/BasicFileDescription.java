package org.renvivel.gasgano.datamodel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.renvivel.gasgano.datamodel.gui.DBOBComponent;
import org.renvivel.gasgano.datamodel.gui.KeywordContainerOBComponent;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.keyword.Keyword;

/**
 * Handles a basic file descriptor used to set the description of FileOBComponents.
 * In addition holds a list of keywords used to display file information in tables.
 */
public class BasicFileDescription implements FileDescription {
    /*
     * The list of keywords which is used to extract the string representation of OB
     * FileComponents. This string representation is then shown in the table components.
     */
    private Hashtable dataColumns = null;

    /**
     * Holds the position of the keyword/table string representation that represents the
     * classification of an FileComponent.
     */
    private int classificationIndex = -1;

    /**
     * Column keywords in constructor order. This order fixes the column positions of the display
     * data.
     */
    private Vector dataColumnOrder = null;

    /**
     * classificationIndex ends as the position of the last keyword named CLASSIFICATION, or stays
     * -1. The keywords are also appended to both components' shared default queries. Entries of k
     * must be non-null, and a null array gives no columns.
     */
    public BasicFileDescription(Keyword[] k)
    {
        dataColumns = new Hashtable();
        dataColumnOrder = new Vector();
        if (k != null) {
            for (int i = 0; i < k.length; i++) {
                if (k[i].getName().equals("CLASSIFICATION")) {
                    classificationIndex = i;
                }
                dataColumns.put(k[i].getName(), k[i]);
                dataColumnOrder.addElement(k[i]);
            }

            KeywordContainerOBComponent.addToDefaultKeywordQuery(k);
            DBOBComponent.addToDefaultKeywordQuery(k);
        }
    }

    public void setDescription(OBComponent o)
    {
        if (o instanceof KeywordContainerOBComponent) {
            KeywordContainerOBComponent obc = (KeywordContainerOBComponent)o;
            // Shared query whose values describe the component; it is read here, not per instance.
            Keyword[] cols = KeywordContainerOBComponent.getDefaultKeywordQuery();

            for (int i = 0; i < cols.length; i++) {
                // Values are copied into this description's column keywords by name. Query
                // keywords without a column are ignored, and columns missing from the query keep
                // their previous value.
                Keyword k = (Keyword)dataColumns.get(cols[i].getName());
                if (k != null) {
                    k.setValue(cols[i].getValue());
                }
            }

            Enumeration e = dataColumnOrder.elements();
            int i = 0;
            // The array is sized by the query but filled one slot per column, so the query must
            // hold at least as many keywords as there are columns. Slots past the last column stay
            // null.
            String[] colData = new String[cols.length];
            while (e.hasMoreElements()) {
                Keyword k = (Keyword)e.nextElement();
                // A missing value is shown as an empty cell.
                if (k.getValue() == null) {
                    colData[i++] = new String("");
                } else {
                    colData[i++] = k.getValue();
                }
            }
            obc.setDisplayData(colData);
        }
    }


    /**
     * Same column fill as above, but driven by the DBOBComponent default query.
     */
    public void setDescription(DBOBComponent obc)
    {
        Keyword[] cols = DBOBComponent.getDefaultKeywordQuery();

        for (int i = 0; i < cols.length; i++) {
            Keyword k = (Keyword)dataColumns.get(cols[i].getName());
            if (k != null) {
                k.setValue(cols[i].getValue());
            }
        }

        Enumeration e = dataColumnOrder.elements();
        int i = 0;
        String[] colData = new String[cols.length];
        while (e.hasMoreElements()) {
            Keyword k = (Keyword)e.nextElement();
            if (k.getValue() == null) {
                colData[i++] = new String("");
            } else {
                colData[i++] = k.getValue();
            }
        }
        obc.setDisplayData(colData);
    }

    /**
     * If a FileComponent has an 'Classification' keyword, changes on this keyword
     * have to be forwarded to the table component, because one field of the component's
     * string representation is the classification string. This method updates the
     * respective entry of the component's display data.
     */
    public void classificationChanged(OBComponent o)
    {
        // Edits the array returned by getDisplayData in place; nothing is set back on the
        // component. The index matches because keyword position equals column position.
        if (classificationIndex >= 0 &&
            o instanceof KeywordContainerOBComponent) {
            KeywordContainerOBComponent obc = (KeywordContainerOBComponent)o;
            String[] obcColData = obc.getDisplayData();

            if (obcColData != null) {
                obcColData[classificationIndex] = obc.getClassification();
            }
        }
    }
}
