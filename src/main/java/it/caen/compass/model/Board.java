/*
 * Models one acquisition board as an observable bean: identity and connection settings, hardware
 * properties, lists of channels, groups and VGAs, trace and LVDS group sets, and a map of
 * parameters keyed by descriptor id. Each setter stores its value and reports old and new values
 * through the firePropertyChange inherited from AbstractModel. Parameter values change through
 * setValue, which notifies the private parameter observers first and then the general listeners.
 * saveToMemento and restoreFromMemento copy this state to and from a BoardMemento; the restore
 * rebuilds child objects before it derives each channel's spectrum bin count from channel, group
 * or board parameters.
 */
package it.caen.compass.model;

import it.caen.compass.model.mementos.BoardMemento;
import it.caen.compass.model.mementos.ChannelMemento;
import it.caen.compass.model.mementos.GroupMemento;
import it.caen.compass.model.mementos.LvdsGroupMemento;
import it.caen.compass.model.mementos.ParameterMemento;
import it.caen.compass.model.mementos.TraceMemento;
import it.caen.compass.model.mementos.VgaMemento;
import it.caen.compass.model.parameters.Parameter;
import it.caen.compass.model.parameters.ParameterDescriptor;
import it.caen.compass.model.statistics.BoardStatisticsModel;
import it.caen.spectroscopy.BoardFamily;
import it.caen.spectroscopy.BoardFormFactor;
import it.caen.spectroscopy.SoftwareVersion;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Holds the board's state and also acts as the ParameterValueModel for board-level parameters. The
 * id, label and hardware fields are plain properties, while the parameter map holds values that
 * can be added or removed at run time.
 */
public class Board extends AbstractModel implements ParameterValueModel {

  /**
   * Ids of board parameters. These are looked up in the parameter map, not stored as fields. In
   * this file only SRV_PARAM_TIMEBOMBDOWNCOUNTER is referenced, by the licence listener that the
   * constructor installs.
   */
  public static final String SRV_PARAM_WAVEFORMS = "SRV_PARAM_WAVEFORMS";
  public static final String SRV_PARAM_EXTRAS = "SRV_PARAM_EXTRAS";
  public static final String SRV_PARAM_TIMETAG = "SRV_PARAM_TIMETAG";
  public static final String SRV_PARAM_ENERGY = "SRV_PARAM_ENERGY";
  public static final String SRV_PARAM_RECLEN = "SRV_PARAM_RECLEN";
  public static final String SRV_PARAM_WAVEFORM_DOWNSAMPLING = "SRV_PARAM_WAVEFORM_DOWNSAMPLING";
  public static final String SRV_PARAM_EVENTAGGR = "SRV_PARAM_EVENTAGGR";
  public static final String SRV_PARAM_NABLT = "SRV_PARAM_NABLT";
  public static final String SRV_PARAM_IOLEVEL = "SRV_PARAM_IOLEVEL";
  public static final String SRV_PARAM_ACQRUNNING = "SRV_PARAM_ACQRUNNING";
  public static final String SRV_PARAM_PRETRG = "SRV_PARAM_PRETRG";
  public static final String SRV_PARAM_TRG_HOLDOFF = "SRV_PARAM_TRG_HOLDOFF";
  public static final String SRV_PARAM_ADCCALIB_ONSTART_ENABLE = "SRV_PARAM_ADCCALIB_ONSTART_ENABLE";
  public static final String SRV_PARAM_TIMEBOMBDOWNCOUNTER = "SRV_PARAM_TIMEBOMBDOWNCOUNTER";
  public static final String SRV_PARAM_HOTTEST_ADC_TEMPERATURE = "SRV_PARAM_HOTTEST_ADC_TEMPERATURE";
  public static final String SRV_PARAM_FIRST_ADC_TEMPERATURE = "SRV_PARAM_FIRST_ADC_TEMPERATURE";
  public static final String SRV_PARAM_LAST_ADC_TEMPERATURE = "SRV_PARAM_LAST_ADC_TEMPERATURE";
  public static final String SRV_PARAM_CORE_TEMPERATURE = "SRV_PARAM_CORE_TEMPERATURE";
  public static final String SRV_PARAM_DCDC_TEMPERATURE = "SRV_PARAM_DCDC_TEMPERATURE";
  public static final String SRV_PARAM_CH_FAKEEVT_TTRESET_EN = "SRV_PARAM_CH_FAKEEVT_TTRESET_EN";
  public static final String SRV_PARAM_CH_FAKEEVT_TTROLL_EN = "SRV_PARAM_CH_FAKEEVT_TTROLL_EN";
  public static final String SRV_PARAM_CH_EXTRAS_OPT = "SRV_PARAM_CH_EXTRAS_OPT";
  public static final String SRV_PARAM_START_MODE = "SRV_PARAM_START_MODE";
  public static final String SRV_PARAM_COINC_MODE = "SRV_PARAM_COINC_MODE";
  public static final String SRV_PARAM_COINC_TRGOUT = "SRV_PARAM_COINC_TRGOUT";
  public static final String SRV_PARAM_COINC_MODE_DIG2 = "SRV_PARAM_COINC_MODE_DIG2";
  public static final String SRV_PARAM_SW_TRG_AT_START = "SRV_PARAM_SW_TRG_AT_START";
  public static final String SRV_PARAM_TRGOUT_MODE = "SRV_PARAM_TRGOUT_MODE";
  public static final String SRV_PARAM_TRG_OUT_SELECTION = "SRV_PARAM_TRG_OUT_SELECTION";
  public static final String SRV_PARAM_GPO_SELECTION = "SRV_PARAM_GPO_SELECTION";
  public static final String SRV_PARAM_START_DELAY = "SRV_PARAM_START_DELAY";
  public static final String SRV_PARAM_DT_EXT_CLOCK = "SRV_PARAM_DT_EXT_CLOCK";
  public static final String SRV_PARAM_CLOCK_SOURCE = "SRV_PARAM_CLOCK_SOURCE";
  public static final String SRV_PARAM_OUT_CLOCK_ENABLE = "SRV_PARAM_OUT_CLOCK_ENABLE";
  public static final String SRV_PARAM_SYNCOUT_MODE = "SRV_PARAM_SYNCOUT_MODE";
  public static final String SRV_PARAM_AUTO_DISARM_ENABLE = "SRV_PARAM_AUTO_DISARM_ENABLE";
  public static final String SRV_PARAM_VETO_SRC = "SRV_PARAM_VETO_SRC";
  public static final String SRV_PARAM_VETO_POLARITY = "SRV_PARAM_VETO_POLARITY";
  public static final String SRV_PARAM_VETO_WIDTH = "SRV_PARAM_VETO_WIDTH";

