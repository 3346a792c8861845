/*
 * Carries the event-building settings and the histogram and energy-calibration settings of a
 * virtual channel as plain fields. JAXB marshals these fields directly under a virtualChannels
 * root element, because field access is selected. Defaults come from the field initializers,
 * several of them drawn from the VirtualChannelsModel value arrays, and then from the constructor
 * body, which runs after the initializers. No setter checks the value it stores, so out-of-range
 * values and nulls are kept unchanged. equals and hashCode cover the same twenty fields with
 * matching rules.
 */
package it.caen.compass.model.mementos;

import it.caen.compass.model.VirtualChannelsModel;
import it.caen.compass.model.filters.EvtBldMode;

import java.util.Arrays;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A JAX-B wrapper for event Virtual channels object.
 */
@XmlRootElement(name = "virtualChannels")
@XmlAccessorType(XmlAccessType.FIELD)
public class VirtualChannelsMemento
{
    // The properties exposed for XML output.
    private EvtBldMode evtBldMode = EvtBldMode.NONE;
    // The number of channels included in the event building.
    private int evtBldNCh;
    // Names of the channels to be included in each event. 
    private String[] evtBldChannels;
    // Majority.
    private int evtBldMajority;
    // Time window.
    private double evtBldTimeWindow;
    // Histogram settings of the virtual channel.
    private Integer virtualChannelEbin = VirtualChannelsModel.ENERGYBINVALUES[0];
    /**
     * Like the energy bin above, the default takes the first entry of the corresponding model
     * array, so changing the order of that array changes the default.
     */
    private Integer virtualChannelPSDbin = VirtualChannelsModel.PSDBINVALUES[0];
    private Integer virtualChannelTbin = VirtualChannelsModel.TIMEBINVALUES[0];
    private Integer virtualChannelTOFbin = VirtualChannelsModel.TIMEBINVALUES[0];
    /**
     * Both 2D bin defaults take index 1 of the scatter array rather than index 0, so that array
     * needs at least two entries or class initialization of this memento fails.
     */
    private Integer virtualChannelE2dbin = VirtualChannelsModel.SCATTERBINVALUES[1];
    private Integer virtualChannelPSD2dbin = VirtualChannelsModel.SCATTERBINVALUES[1];
    /**
     * The time histogram range defaults to 0.0 to 10000.0. Nothing enforces Tmin < Tmax.
     */
    private Double virtualChannelTmin = 0.0;
    private Double virtualChannelTmax = 10000.0;
    /**
     * The time-of-flight range defaults to a symmetric span, -1000.0 to 1000.0, so negative
     * differences are covered.
     */
    private Double virtualChannelTOFmin = -1000.0;
    private Double virtualChannelTOFmax = 1000.0;
    /**
     * These histogram and calibration settings are boxed types, unlike the primitive
     * event-building fields. They can therefore hold null, and a caller that unboxes a null one
     * gets a NullPointerException.
     */
    private Double virtualChannelCoarseGain = 1.0;
    // The coefficients of the n-th degree polynomial (n=0,1,2 only) for
    // the energy calibration function y=f(x), where y is in physical units and x is a raw energy value.
    private Double virtualChannelCalibrationC0 = 0.0;
    /**
     * With the defaults C0 = 0, C1 = 1 and C2 = 0, the calibration is the identity. For example, a
     * raw value of 500 gives 0 + 1·500 + 0·500² = 500.
     */
    private Double virtualChannelCalibrationC1 = 1.0;
    private Double virtualChannelCalibrationC2 = 0.0;
    // The unit of the calibrated energy.
    private String virtualChannelCalibrationUnit = VirtualChannelsModel.ENERGYUNITVALUES[0];

    /**
     * Field initializers have already run when this body executes, so only these four values are
     * set here. The channel array gets eight slots, all null, while the channel count defaults to
     * 4 and the majority to 3.
     */
    public VirtualChannelsMemento()
    {
        this.evtBldNCh = 4;
        this.evtBldChannels = new String[8];
        this.evtBldMajority = 3;
        this.evtBldTimeWindow = 100.0;
    }

    public EvtBldMode getEvtBldMode()
    {
        return evtBldMode;
    }

