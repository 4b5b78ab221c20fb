package org.renvivel.gasgano;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 
 * Notification class which can be registered to by listeners to
 * receive data model change events. This is extended by
 * objects which notify listeners of data model change events. It
 * manages the addition, removal and notification of listeners by
 * encapsulating this in one class that is extended - rather than
 * adding the same code to all classes that have to carry out the
 * same job.
 *
 * This allows decoupling of the model from the listeners, so only
 * listeners registered for the level of events that they require will
 * be bothered by the <Code>DataModelEvent</Code>s.
 *
 * @see DataModelEvent
 * @see DataModel
 * @see DataModelChangeListener
 */
public class DataModelChangeNotifier {

  
  /**
   * The list of listeners to notify when the model changes.
   */
  private Vector dataModelListeners;


  /**
   * Add a change listener which will be notified when the model is changed
   * in some way.
   *
   * @param listener A listener which will handle events of this type.
   */
  public void addDataModelChangeListener(DataModelChangeListener listener){

    // The list is created lazily; a null list means no listeners have ever been added.
    if(dataModelListeners == null)
      dataModelListeners = new Vector();
    
    // Duplicates are not checked. A listener added twice is notified twice, and one removeElement
    // call removes only its first entry.
    dataModelListeners.addElement(listener);
    
  }
  

  
  /**
   * Remove a DataModelChange listener from the Notifier's list.
   *
   * @param listener The DataModelChangeListener to unregister.
   */
  public void removeDataModelChangeListener(DataModelChangeListener listener){
    
    // Removing when nothing was ever registered does nothing.
    if(dataModelListeners != null)
      dataModelListeners.removeElement(listener);
        
  }
  
  

  /**
   * Inform the listeners that the underlying model has been modified.
   *
   */
  public void fireDataModelChangeEvent(DataModelEvent event){
    Vector listeners;

    /*
     * Say what we're going to do...
     */
    if(Application.suitsDebug(6)){
      System.out.print("fireDataModelChangeEvent:");
      if(dataModelListeners == null)
	System.out.println(" for 0 listeners.");
      else
	System.out.println(" for " + dataModelListeners.size() + " listeners.");
    }


    /*
     * Only registrations will lead to notifications.
     */
    if(dataModelListeners != null){
      
      /*
       * Clone the listener list so that listeners can register or unregister
       * while the event is being sent to each of them.
       */
      
      listeners = (Vector)dataModelListeners.clone();
      
      // Because the loop walks the copy, a listener added during delivery first gets the next
      // event, and a listener removed during delivery still gets this one.
      Enumeration elements = listeners.elements();
      
      while(elements.hasMoreElements()){
	
	DataModelChangeListener aListener = 
	  (DataModelChangeListener)elements.nextElement();
	
	// addDataModelChangeListener accepts null, so null entries are skipped here.
	if(aListener != null)
	  aListener.dataModelChanged(event);
      }
    }
  }

  
}
