/*
 * Holds the rate and rejection counters for a single channel as doubles that start at 0.0. Inside
 * the class, only setters change them, and each setter fires a property change event named by one
 * of the PROP_ constants. Only the input rate, output rate and throughput setters reject negative
 * values. reset sends every counter back to zero through those setters, so listeners see each
 * change. The channel reference is left out of XML binding, equality and hashing.
 */
package it.caen.compass.model.statistics;

import it.caen.compass.model.AbstractModel;
import it.caen.compass.model.Channel;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Data bean that contains the general information dealing with spectrum counts.
 * 
 */
@XmlRootElement(name = "channelStatistics")
@XmlAccessorType(value = XmlAccessType.FIELD)
public class ChannelStatisticsModel extends AbstractModel {
    
    /**
     * Field access binds each counter to XML under its own field name, and the PROP_ names fired
     * to listeners do not always match those field names.
     */
    private double inputRate = 0.0;
    private double outputRate = 0.0;
    private double throughput = 0.0;
    private double pileUpRejections = 0.0;
    private double saturationRejections = 0.0;
    /**
     * eCut, psdCut and tCut are written by setECut, setPsdCut and setTCut, and read by
     * getEnergyCut, getPsdCut and getTimeDistributionCut.
     */
    private double eCut = 0.0;
    private double psdCut = 0.0;
    private double tCut = 0.0;
    private double coincidenceRejections = 0.0;

    // Properties
    public static final String PROP_INPUTRATE = "inputRate";
    public static final String PROP_OUTPUTRATE = "outputRate";
    public static final String PROP_THROUGHPUT = "throughput";
    public static final String PROP_PUR = "pileUpRejections";
    public static final String PROP_SATURATION = "saturationRejections";
    /**
     * Listeners must match on these strings, not on field names: eCut fires "energyCut" and tCut
     * fires "timeCut".
     */
    public static final String PROP_ECUT = "energyCut";
    public static final String PROP_PSDCUT = "psdCut";
    public static final String PROP_TCUT = "timeCut";
    public static final String PROP_SINGLES = "coincidenceRejections";

    /**
     * transient keeps the channel out of JAXB field binding; it is fixed at construction.
     */
    private final transient Channel channel;

    /**
     * No-arg constructor for JAXB unmarshalling; the channel is left null.
     */
    private ChannelStatisticsModel() {
        this(null);
    }

    public ChannelStatisticsModel(Channel channel) {
        this.channel = channel;
    }

    /**
     * Calling the setters instead of writing the fields lets listeners see each counter drop to
     * zero, and zero passes the non-negative checks.
     */
    public void reset() {
        // Statistics fields that must be set to 0
        setInputRate(0.0);
        setOutputRate(0.0);
        setThroughput(0.0);
        setPileUpRejections(0.0);
        setSaturationRejections(0.0);
        setECut(0.0);
        setPsdCut(0.0);
        setTCut(0.0);
        setCoincidenceRejections(0.0);
    }

