/*
 * Keeps the input and output rates of one virtual channel as non-negative double bean properties.
 * Each setter checks the value, stores it and reports the old and new values through
 * AbstractModel's firePropertyChange. The owning VirtualChannelsModel is fixed at construction,
 * and reset zeroes both rates through the setters so listeners hear the change. JAXB field access
 * marshals the two rates under the virtualChannelStatistics element and leaves out the transient
 * channel reference.
 */
package it.caen.compass.model.statistics;

import it.caen.compass.model.AbstractModel;
import it.caen.compass.model.VirtualChannelsModel;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Data bean that contains the general information dealing with spectrum counts.
 * 
 */
@XmlRootElement(name = "virtualChannelStatistics")
@XmlAccessorType(value = XmlAccessType.FIELD)
public class VirtualChannelStatisticsModel extends AbstractModel {
    
    private double inputRate = 0.0;
    private double outputRate = 0.0;

    // Properties
    public static final String PROP_INPUTRATE = "virtualChannelInputRate";
    public static final String PROP_OUTPUTRATE = "virtualChannelOutputRate";

    /**
     * Marked transient so field-based XML binding skips it. It is still compared in equals and
     * hashCode, so two models with equal rates but different channels are not equal.
     */
    private final transient VirtualChannelsModel virtualChannel;

    public VirtualChannelStatisticsModel(VirtualChannelsModel virtualChannel) {
        this.virtualChannel = virtualChannel;
    }

    public void reset() {
        // Statistics fields that must be set to 0
        setInputRate(0.0);
        setOutputRate(0.0);
    }

    public VirtualChannelsModel getVirtualChannel() {
        return virtualChannel;
    }

    /**
     * Get the value of inputRate
     * 
     * @return the value of inputRate
     */
    public double getInputRate() {
        return inputRate;
    }

    /**
     * Set the value of inputRate
     * 
     * @param inputRate
     *            new value of inputRate.
     */
    public void setInputRate(double inputRate) {
        // Only negatives are refused; NaN and -0.0 pass, since neither compares below zero. On
        // rejection the old value stays and no event is fired.
        if (inputRate < 0) {
            throw new IllegalArgumentException();
        }
        double oldInputRate = this.inputRate;
        this.inputRate = inputRate;
        firePropertyChange(PROP_INPUTRATE, oldInputRate, inputRate);
    }

    /**
     * Get the value of outputRate
     * 
     * @return the value of outputRate
     */
    public double getOutputRate() {
        return outputRate;
    }

    /**
     * Set the value of outputRate
     * 
     * @param outputRate
     *            new value of outputRate.
     */
    public void setOutputRate(double outputRate) {
        if (outputRate < 0) {
            throw new IllegalArgumentException();
        }
        double oldOutputRate = this.outputRate;
        this.outputRate = outputRate;
        firePropertyChange(PROP_OUTPUTRATE, oldOutputRate, outputRate);
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Folds each 64-bit pattern into an int by XOR of its halves. With both rates 0.0 the bits
        // are all zero, so the hash goes 3, then 201, then 13467, and ends as 902289 plus the
        // channel's hash (0 when the channel is null).
        hash = 67 * hash + (int) (Double.doubleToLongBits(this.inputRate) ^ (Double.doubleToLongBits(this.inputRate) >>> 32));
        hash = 67 * hash + (int) (Double.doubleToLongBits(this.outputRate) ^ (Double.doubleToLongBits(this.outputRate) >>> 32));
        hash = 67 * hash + Objects.hashCode(this.virtualChannel);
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
        final VirtualChannelStatisticsModel other = (VirtualChannelStatisticsModel) obj;
        // Compares bit patterns rather than using ==, so NaN equals NaN while 0.0 and -0.0 differ,
        // consistent with hashCode.
        if (Double.doubleToLongBits(this.inputRate) != Double.doubleToLongBits(other.inputRate)) {
            return false;
        }
        if (Double.doubleToLongBits(this.outputRate) != Double.doubleToLongBits(other.outputRate)) {
            return false;
        }
        if (!Objects.equals(this.virtualChannel, other.virtualChannel)) {
            return false;
        }
        return true;
    }
}
