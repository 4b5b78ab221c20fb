/*
 * Holds the observations of one program in a SortedHashtable keyed by observation id. It also
 * stores telescope and directory tables that are set from outside. One static
 * ObservationDescription is shared by every Program and describes each observation that
 * addObservation creates. toString shows the description if one is set, or else the id.
 */
package org.renvivel.gasgano.datamodel;

import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.SortedHashtable;

/**
    Class describing an outstanding Observation Program.
      
    @see org.renvivel.gasgano.DataModel
    @see org.renvivel.gasgano.Observation
    @see org.renvivel.gasgano.OBComponent
*/
public class Program {

    private String id;
    private String desc;
    /**
     * Static, so setting it affects later addObservation calls in every Program; null turns
     * description off.
     */
    private static ObservationDescription obsDescFactory = null;

    private SortedHashtable observations;
    private SortedHashtable directory;
    private SortedHashtable telescope;

    public Program(String id) {
        super();

        this.id = id;
        // directory and telescope stay null until their setters are called; the setters store the
        // reference they are given.
        observations = new SortedHashtable();
    }

    public static void setDefaultObservationDescription(ObservationDescription factory) {
        obsDescFactory = factory;
    }

    public static ObservationDescription getDefaultObservationDescription() {
        return obsDescFactory;
    }

    public String getId() {
        return id;
    }

    public String toString() {
        String str;
        if (desc == null) {
            str = getId();
        }
        else {
            str = desc;
        }
        return(str);
    }

    public void setDescription(String desc) {
        this.desc = desc;
    }

    /**
        Add an Observation with the given id, unless it is already present.
        A new Observation is described by the default ObservationDescription,
        if one is set.
        @return the (new or old) Observation
    */

    public Observation addObservation(String id, OBComponent comp) {
        // A duplicate id returns the existing observation; comp is ignored and the observation is
        // not described again.
        Observation obs = findObservation(id);

        if (obs == null) {
            obs = new Observation(id);
            if (PropertyDB.getInstance().isDebug(1)) {
                System.out.println("Observation "+id+" Added to Prog "+this.id);
            }

            // The observation is described before it is put in the table, so it never appears
            // there without its description.
            if (obsDescFactory != null) {
                obsDescFactory.setDescription(obs, comp);
            }
            observations.put(id, obs);
        }

        return obs;
    }

    public void removeObservation(String id) {
        observations.remove(id);
    }

        public Observation findObservation(String id) {
        return(Observation) observations.get(id);
    }

    public boolean isEmpty() {
        return observations.isEmpty();
    }

    public SortedHashtable getObservationSet() {
        return observations;
    }

    public Observation getObservationAt(int index) {
        return (Observation) observations.elementAt(index);
    }

    public int getIndexOfObservation(Observation obs) {
        return observations.indexOf(obs);
    }

    public int getObservationCount() {
        return observations.size();
    }

    /**
     * Only the observation table is emptied; telescope, directory and the description are kept.
     */
    public void cleanup() {
        observations.clear();
    }

    public void setTelescope(SortedHashtable telescope) {
        this.telescope = telescope;
    }

    public SortedHashtable getTelescope() {
        return telescope;
    }

    public void setDirectory(SortedHashtable directory) {
        this.directory = directory;
    }

    public SortedHashtable getDirectory() {
        return this.directory;
    }
}
