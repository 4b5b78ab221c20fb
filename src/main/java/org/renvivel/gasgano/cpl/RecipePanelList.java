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
import org.renvivel.gasgano.properties.PropertyDB;

/**
 * This class keeps track of all open recipe panels (CPLFrame instances).
 * Furthermore, it is capable of extracting the input frames for the recipe
 */
public class RecipePanelList {
    
    /**
     * Key looked up in PropertyDB for the product directory handed to every new panel.
     */
    public static final String PRODUCT_DIR_KEY = "PRODUCT_DIR";
    
    /** All opened panels */
    private Map panels = new HashMap();
    
    /**
     * PropertyChangeListeners told about panel additions and removals. A listener appears here at
     * most once.
     */
    private List listeners = new ArrayList();
    
    /**
     * Opens a new panel for the recipe and registers it under a unique name. Listeners are told
     * about it before its request is filled in and the panel is shown.
     */
    public void addRecipePanel(Recipe recipe, List obComponents, 
            LibraryLoader loader) {
        
        // add the version to the name of the recipe
        String panelName = getNewName(recipe.getName() + " v" + 
                recipe.getVersion());
        
        // get the product directory from GASGANO properties
        String productDirPath = PropertyDB.getInstance().getProperty(PRODUCT_DIR_KEY);
            
        final CPLFrame cf = new CPLFrame(recipe, panelName, productDirPath);
        panels.put(panelName, cf); 
        
        // Additions and removals both fire "panels" with the name as old value and null as new
        // value. Listeners must call getRecipePanel to tell which one happened.
        firePropertyChange("panels", panelName, null);
        
        cf.setLibraryLoader(loader);
        
        Request req = new Request(recipe);
        FrameList inputFrames = req.getInputFrames();
        
        // fill all the necessary information into the input frames
        inputFrames.addAll( getRecipeInputFrames(obComponents) );
        
        // add request to panel
        cf.setSingleRequest(req);
        cf.setVisible(true);
        cf.toFront();   // bring the panel to the front
        
        // Closing and closed both remove the entry. When both fire, the second remove finds
        // nothing but still notifies listeners.
        cf.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                String pName = cf.getPanelName();
                panels.remove(pName);
                firePropertyChange("panels", pName, null);
            }
            @Override
            public void windowClosing(WindowEvent e) {
                String pName = cf.getPanelName();
                panels.remove(pName);
                firePropertyChange("panels", pName, null);
            }
        });  
    }
    
    /** Get a name for the panel that is not used yet */
    private String getNewName(String base) {
        // Suffixes start at 2. If base is taken the name becomes "base (2)", then "base (3)", and
        // so on until a free name is found.
        int idx = 2;
        String rc = base;
        while (panels.get(rc) != null) {
            rc = base + " (" + idx + ")";
            idx++;
        }
        return rc;
    }
    
    /** Construct the corresponding FrameList from a List of OBComponents */
    public static FrameList getRecipeInputFrames(List obComponents) {
        // Only KeywordContainerOBComponent entries become frames and all others are skipped, so an
        // empty list or one with no such entries gives an empty FrameList. The frame file comes
        // from getId, the tag from the classification, and the group is CALIB or RAW.
        FrameList inFrames = new FrameList();
        
        for (int i=0; i < obComponents.size(); i++) {
            OBComponent obc = (OBComponent)obComponents.get(i);
            if( obc instanceof org.renvivel.gasgano.datamodel.gui.KeywordContainerOBComponent) {
                org.renvivel.gasgano.datamodel.gui.KeywordContainerOBComponent ff = 
                    (org.renvivel.gasgano.datamodel.gui.KeywordContainerOBComponent)obc;
                Frame frm = new Frame(new File(ff.getId()));
                inFrames.add(frm);
                
                // set the different input frame parameters
                frm.setGroup( ff.isCalibFrame() ? FrameGroup.CALIB : FrameGroup.RAW);
                
                // input frames are always treated as intermediate
                frm.setLevel(FrameLevel.INTERMEDIATE);
                
                // Every input frame is typed as an image whatever the file holds.
                frm.setType(FrameType.IMAGE);
                frm.setTag(ff.getClassification());
            }
        }
        
        return inFrames;
    }
    
    /**
     * An unknown panel name does nothing. With queue set the frames are queued, otherwise they
     * join the request already shown.
     */
    public void addInputFramesToRecipePanel(String panelName, List obComponents,
            boolean queue) {
        CPLFrame panel = getRecipePanel(panelName);
        if(panel != null) {
            if(queue) {
                panel.addInputFramesToQueue(getRecipeInputFrames(obComponents));
            }
            else {
                panel.addInputFramesToShownRequest(getRecipeInputFrames(
                        obComponents));
            }
            panel.toFront();
        }    
    }
    
    // Support for listeners
    private void firePropertyChange(String property, Object oldVal, Object newVal) {
        PropertyChangeEvent e = new PropertyChangeEvent(this, property, oldVal, newVal);
        Iterator i = listeners.iterator();
        while(i.hasNext()) {
            ((PropertyChangeListener) i.next()).propertyChange(e);
        }
    }
    
    /** Adds a listener to this panel list. */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        // Removing first stops a repeated add from producing duplicate notifications.
        removePropertyChangeListener(l);
        listeners.add(l);
    }
    
    /** Removes a listener from this panel list. */
    public void removePropertyChangeListener(PropertyChangeListener l) {
        listeners.remove(l);
    }
    
    public CPLFrame getRecipePanel(String name) {
        return (CPLFrame)panels.get(name);
    }
    
    /**
     * Iterates the live key set. Opening or closing a panel during iteration makes the HashMap
     * iterator throw ConcurrentModificationException.
     */
    public Iterator getRecipePanelNames() {
        return panels.keySet().iterator();
    }
}
