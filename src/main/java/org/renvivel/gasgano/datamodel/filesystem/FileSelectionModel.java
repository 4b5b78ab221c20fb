package org.renvivel.gasgano.datamodel.filesystem;

import java.util.Vector;

/**
 * The FileSelectionModel provides a list of file selected by the user.
 *
 */

public abstract class FileSelectionModel {

    /**
     * Subclasses supply the files the user has currently selected.
     */
    abstract public Vector getFileList();

}
