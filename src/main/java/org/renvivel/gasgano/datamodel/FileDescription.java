package org.renvivel.gasgano.datamodel;

import org.renvivel.gasgano.datamodel.gui.DBOBComponent;
import org.renvivel.gasgano.datamodel.gui.OBComponent;

/**
 * The interface to a widget that displays the description of a file.
 */

public interface FileDescription {

    /*
     * All implementors need to set the content of their description.
     */
    public void setDescription(OBComponent component);
    /**
     * Second overload of setDescription, so implementors can describe both component types.
     */
    public void setDescription(DBOBComponent component);

    /**
     * Called when the classification of obc changes.
     */
    void  classificationChanged(OBComponent obc);

}
