package it.caen.compass.model;

import it.caen.compass.model.eventbuilding.EventMember;
import it.caen.compass.model.mementos.EventMemberMemento;
import it.caen.compass.model.mementos.VirtualChannelBaseMemento;
import it.caen.compass.model.mementos.VirtualChannelMemento;
import it.caen.compass.model.virtualchannel.VirtualChannel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Model class for virtual channels
 */
public class VirtualChannelModel extends AbstractModel implements Iterable<VirtualChannel> {

    /**
     * Default base name for a virtual channel
     */
    public static final String DEFAULT_VIRTUAL_BASE_NAME = "Virtual";
    /**
     * Default name of the virtual board
     */
    public static final String DEFAULT_VIRTUAL_BOARD_NAME = "VIRTUAL";

    /**
     * Property for a virtual channel being added
     */
    public static final String PROP_VRTCHN_ADDED = "virtualChannel_added";
    /**
     * Property for a virtual channel being removed
     */
    public static final String PROP_VRTCHN_REMOVED = "virtualChannel_removed";
    /**
     * Property for a virtual member being added
     */
    public static final String PROP_VRTMMB_ADDED = "virtualChannel_member_added";
    /**
     * Property for a virtual member being removed
     */
    public static final String PROP_VRTMMB_REMOVED = "virtualChannel_member_removed";
    /**
     * Property for a virtual channel being changed
     */
    public static final String PROP_GLOBALINDEX = "virtualChannel_globalIndex";
    /**
     * Property for a virtual channel being changed
     */
    public static final String PROP_TIMEWINDOW = "virtualChannel_timeWindow";
    /**
     * Property for a virtual channel being changed
     */
    public static final String PROP_ENABLE = "virtualChannel_enable";
    /**
     * Property for a virtual channel being changed
     */
    public static final String PROP_MULTIPLICITY = "virtualChannel_multiplicity";
    /**
     * Property for a virtual channel being changed
     */
    public static final String PROP_NAME = "virtualChannel_name";
    /**
     * Property for a virtual channel being changed
     */
    public static final String PROP_EBIN = "virtualChannel_Ebin";
    /**
     * Property for a virtual channel being changed
     */
    public static final String PROP_PSDBIN = "virtualChannel_PSDbin";
    /**
     * Property for a virtual channel being changed
     */
    public static final String PROP_TBIN = "virtualChannel_Tbin";
    /**
     * Property for a virtual channel being changed
     */
    public static final String PROP_TOFBIN = "virtualChannel_TOFbin";
    /**
     * Property for a virtual channel being changed
     */
    public static final String PROP_E2DBIN = "virtualChannel_E2dbin";
    /**
     * Property for a virtual channel being changed
     */
    public static final String PROP_PSD2DBIN = "virtualChannel_PSD2dbin";
    /**
     * Property for a virtual channel being changed
     */
    public static final String PROP_TOF2DBIN = "virtualChannel_TOF2dbin";
    /**
     * Property for a virtual channel being changed
     */
    public static final String PROP_TMIN = "virtualChannel_Tmin";
    /**
     * Property for a virtual channel being changed
     */
    public static final String PROP_TMAX = "virtualChannel_Tmax";
    /**
     * Property for a virtual channel being changed
     */
    public static final String PROP_TOFMIN = "virtualChannel_TOFmin";
    /**
     * Property for a virtual channel being changed
     */
    public static final String PROP_TOFMAX = "virtualChannel_TOFmax";
    /**
     * Property for a virtual channel being changed
     */
    public static final String PROP_COARSEGAIN = "virtualChannel_coarseGain";
    /**
     * Property for a virtual channel being changed
     */
    public static final String PROP_CALIBRATIONC0 = "virtualChannel_calibrationC0";
    /**
     * Property for a virtual channel being changed
     */
    public static final String PROP_CALIBRATIONC1 = "virtualChannel_calibrationC1";
    /**
     * Property for a virtual channel being changed
     */
    public static final String PROP_CALIBRATIONC2 = "virtualChannel_calibrationC2";
    /**
     * Property for a virtual channel being changed
     */
    public static final String PROP_CALIBRATIONUNIT = "virtualChannel_calibrationUnit";

