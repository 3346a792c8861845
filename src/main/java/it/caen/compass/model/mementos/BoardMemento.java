/*
 * Holds one board's saved settings as a bean that JAXB reads from and writes to a board root
 * element. Because access is by field, each field below is bound directly, and the group, channel,
 * vga, trace and lvdsGroup collections appear as repeated elements of those names. Two computed
 * getters, the channel count and the DPP type string, are also written out; they are derived from
 * the channel list and the AMC firmware at call time. Setters store whatever they are given, and
 * hashCode and equals both cover every field, so the object behaves as a value.
 */
package it.caen.compass.model.mementos;

import it.caen.compass.model.ConnectionType;
import it.caen.compass.model.DppType;
import it.caen.spectroscopy.SoftwareVersion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * FIELD access makes JAXB use the private fields directly, so the plain getters and setters play
 * no part in XML. Only the two getters annotated with XmlElement add properties of their own.
 */
@XmlRootElement(name = "board")
@XmlAccessorType(XmlAccessType.FIELD)
public class BoardMemento {

    private String id;
    /**
     * Initializers run whenever an instance is created, including during unmarshalling. An XML
     * document that omits these elements therefore leaves priority 0, active true, sample time 2,
     * energy max bits 16 and zero bit counts.
     */
    private int priority = 0;
    private String modelName;
    private String serialNumber;
    private ConnectionType connectionType;
    private int linkNum;
    private int pid;
    private int conetNode;
    private int vmeaddress;
    private String ipaddress;
    private SoftwareVersion rocFirmware;
    private SoftwareVersion amcFirmware;
    private String cupVer;
    private String fwVer;
    private String license;
    private int family;
    private int formFactor;
    private boolean connected;
    private boolean active = true;
    private int adcBitCount = 0;
    private int tracesBitCount = 0;
    private int sampleTime = 2;
    private int energyMaxBits = 16;

    private String label;

    /**
     * Starts as an empty HashMap, unlike the lists and sets below, which stay null until set or
     * unmarshalled. Code reading those must allow for null, as the count methods do.
     */
    private Map<String, ParameterMemento> parameters = new HashMap<>();

    @XmlElement(name = "group")
    private List<GroupMemento> groupList;
    @XmlElement(name = "channel")
    private List<ChannelMemento> channelList;
    @XmlElement(name = "vga")
    private List<VgaMemento> vgaList;
    /**
     * Kept as Sets, so equality of traces and LVDS groups ignores order and relies on the element
     * classes' own hashCode and equals.
     */
    @XmlElement(name = "trace")
    private Set<TraceMemento> traces;
    @XmlElement(name = "lvdsGroup")
    private Set<LvdsGroupMemento> lvdsGroups;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getSampleTime() {
        return sampleTime;
    }

    public void setSampleTime(int sampleTime) {
        this.sampleTime = sampleTime;
    }

    public Set<TraceMemento> getTraces() {
        return traces;
    }

    public void setTraces(Set<TraceMemento> traces) {
        this.traces = traces;
    }

    public Set<LvdsGroupMemento> getLvdsGroups() {
        return lvdsGroups;
    }

    public void setLvdsGroups(Set<LvdsGroupMemento> lvdsGroups) {
        this.lvdsGroups = lvdsGroups;
    }

    public int getEnergyMaxBits() {
        return energyMaxBits;
    }

    public void setEnergyMaxBits(int energyMaxBits) {
        this.energyMaxBits = energyMaxBits;
    }

    /**
     * Returns the live map, not a copy, so edits made through it change this memento and its hash
     * code.
     */
    public Map<String, ParameterMemento> getParameters() {
        return parameters;
    }

