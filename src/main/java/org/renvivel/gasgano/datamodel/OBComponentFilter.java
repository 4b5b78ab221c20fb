package org.renvivel.gasgano.datamodel;

import org.renvivel.gasgano.datamodel.gui.OBComponent;

/**
 * Decides which components the data model shows.
 */
public interface OBComponentFilter {

    /** True if the component passes the filter. */
    boolean accept(OBComponent comp);

    /** A text describing the filter. */
    String getDescription();
}
