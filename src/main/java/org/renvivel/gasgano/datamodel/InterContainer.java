package org.renvivel.gasgano.datamodel;

/**
 * An intermediate grouping node under an observation: its id is the
 * intermediate grouping value of the files it holds.
 */
public class InterContainer extends Observation {

    private Observation observation;

    public InterContainer(String id) {
        super(id);
    }

    public Observation getObservation() {
        return observation;
    }

    public void setObservation(Observation obs) {
        observation = obs;
    }

    /** The program of the observation this container belongs to. */
    public Program getProgram() {
        return (observation == null) ? null : observation.getProgram();
    }
}