    /**
     * Keeps the caller's map itself. Passing null replaces the empty default with null.
     */
    public void setParameters(Map<String, ParameterMemento> supportedParameters) {
        this.parameters = supportedParameters;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public int getLinkNum() {
        return linkNum;
    }

    public void setLinkNum(int linkNum) {
        this.linkNum = linkNum;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getConetNode() {
        return conetNode;
    }

    public void setConetNode(int conetNode) {
        this.conetNode = conetNode;
    }

    public int getVmeAddress() {
        return vmeaddress;
    }

    public void setVmeAddress(int vmeaddress) {
        this.vmeaddress = vmeaddress;
    }

    public String getIpAddress() {
        return ipaddress;
    }

    public void setIpAddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public SoftwareVersion getRocFirmware() {
        return rocFirmware;
    }

    public void setRocFirmware(SoftwareVersion rocFirmware) {
        this.rocFirmware = rocFirmware;
    }

    public SoftwareVersion getAmcFirmware() {
        return amcFirmware;
    }

    public void setAmcFirmware(SoftwareVersion amcFirmware) {
        this.amcFirmware = amcFirmware;
    }

    public String getCupVer() {
        return cupVer;
    }

    public void setCupVer(String cv) {
        this.cupVer = cv;
    }

    public String getFwVer() {
        return fwVer;
    }

    public void setFwVer(String fv) {
        this.fwVer = fv;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public int getFamily() {
        return family;
    }

    public void setFamily(int family) {
        this.family = family;
    }

    public int getFormFactor() {
        return formFactor;
    }

    public void setFormFactor(int formFactor) {
        this.formFactor = formFactor;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public List<ChannelMemento> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<ChannelMemento> channelList) {
        this.channelList = channelList;
    }

    public List<GroupMemento> getGroupList() {
        return groupList;
    }

    /**
     * Bounds-checks only against the current group count, so an index at or past the end yields
     * null instead of an exception. With a null group list the count is 0, so index 0 also returns
     * null. Example: with three groups, getGroup(2) returns the third and getGroup(3) returns
     * null.
     */
    public GroupMemento getGroup(int index) {
        if (index < getGroupCount()) {
            return groupList.get(index);
        }
        return null;
    }

    public void setGroupList(List<GroupMemento> groupList) {
        this.groupList = groupList;
    }

    public List<VgaMemento> getVgaList() {
        return vgaList;
    }

    public void setVgaList(List<VgaMemento> vgaList) {
        this.vgaList = vgaList;
    }

    public int getAdcBitCount() {
        return adcBitCount;
    }

    public void setAdcBitCount(int adcBitCount) {
        this.adcBitCount = adcBitCount;
    }

    public int getTracesBitCount() {
        return tracesBitCount;
    }

    public void setTracesBitCount(int tracesBitCount) {
        this.tracesBitCount = tracesBitCount;
    }

    /**
     * Annotated so the count is written beside the channel elements. It reads the list at call
     * time and reports 0 when the list is null, even though equals treats a null list and an empty
     * one as different.
     */
    @XmlElement
    public int getChannelCount() {
        if (channelList == null) {
            return 0;
        }
        return channelList.size();
    }

    /**
     * Uses the same null-to-zero rule as the channel count but is not annotated, so it is not
     * written to XML. getGroup uses it as its upper bound.
     */
    public int getGroupCount() {
        if (groupList == null) {
            return 0;
        }
        return groupList.size();
    }

    public int getVgaCount() {
        if (vgaList == null) {
            return 0;
        }
        return vgaList.size();
    }

    /**
     * Derives the DPP type from the AMC firmware on every call rather than storing it, so changing
     * the firmware changes what is written. When DppType.byAmcFirmware returns null, the empty
     * string is returned, so the XML gets an empty element instead of omitting it.
     */
    @XmlElement
    public String getDppType() {
        DppType dppType = DppType.byAmcFirmware(amcFirmware);
        return dppType == null ? "" : dppType.name();
    }

    /**
     * Folds every field into the hash with seed 5 and multiplier 29, letting int overflow wrap;
     * Objects.hashCode makes a null field add 0. Example: a null id turns the seed into 29*5 = 145
     * after the first step. Because the mutable collections take part, a memento must not be
     * changed while it is held in a hash-based set or used as a map key.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 29 * hash + Objects.hashCode(this.id);
        hash = 29 * hash + this.priority;
        hash = 29 * hash + Objects.hashCode(this.modelName);
        hash = 29 * hash + Objects.hashCode(this.serialNumber);
        hash = 29 * hash + Objects.hashCode(this.connectionType);
        hash = 29 * hash + this.linkNum;
        hash = 29 * hash + this.pid;
        hash = 29 * hash + this.conetNode;
        hash = 29 * hash + this.vmeaddress;
        hash = 29 * hash + Objects.hashCode(this.ipaddress);
        hash = 29 * hash + Objects.hashCode(this.rocFirmware);
        hash = 29 * hash + Objects.hashCode(this.amcFirmware);
        hash = 29 * hash + Objects.hashCode(this.cupVer);
        hash = 29 * hash + Objects.hashCode(this.fwVer);
        hash = 29 * hash + Objects.hashCode(this.license);
        hash = 29 * hash + this.family;
        hash = 29 * hash + this.formFactor;
        hash = 29 * hash + (this.connected ? 1 : 0);
        hash = 29 * hash + (this.active ? 1 : 0);
        hash = 29 * hash + this.adcBitCount;
        hash = 29 * hash + this.tracesBitCount;
        hash = 29 * hash + this.sampleTime;
        hash = 29 * hash + Objects.hashCode(this.channelList);
        hash = 29 * hash + Objects.hashCode(this.groupList);
        hash = 29 * hash + Objects.hashCode(this.vgaList);
        hash = 29 * hash + Objects.hashCode(this.parameters);
        hash = 29 * hash + this.energyMaxBits;
        hash = 29 * hash + Objects.hashCode(this.traces);
        hash = 29 * hash + Objects.hashCode(this.lvdsGroups);
        hash = 29 * hash + Objects.hashCode(this.label);
        return hash;
    }

    /**
     * Checks the same fields hashCode uses, so equal mementos hash alike. The exact class must
     * match, so a subclass instance never equals a BoardMemento. Primitive fields are compared
     * first, then strings and firmware versions, and last the collections, which cost the most.
     */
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
        final BoardMemento other = (BoardMemento) obj;
        if (!Objects.equals(this.id, other.id)) {
            return false;
        }
        if (this.priority != other.priority) {
            return false;
        }
        if (this.connectionType != other.connectionType) {
            return false;
        }
        if (this.linkNum != other.linkNum) {
            return false;
        }
        if (this.pid != other.pid) {
            return false;
        }
        if (this.conetNode != other.conetNode) {
            return false;
        }
        if (this.vmeaddress != other.vmeaddress) {
            return false;
        }
        if (!Objects.equals(this.ipaddress, other.ipaddress)) {
            return false;
        }
        if (this.family != other.family) {
            return false;
        }
        if (this.formFactor != other.formFactor) {
            return false;
        }
        if (this.connected != other.connected) {
            return false;
        }
        if (this.active != other.active) {
            return false;
        }
        if (this.adcBitCount != other.adcBitCount) {
            return false;
        }
        if (this.tracesBitCount != other.tracesBitCount) {
            return false;
        }
        if (this.sampleTime != other.sampleTime) {
            return false;
        }
        if (this.energyMaxBits != other.energyMaxBits) {
            return false;
        }
        if (!Objects.equals(this.modelName, other.modelName)) {
            return false;
        }
        if (!Objects.equals(this.serialNumber, other.serialNumber)) {
            return false;
        }
        if (!Objects.equals(this.license, other.license)) {
            return false;
        }
        if (!Objects.equals(this.label, other.label)) {
            return false;
        }
        if (!Objects.equals(this.rocFirmware, other.rocFirmware)) {
            return false;
        }
        if (!Objects.equals(this.amcFirmware, other.amcFirmware)) {
            return false;
        }
        if (!Objects.equals(this.cupVer, other.cupVer)) {
            return false;
        }
        if (!Objects.equals(this.fwVer, other.fwVer)) {
            return false;
        }
        // Lists compare element by element in order, so the same channels stored in a different
        // order make two boards unequal.
        if (!Objects.equals(this.channelList, other.channelList)) {
            return false;
        }
        if (!Objects.equals(this.groupList, other.groupList)) {
            return false;
        }
        if (!Objects.equals(this.vgaList, other.vgaList)) {
            return false;
        }
        if (!Objects.equals(this.parameters, other.parameters)) {
            return false;
        }
        if (!Objects.equals(this.traces, other.traces)) {
            return false;
        }
        // The last check's result is returned directly. A null set equals only another null set,
        // not an empty one.
        return Objects.equals(this.lvdsGroups, other.lvdsGroups);
    }

}