    /**
     * Lists allowed energy bin values in #bins
     */
    public static final Integer[] ENERGYBINVALUES = {16384, 8192, 4096, 2048, 1024, 512, 256};
    /**
     * Lists allowed PSD bin values in #bins
     */
    public static final Integer[] PSDBINVALUES = {16384, 8192, 4096, 2048, 1024};
    /**
     * Lists allowed time bin values in ps
     */
    public static final Integer[] TIMEBINVALUES = {10000, 5000, 2000, 1000, 500, 200, 100};
    /**
     * Lists allowed scatter bin values
     */
    public static final Integer[] SCATTERBINVALUES = {1024, 512, 256, 128};
    /**
     * Default value for C0 calibration coefficient
     */
    public static final double DEFAULT_C0 = 0;
    /**
     * Default value for C1 calibration coefficient
     */
    public static final double DEFAULT_C1 = 1;
    /**
     * Default value for C2 calibration coefficient
     */
    public static final double DEFAULT_C2 = 0;
    /**
     * Default value for minimum TAC value for histograms
     */
    public static final double DEFAULT_TMIN = 0;
    /**
     * Default value for maximum TAC value for histograms
     */
    public static final double DEFAULT_TMAX = 10000;
    /**
     * Default value for minimum TOF value for histograms
     */
    public static final double DEFAULT_TOFMIN = -1000;
    /**
     * Default value for maximum TOF value for histograms
     */
    public static final double DEFAULT_TOFMAX = 1000;
    /**
     * Default value of the coincidence time window, in ps
     */
    public static final double DEFAULT_TIMEWINDOW = 1000;
    /**
     * Lists all possible values for the coarse gain
     */
    public static final Double[] COARSEGAINVALUES = {8.0, 4.0, 2.0, 1.0, 0.5, 0.25, 0.125};
    /**
     * Lists all possible values for the energy calibration unit
     */
    public static final String[] ENERGYUNITVALUES = {"keV", "MeV"};

    /**
     * Lists all the virtual channels defined
     */
    protected final List<VirtualChannel> virtuals;
    /**
     * The model class for the overall application's configuration
     */
    protected final Configuration config;

    /**
     * Class constructor without a configuration
     */
    public VirtualChannelModel() {
        virtuals = new ArrayList<>();
        config = null;
    }

    /**
     * Class constructor
     *
     * @param config The global application configuration
     */
    public VirtualChannelModel(Configuration config) {
        virtuals = new ArrayList<>();
        this.config = config;
    }

    /**
     * Constructor based on a known VirtualChannelModel object
     *
     * @param other A known instance of the VirtualChannelModel object
     */
    public VirtualChannelModel(VirtualChannelModel other) {
        if (other != null) {
            virtuals = new ArrayList<>(other.virtuals);
            config = other.config;
        } else {
            virtuals = new ArrayList<>();
            config = null;
        }
    }

    /**
     * Adds a new 'virtual' channel
     *
     * @param name The name used for the new virtual channel
     * @return A string with the channel's name
     */
    public String addVirtualChannel(final String name) {
        String newVirtualChannelName = generateNewVirtualChannelName(name);

        VirtualChannelModel old = new VirtualChannelModel(this);
        virtuals.add(new VirtualChannel(this, newVirtualChannelName));
        updateGlobalIndexes();
        firePropertyChange(PROP_VRTCHN_ADDED, old, this);

        return newVirtualChannelName;
    }

    /**
     * Removes a 'virtual' channel from the list
     *
     * @param name Name of the channel to be removed
     */
    public void removeVirtualChannel(final String name) {
        VirtualChannelModel old = new VirtualChannelModel(this);

        VirtualChannel virtual = getVirtualChannel(name);
        if (virtual != null) {
            virtuals.remove(virtual);
        }
        updateGlobalIndexes();
        firePropertyChange(PROP_VRTCHN_REMOVED, old, this);
    }

    /**
     * Removes all the virtual channels from the list
     */
    public void resetVirtualChannels() {
        List<String> names = new ArrayList<>(getVirtualChannelNames());
        for (String name : names) {
            removeVirtualChannel(name);
        }
    }