    public void setEvtBldMode(EvtBldMode mode)
    {
        this.evtBldMode = mode;
    }

    public int getEvtBldNCh()
    {
        return evtBldNCh;
    }

    /**
     * Stores any count. It is not checked against the eight-slot channel array or against the
     * majority.
     */
    public void setEvtBldNCh(int n)
    {
        this.evtBldNCh = n;
    }

    /**
     * Indexed access into the channel array. The index must be 0 to 7, or an
     * ArrayIndexOutOfBoundsException is thrown. Slots never set return null. Because JAXB binds
     * the field, the whole array is marshalled regardless of these accessors.
     */
    public String getEvtBldChannels(int i)
    {
        return evtBldChannels[i];
    }

    /**
     * Writes into the memento's own array in place. The same index range applies, and the length
     * of the array never changes.
     */
    public void setEvtBldChannels(int i, String str)
    {
        this.evtBldChannels[i] = str;
    }

    public int getEvtBldMajority()
    {
        return evtBldMajority;
    }

    /**
     * Stores any majority, even one larger than the channel count.
     */
    public void setEvtBldMajority(int m)
    {
        this.evtBldMajority = m;
    }

    public double getEvtBldTimeWindow()
    {
        return evtBldTimeWindow;
    }

    /**
     * The time window is a primitive double, so it cannot be null, unlike the boxed histogram
     * fields below.
     */
    public void setEvtBldTimeWindow(double t)
    {
        this.evtBldTimeWindow = t;
    }

    public Integer getVirtualChannelEbin()
    {
        return virtualChannelEbin;
    }

    /**
     * Accepts null. Nothing checks that the value is one of the model's allowed bin values.
     */
    public void setVirtualChannelEbin(Integer virtualChannelEbin)
    {
        this.virtualChannelEbin = virtualChannelEbin;
    }

    public Integer getVirtualChannelPSDbin()
    {
        return virtualChannelPSDbin;
    }

    public void setVirtualChannelPSDbin(Integer virtualChannelPSDbin)
    {
        this.virtualChannelPSDbin = virtualChannelPSDbin;
    }

    public Integer getVirtualChannelTbin()
    {
        return virtualChannelTbin;
    }

    public void setVirtualChannelTbin(Integer virtualChannelTbin)
    {
        this.virtualChannelTbin = virtualChannelTbin;
    }

    public Integer getVirtualChannelTOFbin()
    {
        return virtualChannelTOFbin;
    }

    public void setVirtualChannelTOFbin(Integer virtualChannelTOFbin)
    {
        this.virtualChannelTOFbin = virtualChannelTOFbin;
    }

    public Integer getVirtualChannelE2dbin()
    {
        return virtualChannelE2dbin;
    }

    public void setVirtualChannelE2dbin(Integer virtualChannelE2dbin)
    {
        this.virtualChannelE2dbin = virtualChannelE2dbin;
    }

    public Integer getVirtualChannelPSD2dbin()
    {
        return virtualChannelPSD2dbin;
    }

    public void setVirtualChannelPSD2dbin(Integer virtualChannelPSD2dbin)
    {
        this.virtualChannelPSD2dbin = virtualChannelPSD2dbin;
    }

    public Double getVirtualChannelTmin()
    {
        return virtualChannelTmin;
    }

    /**
     * The range setters are independent, so a caller that sets Tmin above Tmax gets that inverted
     * range stored as is.
     */
    public void setVirtualChannelTmin(Double virtualChannelTmin)
    {
        this.virtualChannelTmin = virtualChannelTmin;
    }

    public Double getVirtualChannelTmax()
    {
        return virtualChannelTmax;
    }

    public void setVirtualChannelTmax(Double virtualChannelTmax)
    {
        this.virtualChannelTmax = virtualChannelTmax;
    }

    public Double getVirtualChannelTOFmin()
    {
        return virtualChannelTOFmin;
    }

    public void setVirtualChannelTOFmin(Double virtualChannelTOFmin)
    {
        this.virtualChannelTOFmin = virtualChannelTOFmin;
    }

    public Double getVirtualChannelTOFmax()
    {
        return virtualChannelTOFmax;
    }

