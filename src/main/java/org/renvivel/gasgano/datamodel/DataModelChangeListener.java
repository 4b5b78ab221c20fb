package org.renvivel.gasgano.datamodel;

/**
 * This interface must be implemented by classes that will be registered to
 * receive DataModelEvents. If the data model has been changed, the
 * notifier will call the dataModelChanged() methods of all registered
 * listeners.
 *
 * @see DataModel
 * @see DataModelEvent
 */

public interface DataModelChangeListener {

  /**
   * Sent whenever the data model has changed.
   *
   * @param evt The event which has caused the notification to occur.
   */
  public void dataModelChanged(DataModelEvent evt);

}
