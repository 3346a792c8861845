/*
 * Holds the coincidence settings (mode, time window, reference channel and reference board) as
 * four plain fields. JAXB reads and writes these fields directly under a timeCorrelations root
 * element, because field access is selected. Callers fill the memento through the setters and read
 * it back through the getters. No setter checks its argument, so nulls and any window value,
 * including negative or NaN, are stored as given. equals and hashCode cover the same four fields
 * with matching rules, so the memento can serve as a hash key.
 */
package it.caen.compass.model.mementos;

import it.caen.compass.model.filters.CoincidenceMode;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A JAX-B wrapper for TimeCorrelations objects.
 */
@XmlRootElement(name = "timeCorrelations")
@XmlAccessorType(XmlAccessType.FIELD)
public class TimeCorrelationsMemento
{
    // The properties exposed for XML output.
    private CoincidenceMode coincidenceMode;
    private double coincidenceWindow;
    private String referenceChannel, referenceBoard;

    /**
     * JAXB needs this public no-argument constructor to instantiate the class. Its defaults mean a
     * fresh memento starts in SINGLES mode with a 100.0 window, and with empty reference strings
     * instead of nulls.
     */
    public TimeCorrelationsMemento()
    {
        this.coincidenceMode = CoincidenceMode.SINGLES;
        this.coincidenceWindow = 100.0;
        this.referenceChannel = "";
        this.referenceBoard = "";
    }
    
    public CoincidenceMode getCoincidenceMode()
    {
        return coincidenceMode;
    }

    public void setCoincidenceMode(CoincidenceMode mode)
    {
        this.coincidenceMode = mode;
    }

    public double getCoincidenceWindow()
    {
        return coincidenceWindow;
    }

    public void setCoincidenceWindow(double window)
    {
        this.coincidenceWindow = window;
    }

    public String getReferenceChannel()
    {
        return referenceChannel;
    }

    public void setReferenceChannel(String channel)
    {
        this.referenceChannel = channel;
    }

    public String getReferenceBoard()
    {
        return referenceBoard;
    }

    public void setReferenceBoard(String board)
    {
        this.referenceBoard = board;
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        hash = 61 * hash + Objects.hashCode(this.coincidenceMode);
        // Folds the window's 64-bit pattern into an int by XORing the upper half onto the lower
        // half, as Double.hashCode does. Hashing the bit pattern rather than the numeric value
        // keeps this consistent with the bitwise comparison in equals.
        hash = 61 * hash + (int)(Double.doubleToLongBits(this.coincidenceWindow) ^ (Double.doubleToLongBits(this.coincidenceWindow) >>> 32));
        hash = 61 * hash + Objects.hashCode(this.referenceChannel);
        hash = 61 * hash + Objects.hashCode(this.referenceBoard);
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TimeCorrelationsMemento other = (TimeCorrelationsMemento) obj;
        // The bit patterns are compared instead of using ==, which matches hashCode. As a result
        // NaN equals NaN here, while 0.0 and -0.0 are treated as different windows.
        if (Double.doubleToLongBits(this.coincidenceWindow) != Double.doubleToLongBits(other.coincidenceWindow)) {
            return false;
        }
        if (!Objects.equals(this.referenceChannel, other.referenceChannel)) {
            return false;
        }
        if (!Objects.equals(this.referenceBoard, other.referenceBoard)) {
            return false;
        }
        // Enum constants are singletons, so a reference comparison is enough. Two null modes count
        // as equal.
        if (this.coincidenceMode != other.coincidenceMode) {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // String fields are printed without quotes, so an empty reference shows as nothing after
        // the equals sign and a null one shows as null.
        return "TimeCorrelationsMemento{"
                        + "coincidenceMode=" + coincidenceMode
                        + ", coincidenceWindow=" + coincidenceWindow
                        + ", referenceChannel=" + referenceChannel
                        + ", referenceBoard=" + referenceBoard + "}";
    }
}