    public void setVirtualChannelTOFmax(Double virtualChannelTOFmax)
    {
        this.virtualChannelTOFmax = virtualChannelTOFmax;
    }

    public Double getVirtualChannelCoarseGain()
    {
        return virtualChannelCoarseGain;
    }

    public void setVirtualChannelCoarseGain(Double virtualChannelCoarseGain)
    {
        this.virtualChannelCoarseGain = virtualChannelCoarseGain;
    }

    public Double getVirtualChannelCalibrationC0()
    {
        return virtualChannelCalibrationC0;
    }

    /**
     * C0, C1 and C2 are the constant, linear and quadratic coefficients of the calibration, and
     * each can be replaced separately.
     */
    public void setVirtualChannelCalibrationC0(Double virtualChannelCalibrationC0)
    {
        this.virtualChannelCalibrationC0 = virtualChannelCalibrationC0;
    }

    public Double getVirtualChannelCalibrationC1()
    {
        return virtualChannelCalibrationC1;
    }

    public void setVirtualChannelCalibrationC1(Double virtualChannelCalibrationC1)
    {
        this.virtualChannelCalibrationC1 = virtualChannelCalibrationC1;
    }

    public Double getVirtualChannelCalibrationC2()
    {
        return virtualChannelCalibrationC2;
    }

    public void setVirtualChannelCalibrationC2(Double virtualChannelCalibrationC2)
    {
        this.virtualChannelCalibrationC2 = virtualChannelCalibrationC2;
    }

    public String getVirtualChannelCalibrationUnit()
    {
        return virtualChannelCalibrationUnit;
    }

