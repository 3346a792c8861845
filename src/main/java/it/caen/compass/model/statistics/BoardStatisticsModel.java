/*
 * Holds a readout rate bound to a fixed board and reports each rate change to listeners through
 * the firePropertyChange inherited from AbstractModel; equals and hashCode ignore the board.
 */
package it.caen.compass.model.statistics;

import it.caen.compass.model.AbstractModel;
import it.caen.compass.model.Board;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Data bean that holds the readout rate of a board.
 * 
 */
@XmlRootElement
@XmlAccessorType(value = XmlAccessType.FIELD)
public class BoardStatisticsModel extends AbstractModel {
    private final Board board;

    public BoardStatisticsModel(Board board) {
        this.board = board;
    }

    /**
     * JAXB builds instances through this no-arg constructor, which leaves the board null.
     */
    private BoardStatisticsModel() {
        this(null);
    }

    public Board getBoard() {
        return board;
    }
    
    private double readoutRate = 0.0;

    public static final String PROP_READOUTRATE = "readoutRate";

    public double getReadoutRate() {
        return readoutRate;
    }

    public void setReadoutRate(double readoutRate) {
        // The old value is read before the write so the event carries both the old and the new
        // rate.
        double oldReadoutRate = this.readoutRate;
        this.readoutRate = readoutRate;
        firePropertyChange(PROP_READOUTRATE, oldReadoutRate, readoutRate);
    }
    
    @Override
    public int hashCode() {
        int hash = 7;
        // Folds the rate's 64-bit pattern into an int by XORing its high and low words; a rate of
        // 0.0 gives 59 * 7 + 0 = 413.
        hash = 59 * hash + (int) (Double.doubleToLongBits(this.readoutRate) ^ (Double.doubleToLongBits(this.readoutRate) >>> 32));
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final BoardStatisticsModel other = (BoardStatisticsModel) obj;
        if (Double.doubleToLongBits(this.readoutRate) != Double.doubleToLongBits(other.readoutRate)) {
            return false;
        }
        // Equal rates are not enough: the listener arrays must also match element by element.
        if (!Arrays.equals(getPropertyChangeListeners(), other.getPropertyChangeListeners())) {
            return false;
        }
        return true;
    }
}
