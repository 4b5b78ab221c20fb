package org.renvivel.gasgano.datamodel;

import org.renvivel.gasgano.datamodel.gui.OBComponent;

/**
    Interface for classes which describe Observations.
*/
public interface ObservationDescription {
    /**
        Sets the description field of an <CODE>Observation</CODE>.
        The Observation description is allowed to have a graphical
        component associated with it, like an icon.
    */

    public void setDescription(Observation obs, OBComponent comp);
}
