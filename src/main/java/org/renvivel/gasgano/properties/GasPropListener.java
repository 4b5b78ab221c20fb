package org.renvivel.gasgano.properties;

/**
 * Interface which has to be implemented by the classes that needs
 * to be notified when a new GasProp object is used by the application.
 */
public interface GasPropListener {

    /**
     * Used to notify the object that a new GasProp object is to be used.
     * @param dataModelChange Boolean indicating if there has been a modfication
     *                        in the data model properties (these may impact the
     *                        format of the data Model).
     */
    public void newProperties(boolean dataModelChange);
}
