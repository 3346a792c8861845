/*
 * Bundles the whole saved setup into one JAXB-mapped configuration root element: a list of board
 * mementos, the parameter descriptors, and the acquisition, time-correlation and virtual-channel
 * sub-mementos. Field access means each field is bound directly, with boards and descriptors
 * written as repeated board and parameterDescriptor elements. Field initializers give a fresh
 * instance empty lists and new sub-mementos; only the system default map and the free-writes path
 * start null. hashCode and equals give value semantics over most of the content.
 */
package it.caen.compass.model.mementos;

import it.caen.compass.model.parameters.ParameterDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "configuration")
@XmlAccessorType(XmlAccessType.FIELD)
public class ConfigurationMemento {

    /**
     * Both lists start empty and keep their element order, which equality also depends on.
     */
    @XmlElement(name = "board")
    private List<BoardMemento> boards = new ArrayList<>();
    @XmlElement(name = "parameterDescriptor")
    private List<ParameterDescriptor> parameterDescriptors = new ArrayList<>();
    /**
     * Has no initializer, so it stays null until set, and callers must allow for that.
     */
    private Map<String, Object> systemDefaultValues;
    /**
     * The sub-mementos are created eagerly, so their getters return non-null objects unless a
     * setter is given null.
     */
    private AcquisitionMemento acquisitionMemento = new AcquisitionMemento();
    private boolean eventSavingEnabled = false;
    private TimeCorrelationsMemento timeCorrelationsMemento = new TimeCorrelationsMemento();
    private VirtualChannelsMemento virtualChannelsMemento = new VirtualChannelsMemento();
    /**
     * Takes no part in hashCode or equals, so two configurations that differ only in this path
     * compare equal.
     */
    private String freeWritesFilePath;

    public String getFreeWritesFilePath() {
        return freeWritesFilePath;
    }

    public void setFreeWritesFilePath(String freeWritesFilePath) {
        this.freeWritesFilePath = freeWritesFilePath;
    }

    public boolean isEventSavingEnabled() {
        return eventSavingEnabled;
    }

    public void setEventSavingEnabled(boolean eventSavingEnabled) {
        this.eventSavingEnabled = eventSavingEnabled;
    }

    public Map<String, Object> getSystemDefaultValues() {
        return systemDefaultValues;
    }

    public void setSystemDefaultValues(Map<String, Object> systemDefaultValues) {
        this.systemDefaultValues = systemDefaultValues;
    }

    public TimeCorrelationsMemento getTimeCorrelationsMemento() {
        return timeCorrelationsMemento;
    }

    public void setTimeCorrelationsMemento(TimeCorrelationsMemento timeCorrelationsMemento) {
        this.timeCorrelationsMemento = timeCorrelationsMemento;
    }

    public VirtualChannelsMemento getVirtualChannelsMemento() {
        return virtualChannelsMemento;
    }

    public void setVirtualChannelsMemento(VirtualChannelsMemento virtualChannelsMemento) {
        this.virtualChannelsMemento = virtualChannelsMemento;
    }

    public AcquisitionMemento getAcquisitionMemento() {
        return acquisitionMemento;
    }

    public void setAcquisitionMemento(AcquisitionMemento acquisitionMemento) {
        this.acquisitionMemento = acquisitionMemento;
    }

    public List<BoardMemento> getBoards() {
        return boards;
    }

    public void setBoards(List<BoardMemento> boards) {
        this.boards = boards;
    }

    public List<ParameterDescriptor> getParameterDescriptors() {
        return parameterDescriptors;
    }

    public void setParameterDescriptors(List<ParameterDescriptor> parameterDescriptors) {
        this.parameterDescriptors = parameterDescriptors;
    }

    /**
     * Uses seed 7 and multiplier 43, with a null field adding 0. It covers the same fields as
     * equals, so equal configurations hash alike, and each board's own hash feeds in through the
     * list hash.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 43 * hash + Objects.hashCode(this.boards);
        hash = 43 * hash + Objects.hashCode(this.parameterDescriptors);
        hash = 43 * hash + Objects.hashCode(this.systemDefaultValues);
        hash = 43 * hash + Objects.hashCode(this.acquisitionMemento);
        hash = 43 * hash + (this.eventSavingEnabled ? 1 : 0);
        hash = 43 * hash + Objects.hashCode(this.timeCorrelationsMemento);
        hash = 43 * hash + Objects.hashCode(this.virtualChannelsMemento);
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
        final ConfigurationMemento other = (ConfigurationMemento) obj;
        // The cheap boolean check runs before the list and map comparisons, which walk every board
        // and descriptor.
        if (this.eventSavingEnabled != other.eventSavingEnabled) {
            return false;
        }
        if (!Objects.equals(this.boards, other.boards)) {
            return false;
        }
        if (!Objects.equals(this.parameterDescriptors, other.parameterDescriptors)) {
            return false;
        }
        if (!Objects.equals(this.systemDefaultValues, other.systemDefaultValues)) {
            return false;
        }
        if (!Objects.equals(this.acquisitionMemento, other.acquisitionMemento)) {
            return false;
        }
        if (!Objects.equals(this.timeCorrelationsMemento, other.timeCorrelationsMemento)) {
            return false;
        }
        return Objects.equals(this.virtualChannelsMemento, other.virtualChannelsMemento);
    }

}
