/*
 * Keeps a registry of open recipe windows keyed by a unique display name, and tells registered
 * property-change listeners about property "panels" whenever a window is added or removed. Each
 * new window gets a request whose input frames are built from the selected observation components.
 * Closing a window drops its entry from the registry. Input frames can later be pushed into a
 * still-open window, either queued or added to the request it is showing.
 */
package org.renvivel.gasgano.cpl;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.renvivel.cpl.Frame;
import org.renvivel.cpl.FrameGroup;
import org.renvivel.cpl.FrameLevel;
import org.renvivel.cpl.FrameList;
import org.renvivel.cpl.FrameType;
import org.renvivel.cpl.Recipe;
import org.renvivel.cpl.Request;
import org.renvivel.cpl.gui.CPLFrame;
import org.renvivel.cpl.jni.LibraryLoader;
import org.renvivel.gasgano.datamodel.gui.KeywordContainerOBComponent;
import org.renvivel.gasgano.datamodel.gui.OBComponent;

/**
 * Handles the list of running gui-enabled recipes.
 */
public class RecipePanelList {
    
    /**
     * Maps each display name to its CPLFrame window.
     */
    Map panels;
    private List listeners;
    
    public RecipePanelList() {
        panels = new HashMap();
        listeners = new ArrayList();
    }
    
    public void addRecipePanel (Recipe recipe, List inputs, LibraryLoader loader) {
        String name = getNewName (recipe.getName() + " v" + recipe.getVersion());
        final CPLFrame frame = new CPLFrame (recipe, name);        
        panels.put (name, frame);
        // The event carries the new name as old value and null as new value, the same shape that
        // is sent when a window closes.
        firePropertyChange ("panels", name, null);
        frame.setLibraryLoader (loader);
        Request request = new Request (recipe);
        FrameList fl = getRecipeInputFrames (inputs);
        request.getInputFrames().addAll (fl);
        frame.setSingleRequest (request);
        frame.setVisible (true);
        frame.toFront();
        // Both handlers read the frame's current panel name and remove its entry; removing a name
        // that is already gone changes nothing in the map but fires the event again.
        frame.addWindowListener (new WindowAdapter() {
            public void windowClosed (WindowEvent e) {
                String panelName = frame.getPanelName();
                panels.remove (panelName);
                firePropertyChange ("panels", panelName, null);
            }
            public void windowClosing (WindowEvent e) {
                String panelName = frame.getPanelName();
                panels.remove (panelName);
                firePropertyChange ("panels", panelName, null);
            }
        });
    }
    
    /**
     * The counter starts at 2, so if "Rec v1" and "Rec v1 (2)" are both taken, the loop tries "Rec
     * v1 (2)" and then returns "Rec v1 (3)".
     */
    private String getNewName (String name) {
        int number = 2;
        String newName = name;
        while (panels.get (newName) != null) {
            newName = name + " (" + number + ")";
            number++;
        }
        return newName;
    }
    
    /**
     * Only KeywordContainerOBComponent entries become frames and all others are skipped, so an
     * empty list gives an empty FrameList. The id is used as the file path. The group is CALIB or
     * RAW, level and type are fixed, and the tag is the classification.
     */
    public static FrameList getRecipeInputFrames (List obs) {
        FrameList fl = new FrameList();
        for (int i = 0; i < obs.size(); i++) {
            OBComponent ob = (OBComponent) obs.get (i);
            if (ob instanceof KeywordContainerOBComponent) {
                KeywordContainerOBComponent kob = (KeywordContainerOBComponent) ob;
                Frame frame = new Frame (new File (kob.getId()));
                fl.add (frame);
                frame.setGroup (kob.isCalibFrame() ? FrameGroup.CALIB : FrameGroup.RAW);
                frame.setLevel (FrameLevel.INTERMEDIATE);
                frame.setType (FrameType.IMAGE);
                frame.setTag (kob.getClassification());
            }
        }
        return fl;
    }
    
    /**
     * A name with no open window does nothing.
     */
    public void addInputFramesToRecipePanel (String name, List ids, boolean asQueue) {
        CPLFrame panel = getRecipePanel (name);
        if (panel == null) {
            // panel is no longer open, nothing to do
        } else {
            if (asQueue) {
                panel.addInputFramesToQueue (getRecipeInputFrames (ids));
            } else {
                panel.addInputFramesToShownRequest (getRecipeInputFrames (ids));
            }
            panel.toFront();
        }
    }

    final void firePropertyChange (String name, Object oldValue, Object newValue) {
        PropertyChangeEvent event = new PropertyChangeEvent (this, name, oldValue, newValue);
        // Listeners are called one after another in registration order, on the caller's thread.
        for (Iterator i = listeners.iterator(); i.hasNext(); ) {
            PropertyChangeListener l = (PropertyChangeListener) i.next();
            l.propertyChange (event);
        }        
    }
    
    /**
     * Adds a PropertyChangeListener to the listener list. The listener is registered for all properties.
     * @param listener  The PropertyChangeListener to be added
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Removing first means a listener added twice is still held once and gets one call per
        // event.
        removePropertyChangeListener (listener);
        listeners.add (listener);
    }      
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.remove (listener);
    }
    
    /**
     * Returns null when no window is open under this name.
     */
    public CPLFrame getRecipePanel (String name) {
        return (CPLFrame) panels.get (name);
    }
    
    public Iterator getRecipePanelNames() {
        return panels.keySet().iterator();
    }
}
