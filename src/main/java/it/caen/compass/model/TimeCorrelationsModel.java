/*
 * Holds the settings for time-correlation filtering: a coincidence mode, a coincidence window, and
 * a reference board and channel. Each setter saves the old value, stores the new one, and passes
 * both to firePropertyChange under the matching PROP_ constant. saveToMemento copies the four
 * fields into a TimeCorrelationsMemento. restoreFromMemento pushes them back through the setters,
 * which raises one event per field. equals and hashCode use the same four fields, so they stay
 * consistent.
 */
package it.caen.compass.model;

import it.caen.compass.model.filters.CoincidenceMode;
import it.caen.compass.model.mementos.TimeCorrelationsMemento;

import java.util.Objects;

public class TimeCorrelationsModel extends AbstractModel {

    /**
     * These property names are what firePropertyChange passes to listeners, so renaming one
     * changes the name listeners receive.
     */
    public static final String PROP_COINCIDENCEMODE = "coincidenceMode";
    public static final String PROP_COINCIDENCEWINDOW = "coincidenceWindow";

    public static final String PROP_REFERENCECHANNEL = "referenceChannel";

    public static final String PROP_REFERENCEBOARD = "referenceBoard";
    // model data members

    private CoincidenceMode coincidenceMode = CoincidenceMode.SINGLES;
    private double coincidenceWindow = 1.0d;

    /**
     * Both reference fields start empty rather than null. The setters still accept null, and
     * equals and hashCode handle null through Objects.
     */
    private String referenceChannel = "";
    private String referenceBoard = "";

    public CoincidenceMode getCoincidenceMode() {
        return coincidenceMode;
    }

    public void setCoincidenceMode(CoincidenceMode mode) {
        // The old value must be read before the assignment so the event can carry both the old and
        // the new value.
        final CoincidenceMode oldCorrelationMode = this.coincidenceMode;
        this.coincidenceMode = mode;
        firePropertyChange(PROP_COINCIDENCEMODE, oldCorrelationMode, mode);
    }

    public double getCoincidenceWindow() {
        return coincidenceWindow;
    }

    public void setCoincidenceWindow(double window) {
        final double old = getCoincidenceWindow();
        coincidenceWindow = window;
        firePropertyChange(PROP_COINCIDENCEWINDOW, Double.valueOf(old), Double.valueOf(window));
    }

    public String getReferenceChannel() {
        return referenceChannel;
    }

    public String getReferenceBoard() {
        return referenceBoard;
    }

    public void setReferenceChannel(String channel) {
        final String old = getReferenceChannel();
        this.referenceChannel = channel;
        firePropertyChange(PROP_REFERENCECHANNEL, old, channel);
    }

    public void setReferenceBoard(String board) {
        final String old = getReferenceBoard();
        this.referenceBoard = board;
        firePropertyChange(PROP_REFERENCEBOARD, old, board);
    }

    public TimeCorrelationsMemento saveToMemento() {
        TimeCorrelationsMemento memento = new TimeCorrelationsMemento();
        memento.setCoincidenceMode(coincidenceMode);
        memento.setCoincidenceWindow(coincidenceWindow);
        memento.setReferenceChannel(referenceChannel);
        memento.setReferenceBoard(referenceBoard);
        return memento;
    }

    public void restoreFromMemento(TimeCorrelationsMemento memento) {
        // Restoring goes through the setters, so events fire in the order mode, window, channel,
        // board. A null memento throws NullPointerException before any field changes.
        setCoincidenceMode(memento.getCoincidenceMode());
        setCoincidenceWindow(memento.getCoincidenceWindow());
        setReferenceChannel(memento.getReferenceChannel());
        setReferenceBoard(memento.getReferenceBoard());
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 53 * hash + Objects.hashCode(this.coincidenceMode);
        // Folds the window's 64-bit pattern into an int by XOR-ing its high and low halves, the
        // same mix Double.hashCode uses.
        hash = 53 * hash + (int) (Double.doubleToLongBits(this.coincidenceWindow) ^ (Double.doubleToLongBits(this.coincidenceWindow) >>> 32));
        hash = 53 * hash + Objects.hashCode(this.referenceChannel);
        hash = 53 * hash + Objects.hashCode(this.referenceBoard);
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
        final TimeCorrelationsModel other = (TimeCorrelationsModel) obj;
        // Bit patterns are compared instead of using ==, so NaN equals NaN while 0.0 and -0.0
        // differ. This matches the bit-based hash above.
        if (Double.doubleToLongBits(this.coincidenceWindow) != Double.doubleToLongBits(other.coincidenceWindow)) {
            return false;
        }
        if (!Objects.equals(this.referenceChannel, other.referenceChannel)) {
            return false;
        }
        if (!Objects.equals(this.referenceBoard, other.referenceBoard)) {
            return false;
        }
        if (this.coincidenceMode != other.coincidenceMode) {
            return false;
        }
        return true;
    }
}