  /**
   * Ids of bin count parameters. restoreFromMemento reads the PSD, time distribution and time
   * difference bin counts to seed the maxPSDbin, maxTbin and maxTOFbin fields.
   */
  public static final String PARAMETER_ENERGYIMPORTBINCOUNT_ID = "SW_PARAMETER_ENERGYIMPORTBINCOUNT";
  public static final String PARAMETER_PSDBINCOUNT_ID = "SW_PARAMETER_PSDBINCOUNT";
  public static final String PARAMETER_TIME_DISTRIBUTION_BINCOUNT_ID = "SW_PARAMETER_DISTRIBUTION_BINCOUNT";
  public static final String PARAMETER_TIME_DIFFERENCE_BINCOUNT_ID = "SW_PARAMETER_DIFFERENCE_BINCOUNT";
  public static final String PARAMETER_E2D_BINCOUNT_ID = "SW_PARAMETER_E2D_BINCOUNT";
  public static final String PARAMETER_PSD2D_BINCOUNT_ID = "SW_PARAMETER_PSD2D_BINCOUNT";
  public static final String PARAMETER_TOF2D_BINCOUNT_ID = "SW_PARAMETER_TOF2D_BINCOUNT";

  public static final String PARAMETER_TIME_DISTRIBUTION_T0_ID = "SW_PARAMETER_TIME_DISTRIBUTION_CH_T0";
  public static final String PARAMETER_TIME_DISTRIBUTION_T1_ID = "SW_PARAMETER_TIME_DISTRIBUTION_CH_T1";
  public static final String PARAMETER_TIME_DIFFERENCE_T0_ID = "SW_PARAMETER_TIME_DIFFERENCE_CH_T0";
  public static final String PARAMETER_TIME_DIFFERENCE_T1_ID = "SW_PARAMETER_TIME_DIFFERENCE_CH_T1";

  /**
   * Each table of bin counts is a descending run of powers of two. For example, the energy import
   * values run from 65536 (2^16) down to 256 (2^8), each half of the one before.
   */
  public static final Double[] ENERGYIMPORTBINVALUES = new Double[]{65536.0, 32768.0, 16384.0, 8192.0, 4096.0, 2048.0, 1024.0, 512.0, 256.0};
  public static final Double[] PSDBINVALUES = new Double[]{16384.0, 8192.0, 4096.0, 2048.0, 1024.0};
  public static final Double[] TIMEBINVALUES = new Double[]{8192.0, 4096.0, 2048.0, 1024.0, 512.0, 256.0};
  public static final Double[] SCATTERBINVALUES = new Double[]{1024.0, 512.0, 256.0, 128.0};

  /**
   * Property names passed to firePropertyChange. PROP_SUPPORTEDPARAMETERS is fired by both
   * addParameter and removeParameter. Its old and new values are maps on add and key sets on
   * remove, so a listener must handle both types.
   */
  public static final String PROP_LABEL = "label";
  public static final String PROP_SUPPORTEDPARAMETERS = "parameterSet";
  public static final String PROP_ENERGYMAXBITS = "energyMaxBits";
  public static final String PROP_ADCBITCOUNT = "adcBitCount";
  public static final String PROP_TRACESBITCOUNT = "tracesBitCount";
  public static final String PROP_MODELNAME = "modelName";
  public static final String PROP_SERIALNUMBER = "serialNumber";
  public static final String PROP_CONNECTIONTYPE = "connectionType";
  public static final String PROP_LINKNUM = "linkNum";
  public static final String PROP_PID = "pid";
  public static final String PROP_CONETNODE = "conetNode";
  public static final String PROP_VMEBASEADDRESS = "vmeBaseAddress";
  public static final String PROP_IPADDRESS = "ipAddress";
  public static final String PROP_ROCFIRMWARE = "rocFirmware";
  public static final String PROP_AMCFIRMWARE = "amcFirmware";
  public static final String PROP_CUPVER = "cupVer";
  public static final String PROP_FWVER = "fwVer";
  public static final String PROP_LICENCE = "licence";
  public static final String PROP_FAMILY = "family";
  public static final String PROP_INDEX = "index";
  public static final String PROP_ACTIVE = "active";
  public static final String PROP_CONNECTED = "connected";
  public static final String PROP_CHANNELLIST = "channelList";
  public static final String PROP_GROUPLIST = "groupList";
  public static final String PROP_LVDSGROUPLIST = "lvdsGroupList";
  public static final String PROP_VGALIST = "vgaList";
  public static final String PROP_SAMPLETIME = "sampleTime";
  public static final String PROP_TRACES = "traces";
  public static final String PROP_LICENCEVALID = "licenceValid";
  public static final String PROP_TIMETOEXPIRATION = "timeToExpiration";
  public static final String PROP_PRIORITY = "priority";
  public static final String PROP_FORMFACTOR = "formFactor";