    /**
     * Stores any unit text. It is not checked against the model's unit list.
     */
    public void setVirtualChannelCalibrationUnit(String virtualChannelCalibrationUnit)
    {
        this.virtualChannelCalibrationUnit = virtualChannelCalibrationUnit;
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        hash = 71 * hash + Objects.hashCode(this.evtBldMode);
        hash = 71 * hash + this.evtBldNCh;
        // Hashes the array by content, with null slots contributing 0, so two separately allocated
        // arrays holding the same names hash alike.
        hash = 71 * hash + Arrays.deepHashCode(this.evtBldChannels);
        hash = 71 * hash + this.evtBldMajority;
        // Folds the 64-bit pattern of the window into an int, matching the bitwise comparison used
        // in equals.
        hash = 71 * hash + (int)(Double.doubleToLongBits(this.evtBldTimeWindow) ^ (Double.doubleToLongBits(this.evtBldTimeWindow) >>> 32));
        hash = 71 * hash + Objects.hashCode(this.virtualChannelEbin);
        hash = 71 * hash + Objects.hashCode(this.virtualChannelPSDbin);
        hash = 71 * hash + Objects.hashCode(this.virtualChannelTbin);
        hash = 71 * hash + Objects.hashCode(this.virtualChannelTOFbin);
        hash = 71 * hash + Objects.hashCode(this.virtualChannelE2dbin);
        hash = 71 * hash + Objects.hashCode(this.virtualChannelPSD2dbin);
        hash = 71 * hash + Objects.hashCode(this.virtualChannelTmin);
        hash = 71 * hash + Objects.hashCode(this.virtualChannelTmax);
        hash = 71 * hash + Objects.hashCode(this.virtualChannelTOFmin);
        hash = 71 * hash + Objects.hashCode(this.virtualChannelTOFmax);
        hash = 71 * hash + Objects.hashCode(this.virtualChannelCoarseGain);
        hash = 71 * hash + Objects.hashCode(this.virtualChannelCalibrationC0);
        hash = 71 * hash + Objects.hashCode(this.virtualChannelCalibrationC1);
        hash = 71 * hash + Objects.hashCode(this.virtualChannelCalibrationC2);
        hash = 71 * hash + Objects.hashCode(this.virtualChannelCalibrationUnit);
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
        final VirtualChannelsMemento other = (VirtualChannelsMemento) obj;
        // The primitive checks come first. The order of the checks only decides how soon a
        // mismatch returns, not the result.
        if (this.evtBldNCh != other.evtBldNCh) {
            return false;
        }
        if (this.evtBldMajority != other.evtBldMajority) {
            return false;
        }
        // Comparing bit patterns treats NaN as equal to NaN and 0.0 as different from -0.0, which
        // keeps equals consistent with hashCode.
        if (Double.doubleToLongBits(this.evtBldTimeWindow) != Double.doubleToLongBits(other.evtBldTimeWindow)) {
            return false;
        }
        if (!Objects.equals(this.virtualChannelCalibrationUnit, other.virtualChannelCalibrationUnit)) {
            return false;
        }
        if (this.evtBldMode != other.evtBldMode) {
            return false;
        }
        // Compares element by element, so equal names in the same slots, including nulls in the
        // same positions, are equal. Arrays of different lengths are unequal.
        if (!Arrays.deepEquals(this.evtBldChannels, other.evtBldChannels)) {
            return false;
        }
        if (!Objects.equals(this.virtualChannelEbin, other.virtualChannelEbin)) {
            return false;
        }
        if (!Objects.equals(this.virtualChannelPSDbin, other.virtualChannelPSDbin)) {
            return false;
        }
        if (!Objects.equals(this.virtualChannelTbin, other.virtualChannelTbin)) {
            return false;
        }
        if (!Objects.equals(this.virtualChannelTOFbin, other.virtualChannelTOFbin)) {
            return false;
        }
        if (!Objects.equals(this.virtualChannelE2dbin, other.virtualChannelE2dbin)) {
            return false;
        }
        if (!Objects.equals(this.virtualChannelPSD2dbin, other.virtualChannelPSD2dbin)) {
            return false;
        }
        // Double.equals also compares bit patterns, so the boxed doubles follow the same NaN and
        // signed-zero rules as the time window. Two nulls are equal.
        if (!Objects.equals(this.virtualChannelTmin, other.virtualChannelTmin)) {
            return false;
        }
        if (!Objects.equals(this.virtualChannelTmax, other.virtualChannelTmax)) {
            return false;
        }
        if (!Objects.equals(this.virtualChannelTOFmin, other.virtualChannelTOFmin)) {
            return false;
        }
        if (!Objects.equals(this.virtualChannelTOFmax, other.virtualChannelTOFmax)) {
            return false;
        }
        if (!Objects.equals(this.virtualChannelCoarseGain, other.virtualChannelCoarseGain)) {
            return false;
        }
        if (!Objects.equals(this.virtualChannelCalibrationC0, other.virtualChannelCalibrationC0)) {
            return false;
        }
        if (!Objects.equals(this.virtualChannelCalibrationC1, other.virtualChannelCalibrationC1)) {
            return false;
        }
        if (!Objects.equals(this.virtualChannelCalibrationC2, other.virtualChannelCalibrationC2)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // Lists the fields in declaration order, and boxed fields that are null print as null.
        return "VirtualChannelsMemento{"
                + "evtBldMode=" + evtBldMode
                + ", evtBldNCh=" + evtBldNCh
                + ", evtBldChannels=" + evtBldChannels
                + ", evtBldMajority=" + evtBldMajority
                + ", evtBldTimeWindow=" + evtBldTimeWindow
                + ", virtualChannelEbin=" + virtualChannelEbin
                + ", virtualChannelPSDbin=" + virtualChannelPSDbin
                + ", virtualChannelTbin=" + virtualChannelTbin
                + ", virtualChannelTOFbin=" + virtualChannelTOFbin
                + ", virtualChannelE2dbin=" + virtualChannelE2dbin
                + ", virtualChannelPSD2dbin=" + virtualChannelPSD2dbin
                + ", virtualChannelTmin=" + virtualChannelTmin
                + ", virtualChannelTmax=" + virtualChannelTmax
                + ", virtualChannelTOFmin=" + virtualChannelTOFmin
                + ", virtualChannelTOFmax=" + virtualChannelTOFmax
                + ", virtualChannelCoarseGain=" + virtualChannelCoarseGain
                + ", virtualChannelCalibrationC0=" + virtualChannelCalibrationC0
                + ", virtualChannelCalibrationC1=" + virtualChannelCalibrationC1
                + ", virtualChannelCalibrationC2=" + virtualChannelCalibrationC2
                + ", virtualChannelCalibrationUnit=" + virtualChannelCalibrationUnit + '}';
    }
}