    public Channel getChannel() {
        return channel;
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
        // A negative rate raises IllegalArgumentException before any state changes, so the old
        // value stays; NaN passes because NaN < 0 is false.
        if (inputRate < 0) {
            throw new IllegalArgumentException();
        }
        // The old value is read before the assignment so the fired event carries both values.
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

    /**
     * Get the value of throughput
     * 
     * @return the value of throughput
     */
    public double getThroughput() {
        return throughput;
    }

    /**
     * Set the value of throughput
     * 
     * @param throughput
     *            new value of throughput.
     */
    public void setThroughput(double throughput) {
        if (throughput < 0) {
            throw new IllegalArgumentException();
        }
        double oldThroughput = this.throughput;
        this.throughput = throughput;
        firePropertyChange(PROP_THROUGHPUT, oldThroughput, throughput);
    }

    /**
     * Get the value of pileUpRejections
     * 
     * @return the value of pileUpRejections
     */
    public double getPileUpRejections() {
        return pileUpRejections;
    }

    /**
     * Set the value of pileUpRejections
     * 
     * @param pileUpRejections
     *            new value of pileUpRejections.
     */
    public void setPileUpRejections(double pileUpRejections) {
        // There is no range check here: any value, negative included, is stored and fired.
        double old = getPileUpRejections();
        this.pileUpRejections = pileUpRejections;
        firePropertyChange(PROP_PUR, old, this.pileUpRejections);
    }

    /**
     * Get the value of saturationRejections
     * 
     * @return the value of saturationRejections
     */
    public double getSaturationRejections() {
        return saturationRejections;
    }

    /**
     * Set the value of saturationRejections
     * 
     * @param saturationRejections
     *            new value of saturationRejections.
     */
    public void setSaturationRejections(double saturationRejections) {
        double old = getSaturationRejections();
        this.saturationRejections = saturationRejections;
        firePropertyChange(PROP_SATURATION, old, this.saturationRejections);
    }

    /**
     * Get the value of eCut
     * 
     * @return the value of eCut
     */
    public double getEnergyCut() {
        // Reads eCut; this getter name differs from both the field and its setter setECut.
        return eCut;
    }

    public double getPsdCut() {
        return psdCut;
    }

    public double getTimeDistributionCut() {
        return tCut;
    }

    /**
     * Like the rejection setters, none of the three cut setters checks the range of its value.
     */
    public void setECut(double eCut) {
        double old = getEnergyCut();
        this.eCut = eCut;
        firePropertyChange(PROP_ECUT, old, this.eCut);
    }

    public void setPsdCut(double psdCut) {
        double old = getPsdCut();
        this.psdCut = psdCut;
        firePropertyChange(PROP_PSDCUT, old, this.psdCut);
    }

    public void setTCut(double tCut) {
        double old = getTimeDistributionCut();
        this.tCut = tCut;
        firePropertyChange(PROP_TCUT, old, this.tCut);
    }

    /**
     * Returns coincidenceRejections, the value written by setCoincidenceRejections and cleared by
     * reset.
     */
    public double getSingleRejections() {
        return coincidenceRejections;
    }

    /**
     * Fires under PROP_SINGLES, whose value is "coincidenceRejections", although the getter is
     * named getSingleRejections.
     */
    public void setCoincidenceRejections(double coincidenceRejections) {
        double old = getSingleRejections();
        this.coincidenceRejections = coincidenceRejections;
        firePropertyChange(PROP_SINGLES, old, this.coincidenceRejections);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Each double is folded into an int by XORing its high and low 32-bit words, then mixed
        // with multiplier 71 in field order; for an inputRate of 1.0 the bits are
        // 0x3FF0000000000000, so its term is 0x3FF00000 = 1072693248.
        hash = 71 * hash + (int) (Double.doubleToLongBits(this.inputRate) ^ (Double.doubleToLongBits(this.inputRate) >>> 32));
        hash = 71 * hash + (int) (Double.doubleToLongBits(this.outputRate) ^ (Double.doubleToLongBits(this.outputRate) >>> 32));
        hash = 71 * hash + (int) (Double.doubleToLongBits(this.throughput) ^ (Double.doubleToLongBits(this.throughput) >>> 32));
        hash = 71 * hash + (int) (Double.doubleToLongBits(this.pileUpRejections) ^ (Double.doubleToLongBits(this.pileUpRejections) >>> 32));
        hash = 71 * hash + (int) (Double.doubleToLongBits(this.saturationRejections) ^ (Double.doubleToLongBits(this.saturationRejections) >>> 32));
        hash = 71 * hash + (int) (Double.doubleToLongBits(this.eCut) ^ (Double.doubleToLongBits(this.eCut) >>> 32));
        hash = 71 * hash + (int) (Double.doubleToLongBits(this.psdCut) ^ (Double.doubleToLongBits(this.psdCut) >>> 32));
        hash = 71 * hash + (int) (Double.doubleToLongBits(this.tCut) ^ (Double.doubleToLongBits(this.tCut) >>> 32));
        hash = 71 * hash + (int) (Double.doubleToLongBits(this.coincidenceRejections) ^ (Double.doubleToLongBits(this.coincidenceRejections) >>> 32));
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
        // Comparing with getClass rather than instanceof means an instance of a subclass is never
        // equal to a plain ChannelStatisticsModel.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ChannelStatisticsModel other = (ChannelStatisticsModel) obj;
        // Comparing bit patterns makes NaN equal to NaN and 0.0 differ from -0.0, which matches
        // how hashCode folds the same bits.
        if (Double.doubleToLongBits(this.inputRate) != Double.doubleToLongBits(other.inputRate)) {
            return false;
        }
        if (Double.doubleToLongBits(this.outputRate) != Double.doubleToLongBits(other.outputRate)) {
            return false;
        }
        if (Double.doubleToLongBits(this.throughput) != Double.doubleToLongBits(other.throughput)) {
            return false;
        }
        if (Double.doubleToLongBits(this.pileUpRejections) != Double.doubleToLongBits(other.pileUpRejections)) {
            return false;
        }
        if (Double.doubleToLongBits(this.saturationRejections) != Double.doubleToLongBits(other.saturationRejections)) {
            return false;
        }
        if (Double.doubleToLongBits(this.eCut) != Double.doubleToLongBits(other.eCut)) {
            return false;
        }
        if (Double.doubleToLongBits(this.psdCut) != Double.doubleToLongBits(other.psdCut)) {
            return false;
        }
        if (Double.doubleToLongBits(this.tCut) != Double.doubleToLongBits(other.tCut)) {
            return false;
        }
        if (Double.doubleToLongBits(this.coincidenceRejections) != Double.doubleToLongBits(other.coincidenceRejections)) {
            return false;
        }
        // Listener arrays count toward equality but not toward hashCode; equal objects still hash
        // alike because every hashed field is also compared here.
        if (!Arrays.equals(getPropertyChangeListeners(), other.getPropertyChangeListeners())) {
            return false;
        }
        return true;
    }
}