    /**
     * Returns the virtual channel with the given name (or null)
     *
     * @param name Name to be fetched
     * @return The target VirtualChannel object
     */
    public VirtualChannel getVirtualChannel(final String name) {
        return virtuals.stream().filter(virtual -> virtual.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * Returns the virtual channel with the given global index (or null)
     *
     * @param index Global index to be fetched
     * @return The target VirtualChannel object
     */
    public VirtualChannel getVirtualChannelByGlobalIndex(int index) {
        return virtuals.stream().filter(virtual -> virtual.getGlobalIndex() == index).findFirst().orElse(null);
    }

    /**
     * Returns the first selected virtual channel in the list (or null)
     *
     * @return The selected VirtualChannel object
     */
    public VirtualChannel getSelectedVirtualChannel() {
        return virtuals.stream().filter(virtual -> virtual.isSelected()).findFirst().orElse(null);
    }

    /**
     * Returns the global configuration model
     *
     * @return The global Configuration object the list of virtual members belongs to
     */
    public Configuration getConfiguration() {
        return config;
    }

    /**
     * Returns the names of all defined virtual channels
     *
     * @return The List<String> with virtual channel names
     */
    public List<String> getVirtualChannelNames() {
        return virtuals.stream().map(VirtualChannel::getName).collect(Collectors.toList());
    }

    /**
     * Returns the list of all defined virtual channels
     *
     * @return The List<VirtualChannel> with virtual channel objects
     */
    public List<VirtualChannel> getVirtualChannelList() {
        return virtuals;
    }

    /**
     * Returns the total number of defined virtual channels in the list
     *
     * @return The number of virtual channels set
     */
    public int getSize() {
        return virtuals.size();
    }

    /**
     * Sets, or update, all the global indexes for the virtual channels
     */
    protected void updateGlobalIndexes() {
        List<Integer> old = new ArrayList<>();
        List<Integer> cur = new ArrayList<>();
        int i = 0;
        for (VirtualChannel virtual : virtuals) {
            old.add(virtual.getGlobalIndex());
            virtual.setGlobalIndex(i++);
            cur.add(virtual.getGlobalIndex());
        }
        firePropertyChange(PROP_GLOBALINDEX, old, cur);
    }

    /**
     * Generates a new valid name for a new virtual channel
     *
     * @param name The name used as hint for the new virtual channel
     * @return A valid (and unique) string for a new virtual channel
     */
    public String generateNewVirtualChannelName(final String name) {
        int counter = 0;
        while (true) {
            String candidate;
            if (counter == 0) {
                candidate = name;
            } else {
                candidate = name + counter;
            }
            boolean exists = virtuals.stream().anyMatch(v -> v.getName().equals(candidate));
            if (!exists) {
                return candidate;
            }
            counter++;
        }
    }

    /**
     * Returns a memento with all the information of the current virtual channels
     *
     * @return The newly created memento
     */
    public VirtualChannelMemento saveToMemento() {
        VirtualChannelMemento memento = new VirtualChannelMemento();
        for (VirtualChannel virtual : virtuals) {
            memento.addVirtualChannel(virtual.getName());
            for (EventMember member : virtual) {
                memento.getVirtualChannel(virtual.getName()).addMember(member.getBoard(), member.getChannel(), member.isVirtual());
            }
            memento.getVirtualChannel(virtual.getName()).setBinE(virtual.getBinE());
            memento.getVirtualChannel(virtual.getName()).setBinPSD(virtual.getBinPSD());
            memento.getVirtualChannel(virtual.getName()).setBinT(virtual.getBinT());
            memento.getVirtualChannel(virtual.getName()).setBinTOF(virtual.getBinTOF());
            memento.getVirtualChannel(virtual.getName()).setBinE2D(virtual.getBinE2D());
            memento.getVirtualChannel(virtual.getName()).setBinPSD2D(virtual.getBinPSD2D());
            memento.getVirtualChannel(virtual.getName()).setBinTOF2D(virtual.getBinTOF2D());
            memento.getVirtualChannel(virtual.getName()).setTMin(virtual.getTMin());
            memento.getVirtualChannel(virtual.getName()).setTMax(virtual.getTMax());
            memento.getVirtualChannel(virtual.getName()).setTOFMin(virtual.getTOFMin());
            memento.getVirtualChannel(virtual.getName()).setTOFMax(virtual.getTOFMax());
            memento.getVirtualChannel(virtual.getName()).setCoarseGain(virtual.getCoarseGain());
            memento.getVirtualChannel(virtual.getName()).setCalibrationC0(virtual.getCalibrationC0());
            memento.getVirtualChannel(virtual.getName()).setCalibrationC1(virtual.getCalibrationC1());
            memento.getVirtualChannel(virtual.getName()).setCalibrationC2(virtual.getCalibrationC2());
            memento.getVirtualChannel(virtual.getName()).setCalibrationUnit(virtual.getCalibrationUnit());
            memento.getVirtualChannel(virtual.getName()).setCurMult(virtual.getMultiplicity());
            memento.getVirtualChannel(virtual.getName()).setGlobalIndex(virtual.getGlobalIndex());
            memento.getVirtualChannel(virtual.getName()).setTimeWindow(virtual.getTimeWindow());
            memento.getVirtualChannel(virtual.getName()).setEnable(virtual.isEnable());
            memento.getVirtualChannel(virtual.getName()).setOldName(virtual.getOldName());
        }
        return memento;
    }

    /**
     * Restores the saved information of a given memento
     *
     * @param memento The memento to be analyzed
     */
    public void restoreFromMemento(VirtualChannelMemento memento) {
        resetVirtualChannels();
        for (VirtualChannelBaseMemento virtualMemento : memento) {
            addVirtualChannel(virtualMemento.getName());
            for (EventMemberMemento memberMemento : virtualMemento) {
                getVirtualChannel(virtualMemento.getName()).addDPPChannel(memberMemento.getBoard(), memberMemento.getChannel());
            }

            getVirtualChannel(virtualMemento.getName()).setBinE(virtualMemento.getBinE());
            getVirtualChannel(virtualMemento.getName()).setBinPSD(virtualMemento.getBinPSD());
            getVirtualChannel(virtualMemento.getName()).setBinT(virtualMemento.getBinT());
            getVirtualChannel(virtualMemento.getName()).setBinTOF(virtualMemento.getBinTOF());
            getVirtualChannel(virtualMemento.getName()).setBinE2D(virtualMemento.getBinE2D());
            getVirtualChannel(virtualMemento.getName()).setBinPSD2D(virtualMemento.getBinPSD2D());
            getVirtualChannel(virtualMemento.getName()).setBinTOF2D(virtualMemento.getBinTOF2D());
            getVirtualChannel(virtualMemento.getName()).setTMin(virtualMemento.getTMin());
            getVirtualChannel(virtualMemento.getName()).setTMax(virtualMemento.getTMax());
            getVirtualChannel(virtualMemento.getName()).setTOFMin(virtualMemento.getTOFMin());
            getVirtualChannel(virtualMemento.getName()).setTOFMax(virtualMemento.getTOFMax());
            getVirtualChannel(virtualMemento.getName()).setCoarseGain(virtualMemento.getCoarseGain());
            getVirtualChannel(virtualMemento.getName()).setCalibrationC0(virtualMemento.getCalibrationC0());
            getVirtualChannel(virtualMemento.getName()).setCalibrationC1(virtualMemento.getCalibrationC1());
            getVirtualChannel(virtualMemento.getName()).setCalibrationC2(virtualMemento.getCalibrationC2());
            getVirtualChannel(virtualMemento.getName()).setCalibrationUnit(virtualMemento.getCalibrationUnit());
            getVirtualChannel(virtualMemento.getName()).setMultiplicity(virtualMemento.getCurMult());
            getVirtualChannel(virtualMemento.getName()).setGlobalIndex(virtualMemento.getGlobalIndex());
            getVirtualChannel(virtualMemento.getName()).setTimeWindow(virtualMemento.getTimeWindow());
            getVirtualChannel(virtualMemento.getName()).setEnable(virtualMemento.isEnable());
            getVirtualChannel(virtualMemento.getName()).setOldName(virtualMemento.getOldName());
        }
    }

    @Override
    public Iterator<VirtualChannel> iterator() {
        return virtuals.iterator();
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 71 * hash + Objects.hashCode(this.virtuals);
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
        final VirtualChannelModel other = (VirtualChannelModel) obj;
        return Objects.equals(this.virtuals, other.virtuals);
    }

    @Override
    public String toString() {
        return "VirtualChannelModel{" + "virtuals=" + virtuals + '}';
    }

    /**
     * Checks if the specified virtual channel name is valid
     *
     * @param name Tested name
     * @return TRUE if the selected name is acceptable
     */
    public static boolean checkValidVirtualChannelName(String name) {

        if (name == null) {
            return false;
        }

        if (!name.trim().equals(name)) {
            return false;
        }

        if (name.contains(" ")) {
            return false;
        }

        if (name.equals("")) {
            return false;
        }

        return true;
    }
}