  //Statistics
  private final BoardStatisticsModel statistics;
  /**
   * link and pid start at -1 and vmeBaseAddress at 0. These are only defaults and are overwritten
   * by the setters or by restoreFromMemento.
   */
  private ConnectionType connectionType;
  private int link = -1;
  private int pid = -1;
  private int conetNode;
  private int vmeBaseAddress = 0;
  private String ipAddress = "";
  private SoftwareVersion rocFirmware;
  private SoftwareVersion amcFirmware;
  private String cupVer;
  private String fwVer;
  private String licence;
  private boolean licenceValid = false;
  private long timeToExpiration;
  private boolean active = true;
  private boolean connected = false;
  private String label = "";
  private BoardFamily family;
  private BoardFormFactor formFactor = BoardFormFactor.UNKNOWN;
  private int priority = 1;
  private String modelName;
  private String serialNumber;
  private int adcBitCount = 14;
  private int tracesBitCount = 14;
  /**
   * Used as nanoseconds per sample, so the default of 2 means one sample every 2 ns (500 samples
   * per microsecond).
   */
  private int sampleTime = 2; //nanoseconds per sample
  private int energyMaxBits = 16;
  /**
   * The max bin fields start as null and their setters fire no event. saveToMemento does not save
   * them, and restoreFromMemento sets only the PSD, time and TOF ones, from parameters.
   */
  private Double maxPSDbin;
  private Double maxTbin;
  private Double maxTOFbin;
  private Double maxImportedEbin;
  private Double maxE2Dbin;
  private Double maxPSD2Dbin;
  private Double maxTOF2Dbin;
  //Parameters
  private final Map<String, Parameter> parameters = Collections.synchronizedMap(new HashMap<>());
  private List<Channel> channelList = new ArrayList<>();
  private List<Group> groupList = new ArrayList<>();
  private List<Vga> vgaList = new ArrayList<>();
  /**
   * Both sets start as the shared immutable empty set, and their setters reject null, so
   * saveToMemento can iterate them without a null check.
   */
  private Set<Trace> traces = Collections.EMPTY_SET;
  private Set<LvdsGroup> lvdsGroups = Collections.EMPTY_SET;
  //Parameter observers
  private final List<PropertyChangeListener> parameterObservers = Collections.synchronizedList(new ArrayList<>());

  /**
   * Creates the statistics model around this board and registers the licence listener. The
   * listener is added to the parameter observer list, so it runs on every setValue and only reacts
   * to the timebomb counter.
   */
  public Board() {
    super();

    statistics = new BoardStatisticsModel(this);
    // Recomputes the licence flag and time to expiration from the timebomb counter. The licence
    // counts as valid only when the new value is non-null, positive and equal to the previous
    // value. For example, old 3600.0 and new 3600.0 give valid with tte 3600; old 3600.0 and new
    // 3599.0 give invalid with tte 3599; a null value gives invalid with tte 0.
    parameterObservers.add((PropertyChangeListener) (PropertyChangeEvent e) -> {
      switch (e.getPropertyName()) {
        case SRV_PARAM_TIMEBOMBDOWNCOUNTER:
          // Both event values must be Double or null, otherwise these casts throw
          // ClassCastException. A counter parameter holding another type would break every
          // setValue on it.
          Double value = (Double) e.getNewValue();
          Double oldValue = (Double) e.getOldValue();
          boolean licensed;
          long tte;
          if (value == null) {
            licensed = false;
            tte = 0;
          } else {
            // longValue truncates toward zero, so 12.9 becomes 12 and 0.5 becomes 0. A value of
            // 0.5 therefore fails the tte > 0 test even though the raw value is positive.
            tte = value.longValue();
            // Objects.equals also treats a null old value as different, so the first time the
            // counter is set it is always judged invalid.
            if (Objects.equals(value, oldValue) && (tte > 0)) {
              licensed = true;
            } else {
              licensed = false;
            }
          }
          // The flag is set before the time, so a PROP_LICENCEVALID listener that reads
          // getTimeToExpiration still sees the previous time.
          setLicenceValid(licensed);
          setTimeToExpiration(tte);
          break;
        default:
          break;
      }
    });
  }

  public BoardStatisticsModel getStatistics() {
    return statistics;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    String oldLabel = this.label;
    this.label = label;
    firePropertyChange(PROP_LABEL, oldLabel, label);
  }

  /**
   * Falls back to getId when the label is null or empty. getId dereferences formFactor and family,
   * so family must be set before an unlabelled board is named.
   */
  public String getName() {
    return ((label != null) && !label.isEmpty()) ? label : getId();
  }

  public int getPriority() {
    return priority;
  }

  public void setPriority(int priority) {
    int old = getPriority();
    this.priority = priority;
    firePropertyChange(PROP_PRIORITY, old, priority);
  }

  public Double getMaxImportedEbin() {
    return maxImportedEbin;
  }

  /**
   * Like the other max bin setters, this one only stores the value and fires no property change,
   * so views that depend on it must be refreshed by their caller.
   */
  public void setMaxImportedEbin(Double bin) {
    maxImportedEbin = bin;
  }

  public Double getMaxPSDbin() {
    return maxPSDbin;
  }

  public void setMaxPSDbin(Double bin) {
    this.maxPSDbin = bin;
  }

  public Double getMaxTbin() {
    return maxTbin;
  }

  public void setMaxTbin(Double bin) {
    this.maxTbin = bin;
  }

  public Double getMaxTOFbin() {
    return maxTOFbin;
  }

  public void setMaxTOFbin(Double bin) {
    this.maxTOFbin = bin;
  }

  public Double getMaxE2Dbin() {
    return maxE2Dbin;
  }

  public void setMaxE2Dbin(Double bin) {
    this.maxE2Dbin = bin;
  }

  public Double getMaxPSD2Dbin() {
    return maxPSD2Dbin;
  }

  public void setMaxPSD2Dbin(Double bin) {
    this.maxPSD2Dbin = bin;
  }

  public Double getMaxTOF2Dbin() {
    return maxTOF2Dbin;
  }

  public void setMaxTOF2Dbin(Double bin) {
    this.maxTOF2Dbin = bin;
  }

  public int getEnergyMaxBits() {
    return energyMaxBits;
  }

  public void setEnergyMaxBits(int energyMaxBits) {
    int old = getEnergyMaxBits();
    this.energyMaxBits = energyMaxBits;
    firePropertyChange(PROP_ENERGYMAXBITS, old, energyMaxBits);
  }

  public int getAdcBitCount() {
    return adcBitCount;
  }

  public void setAdcBitCount(int adcBitCount) {
    int oldAdcBitCount = this.adcBitCount;
    this.adcBitCount = adcBitCount;
    firePropertyChange(PROP_ADCBITCOUNT, oldAdcBitCount, adcBitCount);
  }

  public int getTracesBitCount() {
    return tracesBitCount;
  }

  public void setTracesBitCount(int tracesBitCount) {
    int oldTracesBitCount = this.tracesBitCount;
    this.tracesBitCount = tracesBitCount;
    firePropertyChange(PROP_TRACESBITCOUNT, oldTracesBitCount, tracesBitCount);
  }

