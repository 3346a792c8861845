/*
 * Holds one channel's settings as a map of parameter ids to values, plus a channel index, a
 * maxEbin string and a statistics model bound to the channel. Callers read and write entries
 * through getValue and setValue, and setValue raises a property change event for each write. The
 * typed getters cast whatever is stored. saveToMemento copies the index and entries into a
 * ChannelMemento, and restoreFromMemento replaces the current entries with a memento's, firing one
 * change event per restored entry. Equality and hashing are based on the index and the stored
 * entries.
 */
package it.caen.compass.model;

import it.caen.compass.model.mementos.ChannelMemento;
import it.caen.compass.model.statistics.ChannelStatisticsModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * JAXB uses field access here, so the private fields are bound directly rather than through
 * getters; statistics is left out by its XmlTransient mark.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Channel extends AbstractModel implements ParameterValueModel {

    /**
     * String ids of the same type getValue, setValue, hasParameter and removeParameter take as
     * keys; the PARAMETER_ group and the SRV_PARAM_ group below are plain constants with no checks
     * tying them to the map.
     */
    public static final String PARAMETER_LABEL_ID = "SW_PARAMETER_CH_LABEL";
    public static final String PARAMETER_ENERGYLOWCUT_ID = "SW_PARAMETER_CH_ENERGYLOWCUT";
    public static final String PARAMETER_ENERGYHIGHCUT_ID = "SW_PARAMETER_CH_ENERGYHIGHCUT";
    public static final String PARAMETER_ENERGYCUTENABLE_ID = "SW_PARAMETER_CH_ENERGYCUTENABLE";
    public static final String PARAMETER_ENERGY_CALIBRATION_P0_ID = "SW_PARAMETER_CH_ENERGY_CALIBRATION_P0";
    public static final String PARAMETER_ENERGY_CALIBRATION_P1_ID = "SW_PARAMETER_CH_ENERGY_CALIBRATION_P1";
    public static final String PARAMETER_ENERGY_CALIBRATION_P2_ID = "SW_PARAMETER_CH_ENERGY_CALIBRATION_P2";
    public static final String PARAMETER_ENERGY_CALIBRATION_UDM_ID = "SW_PARAMETER_CH_ENERGY_CALIBRATION_UDM";
    public static final String PARAMETER_PSDLOWCUT_ID = "SW_PARAMETER_CH_PSDLOWCUT";
    public static final String PARAMETER_PSDHIGHCUT_ID = "SW_PARAMETER_CH_PSDHIGHCUT";
    public static final String PARAMETER_PSDCUTENABLE_ID = "SW_PARAMETER_CH_PSDCUTENABLE";
    public static final String PARAMETER_TIMELOWCUT_ID = "SW_PARAMETER_CH_TIMELOWCUT";
    public static final String PARAMETER_TIMEHIGHCUT_ID = "SW_PARAMETER_CH_TIMEHIGHCUT";
    public static final String PARAMETER_TIMECUTENABLE_ID = "SW_PARAMETER_CH_TIMECUTENABLE";
    public static final String PARAMETER_SATURATION_REJECTION_ENABLE = "SW_PARAM_CH_SATURATION_REJECTION_ENABLE";
    public static final String PARAMETER_PUR_ENABLE = "SW_PARAM_CH_PUR_ENABLE";
    public static final String PARAMETER_PARTICLE_BELOW_DISC_LABEL_ID = "SW_PARAMETER_PARTICLE_BELOW_DISC_LABEL";
    public static final String PARAMETER_PARTICLE_ABOVE_DISC_LABEL_ID = "SW_PARAMETER_PARTICLE_ABOVE_DISC_LABEL";
    public static final String PARAMETER_PARTICLE_DISC_ID = "SW_PARAMETER_PARTICLE_DISC";
    
    public static final String PARAMETER_DC_OFFSET_CALIBRATION_P0 = "SRV_PARAM_CH_DC_OFFSET_CALIBRATION_P0";
    public static final String PARAMETER_DC_OFFSET_CALIBRATION_P1 = "SRV_PARAM_CH_DC_OFFSET_CALIBRATION_P1";

    // GAIN
    public static final String SRV_PARAM_CH_SPECTRUM_NBINS = "SRV_PARAM_CH_SPECTRUM_NBINS";
    public static final String SRV_PARAM_CH_ENERGY_COARSE_GAIN = "SRV_PARAM_CH_ENERGY_COARSE_GAIN";
    public static final String SRV_PARAM_CH_COARSE_GAIN = "SRV_PARAM_CH_COARSE_GAIN";
    public static final String SRV_PARAM_CH_ENERGY_FINE_GAIN = "SRV_PARAM_CH_ENERGY_FINE_GAIN";
    public static final String SRV_PARAM_CH_BLINE_FIXED = "SRV_PARAM_CH_BLINE_FIXED";

    // INPUT SIGNAL   
    public static final String SRV_PARAM_CH_TRGOUT = "SRV_PARAM_CH_TRGOUT";
    public static final String SRV_PARAM_CH_PURGAP = "SRV_PARAM_CH_PURGAP";
    public static final String SRV_PARAM_CH_ENABLED = "SRV_PARAM_CH_ENABLED";
    public static final String SRV_PARAM_CH_PRETRG = "SRV_PARAM_CH_PRETRG";
    public static final String SRV_PARAM_CH_GATE = "SRV_PARAM_CH_GATE";
    public static final String SRV_PARAM_CH_GATEPRE = "SRV_PARAM_CH_GATEPRE";

    // HARDWARE CORRECTIONS
    public static final String SRV_PARAM_CH_PEDESTAL_EN = "SRV_PARAM_CH_PEDESTAL_EN";
    public static final String SRV_PARAM_CH_POLARITY = "SRV_PARAM_CH_POLARITY";
    public static final String SRV_PARAM_CH_BLINE_NSMEAN = "SRV_PARAM_CH_BLINE_NSMEAN";
    public static final String SRV_PARAM_CH_TRG_HOLDOFF = "SRV_PARAM_CH_TRG_HOLDOFF";
    public static final String SRV_PARAM_CH_BLINE_DCOFFSET = "SRV_PARAM_CH_BLINE_DCOFFSET";
    public static final String SRV_PARAM_CH_DCOFFSET_CORR = "SRV_PARAM_CH_DCOFFSET_CORR";
    public static final String SRV_PARAM_CH_TIME_OFFSET = "SRV_PARAM_CH_TIME_OFFSET";

    // SELF TRIGGER
    public static final String SRV_PARAM_CH_SELF_TRG_ENABLE = "SRV_PARAM_CH_SELF_TRG_ENABLE";
    public static final String SRV_PARAM_CH_CH64_TRG_ENABLE = "SRV_PARAM_CH_CH64_TRG_ENABLE";

    public static final String SRV_PARAM_CH_CH64_TRG_MASK_LOW = "SRV_PARAM_CH_CH64_TRG_MASK_LOW";
    public static final String SRV_PARAM_CH_CH64_TRG_MASK_HIGH = "SRV_PARAM_CH_CH64_TRG_MASK_HIGH";

    public static final String SRV_PARAM_CH_TTF_DELAY = "SRV_PARAM_CH_TTF_DELAY";
    public static final String SRV_PARAM_CH_FAST_TRIANG_RISE = "SRV_PARAM_CH_FAST_TRIANG_RISE";

    public static final String SRV_PARAM_CH_VETO_SRC = "SRV_PARAM_CH_VETO_SRC";

    public static final String SRV_PARAM_CH_CFD_FRACTION = "SRV_PARAM_CH_CFD_FRACTION";

    // CHARGE
    public static final String SRV_PARAM_CH_CHARGE_PEDESTAL = "SRV_PARAM_CH_CHARGE_PEDESTAL";
    public static final String SRV_PARAM_CH_CHARGESHORT_PEDESTAL = "SRV_PARAM_CH_CHARGESHORT_PEDESTAL";

    // TIMING
    public static final String SRV_PARAM_CH_TTF_SMOOTHING = "SRV_PARAM_CH_TTF_SMOOTHING";
    public static final String SRV_PARAM_CH_CFD_DELAY = "SRV_PARAM_CH_CFD_DELAY";
    public static final String SRV_PARAM_CH_CFD_SMOOTHEXP = "SRV_PARAM_CH_CFD_SMOOTHEXP";

    // SMOOTHING
    public static final String SRV_PARAM_CH_SMOOTH_FACTOR = "SRV_PARAM_CH_SMOOTH_FACTOR";
    public static final String SRV_PARAM_CH_CHARGESMOOTH_ENABLE = "SRV_PARAM_CH_CHARGESMOOTH_ENABLE";
    public static final String SRV_PARAM_CH_TIMEFILTSMOOTH_ENABLE = "SRV_PARAM_CH_TIMEFILTSMOOTH_ENABLE";

    public static final String SRV_PARAM_CH_VGA_GAIN = "SRV_PARAM_CH_VGA_GAIN";
    public static final String SRV_PARAM_CH_CH32_TRG_MASK = "SRV_PARAM_CH_CH32_TRG_MASK";
    public static final String SRV_PARAM_CH_COINC_TRGOUT = "SRV_PARAM_CH_COINC_TRGOUT";

    public static final String SRV_PARAM_CH_ADC_TEMPERATURE = "SRV_PARAM_CH_ADC_TEMPERATURE";
    // HV PARAMETERS
    public static final String SRV_PARAM_HVCH_ON = "SRV_PARAM_HVCH_ON";
    public static final String SRV_PARAM_HVCH_POLARITY = "SRV_PARAM_HVCH_POLARITY";
    public static final String SRV_PARAM_HVCH_STATUS = "SRV_PARAM_HVCH_STATUS";
    public static final String SRV_PARAM_HVCH_VSET = "SRV_PARAM_HVCH_VSET";
    public static final String SRV_PARAM_HVCH_ISET = "SRV_PARAM_HVCH_ISET";
    public static final String SRV_PARAM_HVCH_RAMPUP = "SRV_PARAM_HVCH_RAMPUP";
    public static final String SRV_PARAM_HVCH_RAMPDOWN = "SRV_PARAM_HVCH_RAMPDOWN";
    public static final String SRV_PARAM_HVCH_VMAX = "SRV_PARAM_HVCH_VMAX";
    public static final String SRV_PARAM_HVCH_VMON = "SRV_PARAM_HVCH_VMON";
    public static final String SRV_PARAM_HVCH_IMON = "SRV_PARAM_HVCH_IMON";

    /**
     * Built in both constructors with a reference back to this channel, and final, so it cannot be
     * swapped after construction.
     */
    @XmlTransient
    private final ChannelStatisticsModel statistics;

    private int index;
    private String maxEbin;

    /**
     * Each get, put, remove or containsKey call is synchronized on the wrapper; compound steps
     * such as setValue's two puts are not atomic as a whole.
     */
    private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<>());

    /**
     * No-argument constructor leaves index at 0 until setIndex or restoreFromMemento sets it.
     */
    public Channel() {
        this.statistics = new ChannelStatisticsModel(this);
    }

    public Channel(int index) {
        this.statistics = new ChannelStatisticsModel(this);
        this.index = index;
    }

    public ChannelStatisticsModel getStatistics() {
        return statistics;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getMaxEbin() {
        return maxEbin;
    }

    public void setMaxEbin(String maxEbin) {
        this.maxEbin = maxEbin;
    }

    /**
     * Returns null both for an id never added and for one added with addParameter and not yet set;
     * hasParameter tells the two apart.
     */
    @Override
    public Object getValue(String id) {
        return values.get(id);
    }

    @Override
    public void setValue(String id, Object value) {
        // The value returned by the first put is the previous entry, or null if none, and is
        // passed to the change event as the old value.
        Object old = values.put(id, value);
        values.put(id, value);
        firePropertyChange(id, old, value);
    }

    /**
     * The typed getters cast the raw entry, so a value stored as another type throws
     * ClassCastException; a null entry returns null without error.
     */
    public String getStringValue(String id) {
        return (String) getValue(id);
    }

    public Integer getIntegerValue(String id) {
        return (Integer) getValue(id);
    }

    public Double getDoubleValue(String id) {
        return (Double) getValue(id);
    }

    public Boolean getBooleanValue(String id) {
        return (Boolean) getValue(id);
    }

    public boolean hasParameter(String id) {
        return values.containsKey(id);
    }

    /**
     * Stores the id with a null value, so hasParameter becomes true while getValue still gives
     * null.
     */
    public void addParameter(String id) {
        setValue(id, null);
    }

    /**
     * Setting null first makes the change event report the old value going to null before the key
     * itself is removed.
     */
    public void removeParameter(String id) {
        setValue(id, null);
        values.remove(id);
    }

    /**
     * The entries are copied into new HashMaps, so later puts on this channel do not change the
     * memento's map; the value objects themselves are shared, not copied.
     */
    public ChannelMemento saveToMemento() {
        ChannelMemento memento = new ChannelMemento();
        memento.setIndex(getIndex());
        Map<String, Object> map = new HashMap<>(values);
        memento.setValues(new HashMap<>(map));
        return memento;
    }

    /**
     * Index is assigned directly and fires no event, while the entries go through setValue.
     */
    public void restoreFromMemento(ChannelMemento memento) {
        this.index = memento.getIndex();
        // Clearing first means every setValue below reports null as the old value, and any ids
        // absent from the memento are dropped without events.
        values.clear();
        for (String p : memento.getValues().keySet()) {
            setValue(p, memento.getValues().get(p));
        }
    }

    /**
     * Uses index and values only; equals also compares statistics, which still keeps the contract
     * since equal channels have equal index and values. Example: index 2 with an empty map gives
     * 43*5+2 = 217, then 43*217+0 = 9331.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 43 * hash + this.index;
        hash = 43 * hash + Objects.hashCode(this.values);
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
        // Comparing getClass rather than instanceof makes an instance of a subclass never equal to
        // a plain Channel.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Channel other = (Channel) obj;
        if (this.index != other.index) {
            return false;
        }
        if (!Objects.equals(this.values, other.values)) {
            return false;
        }
        // Statistics are compared with their own equals, so two channels with the same index and
        // entries can still differ here.
        if (!Objects.equals(this.statistics, other.statistics)) {
            return false;
        }
        return true;
    }
}
