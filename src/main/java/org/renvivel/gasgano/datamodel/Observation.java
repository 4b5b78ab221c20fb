package org.renvivel.gasgano.datamodel;

import java.util.Enumeration;

import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.tools.SortedHashtable;

/**
    Class describing an Observation; Stores <CODE>InterContainer</CODE>s and
    <CODE>OBComponent</CODE>s which belong to the observation. 
*/

public class Observation {
    /**
     * Also the key of this observation in its program's table.
     */
    private String id;
    private String desc;
    private Program program;

    private SortedHashtable obComponents;
    private SortedHashtable intermediates;

    public Observation(String name) {
        super();

        id = name;
        obComponents = new SortedHashtable(true);
        intermediates = new SortedHashtable();
    }

    public String getId() {
        return id;
    }

    /**
     * Shows the description once one is set, otherwise the id.
     */
    public String toString() {
        String str;
        if (desc == null) {
            str = getId();
        } else {
            str = desc;
        }
        return(str);
    }

    public void setDescription(String desc) {
        this.desc = desc;
    }

    public void addObComponent(OBComponent cont) {
        String contId = cont.getId();

        // An id that is already present is ignored, so the first component added under it is kept.
        if (getComponent(contId) == null) {
            obComponents.put(cont.getId(), cont);
        }
    }

    public void removeObComponent(OBComponent cont) {
        obComponents.remove(cont.getId());
    }

    /**
        @param id ObComponent id
        @return <CODE>OBComponent</CODE> associated
                with this id within this observation, <CODE>null</CODE>
                if not found.
    */

    public OBComponent getComponent(String id) {
        return(OBComponent)obComponents.get(id);
    }

    /**
     * True only when there are neither components nor intermediates.
     */
    public boolean isEmpty() {
        if (obComponents.isEmpty() && intermediates.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the live table, so callers that change it change this observation.
     */
    public SortedHashtable getComponents() {
        return obComponents;
    }

    public OBComponent getComponentAt(int index) {
        return (OBComponent)obComponents.elementAt(index);
    }

    public int getIndexOfComponent(OBComponent comp) {
        return obComponents.indexOf(comp);
    }

    public int getComponentCount() {
        return obComponents.size();
    }

    /**
     * Clears only the components; intermediates and the program reference stay.
     */
    public void cleanup() {
        obComponents.clear();
    }

    /**
        Add a reference to the Program this Observation belongs to.
    */

    public void setProgram(Program prog) {
        program = prog;
    }

    public Program getProgram() {
        return program;
    }

    /*
        The following methods deal with the intermediate containers,
        and are almost identical to those dealing with OB components
    */


    /**
        Add Intermediate to this observation,
        unless it is already present.
        @return the (new or old) intermediate
    */
    public InterContainer addIntermediate(String id) {
        // Returns the existing container for a known id; no second one is ever created.
        InterContainer newInter = null;
        InterContainer inter = (InterContainer)intermediates.get(id);
        if (inter == null) {
            newInter = new InterContainer(id);
            newInter.setObservation(this);
            intermediates.put(id, newInter);
            return newInter;
        } else {
            return inter;
        }
    }

    /**
        @return the intermediate with this id, <CODE>null</CODE> if not found.
    */
    public InterContainer findIntermediate(String id) {
        return (InterContainer)intermediates.get(id);
    }

    public SortedHashtable getIntermediates() {
        return intermediates;
    }

    public InterContainer getIntermediateAt(int index) {
        return (InterContainer)intermediates.elementAt(index);
    }

    public int getIndexOfIntermediate(InterContainer inter) {
        return intermediates.indexOf(inter);
    }

    public int getIntermediateCount() {
        return intermediates.size();
    }

    public void removeIntermediate(InterContainer ic) {
        intermediates.remove(ic.getId());
    }

    /**
        @return either all the Intermediates or all the 
        OBComponents for this Observation, depending on 
        what they are present. If there are both Intermediates
        and OBComponents, a SortedHashtable containing all.
    */
            

    public SortedHashtable getDescendants() {
        // With only one kind present, the live table is returned, not a copy. If an intermediate
        // and a component share a key, the component wins because it is put second.
        SortedHashtable desc = null;

        // Case there are no Intermediate Containers.
        // Of course, it is also possible that there are 
        // no OBComponent and no Intermediate...

        if (getIntermediateCount() == 0) {
            // Also covers the case of no children at all, which returns the empty component table.
            return getComponents();
        } else if (getComponentCount() == 0){
            return getIntermediates();
        } else {

            // Here there are both Intermediates and OBComponents

            desc = new SortedHashtable();
            
            // Add all Intermediate Containers
            
            for( Enumeration conts = intermediates.keys(); 
                 conts.hasMoreElements(); ) {

                Object key = conts.nextElement();
                Object cont = intermediates.get(key);
                
                desc.put(key, cont);
            }
            
            // Add all OBComponents
            
            for( Enumeration conts = obComponents.keys(); 
                 conts.hasMoreElements(); ) {

                Object key = conts.nextElement();
                Object cont = obComponents.get(key);
                
                desc.put(key, cont);
            }
            
        }
        
        return desc;
    }
}