  /**
   * Returns 0 for a null list, because restoreFromMemento can set channelList to null when the
   * memento has no channels. getChannel and the bin fallback loop rely on this.
   */
  public int getChannelCount() {
    if (channelList == null) {
      return 0;
    }
    return channelList.size();
  }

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

  public Set<Trace> getTraces() {
    return traces;
  }

  /**
   * Rejects null so that traces is never null. saveToMemento and setDefaultTraceCodes iterate it
   * directly.
   */
  public void setTraces(Set<Trace> traces) {
    if (traces == null) {
      throw new NullPointerException();
    }
    Set<Trace> oldTraces = this.traces;
    this.traces = traces;
    firePropertyChange(PROP_TRACES, oldTraces, traces);
  }

  public Set<LvdsGroup> getLvdsGroups() {
    return lvdsGroups;
  }

  public void setLvdsGroups(Set<LvdsGroup> lvdsGroups) {
    if (lvdsGroups == null) {
      throw new NullPointerException();
    }
    Set<LvdsGroup> old = this.lvdsGroups;
    this.lvdsGroups = lvdsGroups;
    firePropertyChange(PROP_LVDSGROUPLIST, old, lvdsGroups);
  }

  public int getSampleTime() {
    return sampleTime;
  }

  public void setSampleTime(int nanosPerSample) {
    int old = getSampleTime();
    sampleTime = nanosPerSample;
    firePropertyChange(PROP_SAMPLETIME, old, nanosPerSample);
  }

  /**
   * Returns null for any index at or beyond the count, including any index on a null list. A
   * negative index passes the check and reaches List.get, which throws IndexOutOfBoundsException.
   */
  public Channel getChannel(int index) {
    if (index < getChannelCount()) {
      return channelList.get(index);
    }
    return null;
  }

  public List<Channel> getChannelList() {
    return channelList;
  }

  /**
   * Stores the list reference as given, including null. The list installed by restoreFromMemento
   * is unmodifiable, so callers must replace the list rather than add to it.
   */
  public void setChannelList(List<Channel> channelList) {
    List<Channel> oldChannelList = this.channelList;
    this.channelList = channelList;
    firePropertyChange(PROP_CHANNELLIST, oldChannelList, channelList);
  }

