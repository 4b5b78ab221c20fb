package org.renvivel.gasgano.datamodel;

import java.util.Enumeration;
import java.util.Vector;

import org.renvivel.gasgano.properties.PropertyDB;

/**
 * This class is responsible to notify any observers about changes in the DataModel.
 * In fact it is very simple and provides just a means to maintain a list of
 * observers of the GASGANO Data Model. A client can use addDataModelChangeListener
 * and the removeDataModelChangeListener methods to install/remove
 * listener for any events.
 */

public class DataModelChangeNotifier {

    /**
     * The vector of all installed DataModelChangeListeners
     */
    private Vector dataModelListeners = null;

    public DataModelChangeNotifier()
    {

    }

    /**
     * The Vector is created on first add. Adding the same listener twice makes it notified twice,
     * and one remove drops only one occurrence.
     */
    public void addDataModelChangeListener(DataModelChangeListener l)
    {
        if (dataModelListeners == null) {
            dataModelListeners = new Vector();
        }
        dataModelListeners.addElement(l);
    }

    public void removeDataModelChangeListener(DataModelChangeListener l)
    {
        if (dataModelListeners != null) {
            dataModelListeners.removeElement(l);
        }
    }

    public void fireDataModelChangeEvent(DataModelEvent evt)
    {
        // At debug level 6 the listener count is printed before dispatch.
        if (PropertyDB.getInstance().isDebug(6)) {
            System.out.print("fireDataModelChangeEvent:");
            if (dataModelListeners == null) {
                System.out.println(" for 0 listeners.");
            } else {
                System.out.println(" for " + dataModelListeners.size() + " listeners.");
            }
        }
        if (dataModelListeners != null) {
            // Dispatch walks a clone so listeners can add or remove listeners mid-event. Such
            // changes apply from the next event.
            Vector listenerCopy = (Vector)dataModelListeners.clone();
            Enumeration en = listenerCopy.elements();
            while (en.hasMoreElements()) {
                DataModelChangeListener l = (DataModelChangeListener)en.nextElement();
                // Null entries are skipped.
                if (l != null) {
                    l.dataModelChanged(evt);
                }
            }
        }
    }

}
