package org.renvivel.gasgano.datamodel;

import org.renvivel.gasgano.datamodel.gui.OBComponent;

/**
    Interface for classes which describe Observation Programs.
*/
public interface ProgramDescription {
    /**
        Sets the description field of an <CODE>Program</CODE>.
        The Program description is allowed to have a graphical
        component associated with it, like an icon.
    */

    public void setDescription(Program prog, OBComponent comp);
}