  /**
   * Matches by reference (==), so only the exact Channel instance held in the list is found. It
   * returns -1 when that instance is absent, and the list must be non-null.
   */
  public int getChannelIndex(Channel channel) {
    List<Channel> channels = getChannelList();
    for (int i = 0; i < channels.size(); i++) {
      Channel c = channels.get(i);
      if (c == channel) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Uses the same bounds rule as getChannel: null past the end, and an exception for a negative
   * index.
   */
  public Group getGroup(int index) {
    if (index < getGroupCount()) {
      return groupList.get(index);
    }
    return null;
  }

  public List<Group> getGroupList() {
    return groupList;
  }

  public void setGroupList(List<Group> groupList) {
    List<Group> oldGroupList = this.groupList;
    this.groupList = groupList;
    firePropertyChange(PROP_GROUPLIST, oldGroupList, groupList);
  }

  /**
   * Matches groups by reference in the same way as getChannelIndex, and returns -1 when the group
   * is absent.
   */
  public int getGroupIndex(Group group) {
    List<Group> groups = getGroupList();
    for (int i = 0; i < groups.size(); i++) {
      Group g = groups.get(i);
      if (g == group) {
        return i;
      }
    }
    return -1;
  }

  public Vga getVga(int index) {
    if (index < getVgaCount()) {
      return vgaList.get(index);
    }
    return null;
  }

  public List<Vga> getVgaList() {
    return vgaList;
  }

  public void setVgaList(List<Vga> vgaList) {
    List<Vga> oldVgaList = this.vgaList;
    this.vgaList = vgaList;
    firePropertyChange(PROP_VGALIST, oldVgaList, vgaList);
  }

  /**
   * Unlike the channel and group lookups, this one uses equals, so a distinct but equal Vga
   * matches. The first equal element's index is returned.
   */
  public int getVgaIndex(Vga vga) {
    List<Vga> vgas = getVgaList();
    for (int i = 0; i < vgas.size(); i++) {
      Vga v = vgas.get(i);
      if (v.equals(vga)) {
        return i;
      }
    }
    return -1;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    boolean oldActive = this.active;
    this.active = active;
    firePropertyChange(PROP_ACTIVE, oldActive, active);
  }

  public boolean isConnected() {
    return connected;
  }

  public void setConnected(boolean connected) {
    boolean old = isConnected();
    this.connected = connected;
    firePropertyChange(PROP_CONNECTED, old, connected);
  }

  public BoardFormFactor getFormFactor() {
    return formFactor;
  }

  public void setFormFactor(BoardFormFactor formFactor) {
    BoardFormFactor oldFormFactor = this.formFactor;
    this.formFactor = formFactor;
    firePropertyChange(PROP_FORMFACTOR, oldFormFactor, formFactor);
  }

  public BoardFamily getFamily() {
    return family;
  }

  public void setFamily(BoardFamily family) {
    BoardFamily oldFamily = this.family;
    this.family = family;
    firePropertyChange(PROP_FAMILY, oldFamily, family);
  }

  /**
   * Derived from the AMC firmware on every call, not stored. Setting a new AMC firmware therefore
   * changes the DPP type without any separate property event for it.
   */
  public DppType getDppType() {
    return DppType.byAmcFirmware(amcFirmware);
  }

  public ConnectionType getConnectionType() {
    return connectionType;
  }

  public void setConnectionType(ConnectionType connectionType) {
    ConnectionType oldConnectionType = this.connectionType;
    this.connectionType = connectionType;
    firePropertyChange(PROP_CONNECTIONTYPE, oldConnectionType, connectionType);
  }

  public int getLink() {
    return link;
  }

  public void setLink(int link) {
    int oldLink = this.link;
    this.link = link;
    firePropertyChange(PROP_LINKNUM, oldLink, link);
  }

  public int getPid() {
    return pid;
  }

  public void setPid(int pid) {
    int oldPid = this.pid;
    this.pid = pid;
    firePropertyChange(PROP_PID, oldPid, pid);
  }

  public int getConetNode() {
    return conetNode;
  }

  public void setConetNode(int conetNode) {
    int oldConetNode = this.conetNode;
    this.conetNode = conetNode;
    firePropertyChange(PROP_CONETNODE, oldConetNode, conetNode);
  }

  public int getVmeBaseAddress() {
    return vmeBaseAddress;
  }

  public void setVmeBaseAddress(int vmeBaseAddress) {
    int oldAddress = this.vmeBaseAddress;
    this.vmeBaseAddress = vmeBaseAddress;
    firePropertyChange(PROP_VMEBASEADDRESS, oldAddress, vmeBaseAddress);
  }

  public String getIPAddress() {
    return ipAddress;
  }

  public void setIPAddress(String ipAddress) {
    String oldIPAddress = this.ipAddress;
    this.ipAddress = ipAddress;
    firePropertyChange(PROP_IPADDRESS, oldIPAddress, ipAddress);
  }

  public String getLicence() {
    return licence;
  }

  public void setLicence(String licence) {
    String oldLicense = this.licence;
    this.licence = licence;
    firePropertyChange(PROP_LICENCE, oldLicense, licence);
  }

  public boolean isLicenceValid() {
    return licenceValid;
  }

  public void setLicenceValid(boolean valid) {
    boolean old = isLicenceValid();
    this.licenceValid = valid;
    firePropertyChange(PROP_LICENCEVALID, old, valid);
  }

  public long getTimeToExpiration() {
    return timeToExpiration;
  }

  public void setTimeToExpiration(long timeToExpiration) {
    long old = getTimeToExpiration();
    this.timeToExpiration = timeToExpiration;
    // The long values are boxed explicitly so that listeners receive Long objects.
    firePropertyChange(PROP_TIMETOEXPIRATION, Long.valueOf(old), Long.valueOf(timeToExpiration));
  }

  public SoftwareVersion getAmcFirmware() {
    return amcFirmware;
  }

  public void setAmcFirmware(SoftwareVersion amcFirmware) {
    SoftwareVersion oldAmcFirmware = this.amcFirmware;
    this.amcFirmware = amcFirmware;
    firePropertyChange(PROP_AMCFIRMWARE, oldAmcFirmware, amcFirmware);
  }

  public SoftwareVersion getRocFirmware() {
    return rocFirmware;
  }

  public void setRocFirmware(SoftwareVersion rocFirmware) {
    SoftwareVersion oldRocFirmware = this.rocFirmware;
    this.rocFirmware = rocFirmware;
    firePropertyChange(PROP_ROCFIRMWARE, oldRocFirmware, rocFirmware);
  }

  public String getCupVersion() {
    return cupVer;
  }

  public void setCupVersion(String cupVersion) {
    String oldVersion = this.cupVer;
    this.cupVer = cupVersion;
    firePropertyChange(PROP_CUPVER, oldVersion, cupVersion);
  }

  public String getFwVersion() {
    return fwVer;
  }

  public void setFwVersion(String fwVersion) {
    String oldversion = this.fwVer;
    this.fwVer = fwVersion;
    firePropertyChange(PROP_FWVER, oldversion, fwVersion);
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  public void setSerialNumber(String serialNumber) {
    String oldSerialNumber = this.serialNumber;
    this.serialNumber = serialNumber;
    firePropertyChange(PROP_SERIALNUMBER, oldSerialNumber, serialNumber);
  }

  public String getModelName() {
    return modelName;
  }

  public void setModelName(String modelName) {
    String oldModelName = this.modelName;
    this.modelName = modelName;
    firePropertyChange(PROP_MODELNAME, oldModelName, modelName);
  }

  /**
   * Returns null both for an unknown id and for a known parameter whose value is null. Use
   * isSupported to tell these cases apart.
   */
  @Override
  public Object getValue(String param) {
    Parameter p = parameters.get(param);
    return (p != null) ? p.getValue() : null;
  }

  /**
   * Throws IllegalArgumentException, with the id as its message, for an id that is not in the map.
   * Otherwise it stores the value and fires an event holding the prior value and the value passed
   * in. Parameter observers are notified before the general listeners.
   */
  @Override
  public void setValue(String param, Object value) {
    Parameter p = parameters.get(param);
    if (p == null) {
      throw new IllegalArgumentException(param);
    }
    Object old = p.getValue();
    p.setValue(value);
    PropertyChangeEvent event = new PropertyChangeEvent(this, param, old, value);
    fireParameterChange(event);
  }

  /**
   * These typed getters cast without checking, so a parameter of another type throws
   * ClassCastException. A missing parameter returns null.
   */
  public String getStringValue(String param) {
    return (String) getValue(param);
  }

  public Double getDoubleValue(String param) {
    return (Double) getValue(param);
  }

  public Boolean getBooleanValue(String param) {
    return (Boolean) getValue(param);
  }

  public boolean isSupported(ParameterDescriptor parameter) {
    return isSupported(parameter.getId());
  }

  public boolean isSupported(String id) {
    return parameters.containsKey(id);
  }

  /**
   * A parameter whose id is already present is ignored silently, with no event, so the first
   * registration wins. The old and new maps are separate unmodifiable copies, so listeners can
   * compare them safely after later changes.
   */
  public void addParameter(Parameter parameter) {
    String id = parameter.getDescriptor().getId();
    if (isSupported(id)) {
      return;
    }
    Map<String, Parameter> old = Collections.unmodifiableMap(new HashMap<>(parameters));
    parameters.put(parameter.getDescriptor().getId(), parameter);
    firePropertyChange(PROP_SUPPORTEDPARAMETERS, old, Collections.unmodifiableMap(new HashMap<>(parameters)));
  }

  /**
   * Removes the parameter from every channel, group and VGA before the board. It then sets the
   * board value to null, so observers see a final change. For the timebomb counter this marks the
   * licence invalid with time 0. Finally it drops the id from the map.
   */
  public void removeParameter(ParameterDescriptor id) {
    if (!isSupported(id)) {
      return;
    }
    Set<String> old = Collections.unmodifiableSet(new HashSet<>(parameters.keySet()));
    //remove also values from single channels/groups/vgas
    getChannelList().stream().forEach(c -> {
      c.removeParameter(id.getId());
    });
    getGroupList().stream().forEach(g -> {
      g.removeParameter(id.getId());
    });
    getVgaList().stream().forEach(v -> {
      v.removeParameter(id.getId());
    });

    // setValue runs while the id is still in the map. Swapping this call with the remove below
    // would make setValue throw IllegalArgumentException.
    setValue(id.getId(), null);
    parameters.remove(id.getId());
    // The new value is an unmodifiable view of the live key set, while the old value is a copied
    // set taken before removal.
    firePropertyChange(PROP_SUPPORTEDPARAMETERS, old, Collections.unmodifiableSet(parameters.keySet()));
  }

  public Parameter getParameter(String id) {
    return parameters.get(id);
  }

  /**
   * Returns an unmodifiable copy in HashMap iteration order, so callers must not rely on any
   * particular ordering.
   */
  public List<Parameter> getParameters() {
    return Collections.unmodifiableList(new ArrayList<>(parameters.values()));
  }

  /**
   * Copies identity, connection, hardware and licence fields, and saves each child object to its
   * own memento. Null child lists are skipped, leaving those memento fields untouched.
   * licenceValid, timeToExpiration, the max bin fields and the statistics are not saved;
   * restoreFromMemento recomputes licence validity from the licence text.
   */
  public BoardMemento saveToMemento() {
    BoardMemento memento = new BoardMemento();
    memento.setId(getId());
    memento.setLabel(label);
    memento.setPriority(priority);
    memento.setConnected(connected);
    memento.setActive(active);
    memento.setConnectionType(connectionType);
    memento.setLinkNum(link);
    memento.setPid(pid);
    memento.setConetNode(conetNode);
    memento.setVmeAddress(vmeBaseAddress);
    memento.setIpAddress(ipAddress);

    if (channelList != null) {
      List<ChannelMemento> mementos = new ArrayList<>();
      for (Channel c : channelList) {
        mementos.add(c.saveToMemento());
      }
      memento.setChannelList(Collections.unmodifiableList(mementos));
    }
    if (groupList != null) {
      List<GroupMemento> mementos = new ArrayList<>();
      for (Group g : groupList) {
        mementos.add(g.saveToMemento());
      }
      memento.setGroupList(Collections.unmodifiableList(mementos));
    }
    if (vgaList != null) {
      List<VgaMemento> mementos = new ArrayList<>();
      for (Vga v : vgaList) {
        mementos.add(v.saveToMemento());
      }
      memento.setVgaList(Collections.unmodifiableList(mementos));
    }
    memento.setAdcBitCount(adcBitCount);
    memento.setTracesBitCount(tracesBitCount);
    // Calls getCode on family and formFactor, so family must be non-null before saving. formFactor
    // defaults to UNKNOWN.
    memento.setFamily(family.getCode());
    memento.setFormFactor(formFactor.getCode());
    memento.setLicense(licence);
    memento.setModelName(modelName);
    memento.setAmcFirmware(amcFirmware);
    memento.setRocFirmware(rocFirmware);
    memento.setCupVer(cupVer);
    memento.setFwVer(fwVer);
    memento.setSerialNumber(serialNumber);
    memento.setSampleTime(sampleTime);
    // Parameter mementos are keyed by the same ids as the map, and restoreFromMemento re-adds them
    // through addParameter.
    Map<String, ParameterMemento> pm = new HashMap<>();
    for (String key : parameters.keySet()) {
      pm.put(key, parameters.get(key).saveToMemento());
    }
    memento.setParameters(Collections.unmodifiableMap(pm));
    memento.setEnergyMaxBits(energyMaxBits);
    Set<TraceMemento> traceMementos = new HashSet<>();
    for (Trace t : traces) {
      traceMementos.add(t.saveToMemento());
    }
    memento.setTraces(Collections.unmodifiableSet(traceMementos));
    Set<LvdsGroupMemento> lvdsMementos = new HashSet<>();
    for (LvdsGroup l : lvdsGroups) {
      lvdsMementos.add(l.saveToMemento());
    }
    memento.setLvdsGroups(Collections.unmodifiableSet(lvdsMementos));
    return memento;
  }

  /**
   * Applies memento fields through the public setters, so each one fires its property change.
   * Children are restored before parameters, and the spectrum bin fallback runs last because it
   * needs channels, groups and board parameters all in place. The connected flag is not applied,
   * so the board keeps its current connection state.
   */
  public void restoreFromMemento(BoardMemento memento) {
    setLabel(memento.getLabel());
    setPriority(memento.getPriority());
    setActive(memento.isActive());
    setConnectionType(memento.getConnectionType());
    setLink(memento.getLinkNum());
    setPid(memento.getPid());
    setConetNode(memento.getConetNode());
    setVmeBaseAddress(memento.getVmeAddress());
    setIPAddress(memento.getIpAddress());
    if (memento.getChannelList() != null) {
      setChannelList(channelList);
      // Each channel is a new instance filled from its memento, so references held to the previous
      // Channel objects no longer match getChannelIndex.
      List<Channel> channels = new ArrayList<>();
      for (ChannelMemento cm : memento.getChannelList()) {
        Channel channel = new Channel();
        channel.restoreFromMemento(cm);
        channels.add(channel);
      }
      setChannelList(Collections.unmodifiableList(channels));
    } else {
      // A missing channel list becomes null, while missing group and VGA lists become empty lists.
      // Code that touches channelList must handle null.
      setChannelList(null);
    }
    if (memento.getGroupList() != null) {
      setGroupList(groupList);
      List<Group> groups = new ArrayList<>();
      for (GroupMemento gm : memento.getGroupList()) {
        Group group = new Group();
        group.restoreFromMemento(gm);
        groups.add(group);
      }
      setGroupList(Collections.unmodifiableList(groups));
    } else {
      setGroupList(Collections.emptyList());
    }
    if (memento.getVgaList() != null) {
      setVgaList(vgaList);
      List<Vga> vgas = new ArrayList<>();
      for (VgaMemento vm : memento.getVgaList()) {
        Vga vga = new Vga();
        vga.restoreFromMemento(vm);
        vgas.add(vga);
      }
      setVgaList(Collections.unmodifiableList(vgas));
    } else {
      setVgaList(Collections.emptyList());
    }
    // The map is cleared directly, firing no event, and each parameter is then added through
    // addParameter, which fires one PROP_SUPPORTEDPARAMETERS event per parameter. The memento's
    // parameter map must be non-null.
    parameters.clear();
    Map<String, ParameterMemento> pMap = memento.getParameters();
    for (String key : pMap.keySet()) {
      Parameter p = new Parameter();
      p.restoreFromMemento(pMap.get(key));
      addParameter(p);
    }
    setLicence(memento.getLicense());
    // Validity is decided by the licence text alone: any licence other than the exact text
    // "INVALID LICENSE" counts as valid. A null licence would throw NullPointerException at
    // compareTo.
    setLicenceValid(getLicence().compareTo("INVALID LICENSE") != 0);
    setAdcBitCount(memento.getAdcBitCount());
    setTracesBitCount(memento.getTracesBitCount());
    // Stored codes are mapped back to enum values, the reverse of the getCode calls in
    // saveToMemento.
    setFamily(BoardFamily.byCode(memento.getFamily()));
    setFormFactor(BoardFormFactor.byCode(memento.getFormFactor()));
    setModelName(memento.getModelName());
    setRocFirmware(memento.getRocFirmware());
    setAmcFirmware(memento.getAmcFirmware());
    setCupVersion(memento.getCupVer());
    setFwVersion(memento.getFwVer());
    setSerialNumber(memento.getSerialNumber());
    setSampleTime(memento.getSampleTime());
    setEnergyMaxBits(memento.getEnergyMaxBits());
    // A memento without traces yields an empty set, so setTraces never receives null here.
    Set<Trace> tracesSet = new HashSet<>();
    if (memento.getTraces() != null) {
      for (TraceMemento tm : memento.getTraces()) {
        Trace trace = new Trace();
        trace.restoreToMemento(tm);
        tracesSet.add(trace);
      }
    }
    setTraces(tracesSet);
    //when a channel has no spectrum bin count, fall back to its group's value, then to the board's
    String nbins;
    // Resolves each channel's spectrum bin count: the channel's own value first, then its group's,
    // then the board's. The group index is channelIndex / 8, so channel 10 uses group 1 and
    // channel 7 uses group 0. The result may still be null, and it is passed to setMaxEbin as is.
    for (int channelIndex = 0; channelIndex < getChannelCount(); channelIndex++) {
      nbins = channelList.get(channelIndex).getStringValue("SRV_PARAM_CH_SPECTRUM_NBINS");
      if (nbins == null) {
        if ((groupList != null) && (groupList.size() > 0)) {
          // Assumes eight channels per group, so the group list must have at least (channelCount -
          // 1) / 8 + 1 entries. For example, 16 channels need 2 groups; a shorter list throws
          // IndexOutOfBoundsException.
          nbins = groupList.get(channelIndex / 8).getStringValue("SRV_PARAM_CH_SPECTRUM_NBINS");
          if (nbins == null) {
            nbins = getStringValue("SRV_PARAM_CH_SPECTRUM_NBINS");
          }
        } else {
          nbins = getStringValue("SRV_PARAM_CH_SPECTRUM_NBINS");
        }
      }
      channelList.get(channelIndex).setMaxEbin(nbins);
    }

    // These fields are null when the board does not support the matching bin count parameter,
    // because getValue returns null for unknown ids.
    setMaxPSDbin(getDoubleValue(PARAMETER_PSDBINCOUNT_ID));
    setMaxTbin(getDoubleValue(PARAMETER_TIME_DISTRIBUTION_BINCOUNT_ID));
    setMaxTOFbin(getDoubleValue(PARAMETER_TIME_DIFFERENCE_BINCOUNT_ID));
  }

  /**
   * Composes the id from form factor code, family code and serial, joined by hyphens. A null
   * serial is appended as the text "null". Both enums must be set.
   */
  public String getId() {
    return getId(formFactor, family, serialNumber);
  }

  public static String getId(BoardFormFactor formFactor, BoardFamily family, String serial) {
    StringBuilder sb = new StringBuilder();
    sb.append(formFactor.getCode()).append("-").append(family.getCode()).append("-").append(serial);
    return sb.toString();
  }

  /**
   * Compares the composed strings, so two boards match when all three parts produce the same text.
   */
  public boolean checkId(BoardFormFactor formFactor, BoardFamily family, String serial) {
    return Objects.equals(getId(), getId(formFactor, family, serial));
  }

  /**
   * Applies only to 27XX families and leaves other families untouched. For trace codes 1 to 5 it
   * assigns a probe code chosen by the current DPP type. Code 2 always gets 26. Code 1 changes
   * only for PSD, and codes 3 to 5 change only for PHA or PSD. Other trace codes and other DPP
   * types keep their probe codes.
   */
  public void setDefaultTraceCodes() {
    if (family.is27XX()) {
      //27xx families: set default probe codes per trace depending on the DPP type
      for (Trace t : traces) {
        switch (t.getTraceCode()) {
          case 1:
            if (getDppType() == DppType.DPP_PSD) {
              t.setProbeCode(7L);
            }
            break;
          case 2:
            t.setProbeCode(26L);
            break;
          case 3:
            if (getDppType() == DppType.DPP_PHA) {
              t.setProbeCode(12L);
            } else if (getDppType() == DppType.DPP_PSD) {
              t.setProbeCode(24L);
            }
            break;
          case 4:
            if (getDppType() == DppType.DPP_PHA) {
              t.setProbeCode(46L);
            } else if (getDppType() == DppType.DPP_PSD) {
              t.setProbeCode(25L);
            }
            break;
          case 5:
            if (getDppType() == DppType.DPP_PHA) {
              t.setProbeCode(15L);
            } else if (getDppType() == DppType.DPP_PSD) {
              t.setProbeCode(47L);
            }
            break;
        }
      }
    }

  }

  /**
   * Combines fields in a fixed order with multiplier 41 from a seed of 7. Because it reads mutable
   * fields, including the parameter map and child lists, the hash changes after most setters run.
   * Do not mutate a board while it is a key in a hash-based collection.
   */
  @Override
  public int hashCode() {
    int hash = 7;
    hash = 41 * hash + Objects.hashCode(this.connectionType);
    hash = 41 * hash + this.link;
    hash = 41 * hash + this.pid;
    hash = 41 * hash + this.conetNode;
    hash = 41 * hash + this.vmeBaseAddress;
    hash = 41 * hash + Objects.hashCode(this.ipAddress);
    hash = 41 * hash + Objects.hashCode(this.rocFirmware);
    hash = 41 * hash + Objects.hashCode(this.amcFirmware);
    hash = 41 * hash + Objects.hashCode(this.cupVer);
    hash = 41 * hash + Objects.hashCode(this.fwVer);
    hash = 41 * hash + Objects.hashCode(this.licence);
    hash = 41 * hash + (this.licenceValid ? 1 : 0);
    hash = 41 * hash + (this.active ? 1 : 0);
    hash = 41 * hash + (this.connected ? 1 : 0);
    hash = 41 * hash + Objects.hashCode(this.label);
    hash = 41 * hash + Objects.hashCode(this.family);
    hash = 41 * hash + Objects.hashCode(this.formFactor);
    hash = 41 * hash + this.priority;
    hash = 41 * hash + Objects.hashCode(this.modelName);
    hash = 41 * hash + Objects.hashCode(this.serialNumber);
    hash = 41 * hash + Objects.hashCode(this.parameters);
    hash = 41 * hash + this.adcBitCount;
    hash = 41 * hash + this.tracesBitCount;
    hash = 41 * hash + this.sampleTime;
    hash = 41 * hash + this.energyMaxBits;
    hash = 41 * hash + Objects.hashCode(this.maxPSDbin);
    hash = 41 * hash + Objects.hashCode(this.maxTbin);
    hash = 41 * hash + Objects.hashCode(this.maxTOFbin);
    hash = 41 * hash + Objects.hashCode(this.maxImportedEbin);
    hash = 41 * hash + Objects.hashCode(this.maxE2Dbin);
    hash = 41 * hash + Objects.hashCode(this.maxPSD2Dbin);
    hash = 41 * hash + Objects.hashCode(this.maxTOF2Dbin);
    hash = 41 * hash + Objects.hashCode(this.channelList);
    hash = 41 * hash + Objects.hashCode(this.groupList);
    hash = 41 * hash + Objects.hashCode(this.vgaList);
    hash = 41 * hash + Objects.hashCode(this.traces);
    hash = 41 * hash + Objects.hashCode(this.lvdsGroups);
    return hash;
  }

  /**
   * Requires the exact same class and then compares fields one by one, returning false at the
   * first difference. Children and parameters are compared with their own equals, and the
   * statistics model is compared last.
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
    final Board other = (Board) obj;
    if (this.active != other.active) {
      return false;
    }
    if (this.adcBitCount != other.adcBitCount) {
      return false;
    }
    if (this.tracesBitCount != other.tracesBitCount) {
      return false;
    }
    if (!Objects.equals(this.amcFirmware, other.amcFirmware)) {
      return false;
    }
    if (!Objects.equals(this.rocFirmware, other.rocFirmware)) {
      return false;
    }
    if (!Objects.equals(this.cupVer, other.cupVer)) {
      return false;
    }
    if (!Objects.equals(this.fwVer, other.fwVer)) {
      return false;
    }
    if (!Objects.equals(this.channelList, other.channelList)) {
      return false;
    }
    if (!Objects.equals(this.groupList, other.groupList)) {
      return false;
    }
    if (!Objects.equals(this.vgaList, other.vgaList)) {
      return false;
    }
    if (this.connected != other.connected) {
      return false;
    }
    if (this.connectionType != other.connectionType) {
      return false;
    }
    if (!Objects.equals(this.link, other.link)) {
      return false;
    }
    if (!Objects.equals(this.pid, other.pid)) {
      return false;
    }
    if (this.conetNode != other.conetNode) {
      return false;
    }
    if (this.vmeBaseAddress != other.vmeBaseAddress) {
      return false;
    }
    if (!Objects.equals(this.ipAddress, other.ipAddress)) {
      return false;
    }
    if (this.energyMaxBits != other.energyMaxBits) {
      return false;
    }
    if (this.family != other.family) {
      return false;
    }
    if (this.formFactor != other.formFactor) {
      return false;
    }
    if (!Objects.equals(this.label, other.label)) {
      return false;
    }
    if (!Objects.equals(this.licence, other.licence)) {
      return false;
    }
    if (!Objects.equals(this.licenceValid, other.licenceValid)) {
      return false;
    }
    if (!Objects.equals(this.lvdsGroups, other.lvdsGroups)) {
      return false;
    }
    if (!Objects.equals(this.modelName, other.modelName)) {
      return false;
    }
    if (!Objects.equals(this.parameters, other.parameters)) {
      return false;
    }
    if (this.priority != other.priority) {
      return false;
    }
    if (this.sampleTime != other.sampleTime) {
      return false;
    }
    if (!Objects.equals(this.serialNumber, other.serialNumber)) {
      return false;
    }
    if (!Objects.equals(this.traces, other.traces)) {
      return false;
    }
    return Objects.equals(this.statistics, other.statistics);
  }

  /**
   * Formats model name and serial with a localized pattern looked up under "board.tostring",
   * passing "%s #%s" as the fallback pattern. For model "M" and serial "42" the fallback gives "M
   * #42".
   */
  @Override
  public String toString() {
    return String.format(I18n.getString("board.tostring", "%s #%s"), getModelName(), getSerialNumber());
  }

  /**
   * Copies the observers to an array before dispatch, so a listener can add or remove observers
   * during the loop without a ConcurrentModificationException. Parameter observers run before the
   * general listeners. An exception from any listener propagates and skips the listeners after it.
   */
  private void fireParameterChange(PropertyChangeEvent event) {
    PropertyChangeListener[] arr = parameterObservers.toArray(new PropertyChangeListener[]{});
    for (PropertyChangeListener l : arr) {
      l.propertyChange(event);
    }
    firePropertyChange(event);
  }

}
