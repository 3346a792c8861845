/*
 * Holds the acquisition start and stop instants and a scientific-notation flag as bean properties.
 * Each setter records the previous value, stores the new one, and then passes both values to
 * AbstractModel's firePropertyChange under the matching PROP_ name.
 */
package it.caen.compass.model.statistics;

import it.caen.compass.model.AbstractModel;

import java.time.Instant;

/**
 * Data model bean that contains the time stamp relative values
 * of acquisition start and stop.
 * 
 */
public class AcquisitionStatisticsModel extends AbstractModel {

    private Instant startTime;
    public static final String PROP_STARTTIME = "startTime";
     
    public Instant getStartTime() {
        return startTime;
    }
    public void setStartTime(Instant startTime) {
        // The old value is captured before assignment so the change notification can carry both
        // values; either instant may be null, since the fields start unset.
        Instant oldStartTime = this.startTime;
        this.startTime = startTime;
        firePropertyChange(PROP_STARTTIME, oldStartTime, startTime);
    }
    
    private Instant stopTime;
    public static final String PROP_STOPTIME = "stopTime";
     
    public Instant getStopTime() {
        return stopTime;
    }
    public void setStopTime(Instant stopTime) {
        Instant oldStopTime = this.stopTime;
        this.stopTime = stopTime;
        firePropertyChange(PROP_STOPTIME, oldStopTime, stopTime);
    }
    
    /**
     * Starts false and stays so until setScientificNotation is called.
     */
    private boolean scientificNotation = false;
    public static final String PROP_SCIENTIFICNOTATION = "scientificNotation";
    
    public boolean isScientificNotation() {
        return scientificNotation;
    }
    
    public void setScientificNotation(boolean scientificNotation) {
        boolean oldScientificNotation = this.scientificNotation;
        this.scientificNotation = scientificNotation;
        firePropertyChange(PROP_SCIENTIFICNOTATION, oldScientificNotation, scientificNotation);
    }
}
