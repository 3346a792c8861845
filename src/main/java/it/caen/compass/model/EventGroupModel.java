package it.caen.compass.model;

import it.caen.compass.model.eventbuilding.EventGroup;
import it.caen.compass.model.eventbuilding.EventMember;
import it.caen.compass.model.mementos.EventGroupBaseMemento;
import it.caen.compass.model.mementos.EventGroupMemento;
import it.caen.compass.model.mementos.EventMemberMemento;
import it.caen.compass.model.virtualchannel.VirtualChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

/**
 * The Class EventGroupModel.
 */
public class EventGroupModel extends AbstractModel implements Iterable<EventGroup> {
    // Properties

    /**
     * The default group base name.
     */
    public static final String DEFAULT_GROUP_BASE_NAME = "Group";

    /**
     * The Constant PROP_EVTGRP_ADDED.
     */
    public static final String PROP_EVTGRP_ADDED = "eventGroup_Added";

    /**
     * The Constant PROP_EVTGRP_REMOVED.
     */
    public static final String PROP_EVTGRP_REMOVED = "eventGroup_Removed";

    /**
     * The Constant PROP_EVTMMB_ADDED.
     */
    public static final String PROP_EVTMMB_ADDED = "eventGroup_Member_Added";

    /**
     * The Constant PROP_EVTMMB_REMOVED.
     */
    public static final String PROP_EVTMMB_REMOVED = "eventGroup_Member_Removed";

    /**
     * The Constant PROP_GLOBALINDEX.
     */
    public static final String PROP_GLOBALINDEX = "eventGroup_GlobalIndex";

    /**
     * The Constant PROP_TIMEWINDOW.
     */
    public static final String PROP_TIMEWINDOW = "eventGroup_TimeWindow";


    /**
     * The Constant PROP_SAVING.
     */
    public static final String PROP_SAVING = "eventGroup_Saving";


    /**
     * The Constant PROP_SAVING_MODE.
     */
    public static final String PROP_SAVING_MODE = "eventGroup_Saving_Mode";


    /**
     * The Constant PROP_ENABLE.
     */
    public static final String PROP_ENABLE = "eventGroup_Enable";


    /**
     * The Constant PROP_MANDATORY.
     */
    public static final String PROP_MANDATORY = "eventGroup_Mandatory";


    /**
     * The Constant PROP_MULTIPLICITY.
     */
    public static final String PROP_MULTIPLICITY = "eventGroup_Multiplicity";


    /**
     * The Constant PROP_NAME.
     */
    public static final String PROP_NAME = "eventGroup_Name";

    /**
     * The Constant PROP_GLOB_MULTIPLICITY.
     */
    public static final String PROP_GLOB_MULTIPLICITY = "MasterTrigger_Multiplicity";

    /**
     * The Constant PROP_GLOB_TIMEWINDOW.
     */
    public static final String PROP_GLOB_TIMEWINDOW = "MasterTrigger_TimeWindow";

    /**
     * The groups.
     */
    protected final List<EventGroup> groups;

    /**
     * The config.
     */
    protected final Configuration config;

    /**
     * The cur mult.
     */
    protected int curMult;

    /**
     * The min mult.
     */
    protected int minMult;

    /**
     * The max mult.
     */
    protected int maxMult;

    /**
     * The values mult.
     */
    protected int[] valuesMult;

    /**
     * The time window.
     */
    protected double timeWindow;


    /**
     * Instantiates a new event group model.
     *
     * @param config the config
     */
    public EventGroupModel(Configuration config) {
        groups = new ArrayList<>(); // usiamo un ArrayList qui per mantenere la sequenza degli elementi
        this.config = config;
        curMult = 0;
        minMult = 0;
        maxMult = 0;
        valuesMult = new int[0];
        timeWindow = 1000.0;

        // Creating PropertyChangeListeners for VirtualChannelModel
        VirtualChannelModel virtualChannelModel = config.getVirtualChannelModel();
        virtualChannelModel.addPropertyChangeListener("virtualChannel_removed", e -> {
            // When a virtual channel is removed check if we need to remove it
            // from the members in the eventgroups.
            VirtualChannelModel old = (VirtualChannelModel) e.getOldValue();
            VirtualChannelModel cur = (VirtualChannelModel) e.getNewValue();
            onVirtualChannelRemoved(old, cur);
        });
        virtualChannelModel.addPropertyChangeListener("virtualChannel_globalIndex", e -> {
            // When the global index of a virtual channel is changed, update the vc
            // referenced by a member
            List<Integer> old = (List<Integer>) e.getOldValue();
            List<Integer> cur = (List<Integer>) e.getNewValue();
            onVirtualChannelGlobalIndexUpdate(old, cur);
        });

        // Creating PropertyChangeListeners for EventGroupModel
        addPropertyChangeListener(PROP_EVTGRP_ADDED, e -> {
            // When the event groups are changed, update the model
            updateMultiplicity();
        });
        addPropertyChangeListener(PROP_EVTGRP_REMOVED, e -> {
            // When the event groups are changed, update the model
            updateMultiplicity();
        });
    }

    /**
     * Instantiates a new event group model.
     *
     * @param other the other
     */
    public EventGroupModel(EventGroupModel other) {
        if (other != null) {
            groups = new ArrayList<>(other.groups);
            config = other.config;
            curMult = other.curMult;
            minMult = other.minMult;
            maxMult = other.maxMult;
            valuesMult = other.valuesMult;
            timeWindow = other.timeWindow;
        } else {
            groups = new ArrayList<>();
            config = null;
            curMult = 0;
            minMult = 0;
            maxMult = 0;
            valuesMult = new int[0];
            timeWindow = 1000.0;
        }
    }

    /**
     * Add a new event group to the model.
     *
     * @param name The (suggested) name of the new group.
     * @return The actual name of the new group (obtained from generateNewEventGroupName())
     */
    public String addEventGroup(String name) {
        String newEventGroupName = generateNewEventGroupName(name);
        // Previous state
        EventGroupModel old = new EventGroupModel(this);
        // Actual addition
        groups.add(new EventGroup(this, newEventGroupName));
        // Changing the event group's properties should change the model as well
        addPropertyChangeListener(PROP_ENABLE + newEventGroupName, e -> updateMultiplicity());
        addPropertyChangeListener(PROP_MANDATORY + newEventGroupName, e -> updateMultiplicity());
        // We always set the first enabled by default
        if (groups.size() == 1)
            groups.get(0).setEnable(true);
        // Update global indexes
        updateGlobalIndexes();
        // Notify
        firePropertyChange(PROP_EVTGRP_ADDED, old, this);
        return newEventGroupName;
    }

    /**
     * Remove event group.
     *
     * @param name the name
     */
    public void removeEventGroup(String name) {
        // Previous state
        EventGroupModel old = new EventGroupModel(this);
        // Actual removal
        Iterator<EventGroup> iterator = groups.iterator();
        while (iterator.hasNext()) {
            EventGroup group = iterator.next();
            if (group.getName().equals(name)) {
                iterator.remove();
                removePropertyChangeListener(PROP_ENABLE + name);
                removePropertyChangeListener(PROP_MANDATORY + name);
                break;
            }
        }
        // Update global indexes
        updateGlobalIndexes();
        // Notify
        firePropertyChange(PROP_EVTGRP_REMOVED, old, this);
    }

    /**
     * Resets the event groups model by clearing its content.
     */
    public void resetEventGroups() {
        // Getting a list of the event group names so the we don't modify
        // the list while looping over it.
        ArrayList<String> names = new ArrayList<>(getEventGroupNames());
        for (String name : names) {
            removeEventGroup(name);
        }
    }

    /**
     * Gets the event group.
     *
     * @param name the name
     * @return the event group
     */
    public EventGroup getEventGroup(String name) {
        return groups.stream()
                     .filter(group -> group.getName().equals(name))
                     .findFirst()
                     .orElse(null);
    }

    /**
     * Gets the configuration corresponding to this Event Group model
     *
     * @return the configuration
     */
    public Configuration getConfiguration() {
        return config;
    }

    /**
     * Gets the event group names.
     *
     * @return the event group names
     */
    public List<String> getEventGroupNames() {
        return groups.stream().map(EventGroup::getName).collect(Collectors.toList());
    }

    /**
     * Gets the event group list.
     *
     * @return the event group list
     */
    public List<EventGroup> getEventGroupList() {
        return groups;
    }

    /**
     * Gets the size.
     *
     * @return the size
     */
    public int getSize() {
        return groups.size();
    }

    /**
     * Gets the multiplicity.
     *
     * @return the multiplicity
     */
    public int getMultiplicity() {
        return curMult;
    }

    /**
     * Sets the multiplicity.
     *
     * @param val the new multiplicity
     */
    public void setMultiplicity(int val) {
        if (curMult != val) {
            if (val >= minMult && val <= maxMult) {
                curMult = val;
            }
        }
    }


    /**
     * Sets the multiplicity and broadcast a property change
     *
     * @param val the new multiplicity
     */
    public void setMultiplicityFire(int val) {
        setMultiplicity(val);
        updateMultiplicity();
    }

    /**
     * Gets the min mult.
     *
     * @return the min mult
     */
    public int getMinMult() {
        return minMult;
    }

    /**
     * Sets the min mult.
     *
     * @param minMult the new min mult
     */
    public void setMinMult(int minMult) {
        this.minMult = minMult;
    }


    /**
     * Gets the max mult.
     *
     * @return the max mult
     */
    public int getMaxMult() {
        return maxMult;
    }

    /**
     * Sets the max mult.
     *
     * @param maxMult the new max mult
     */
    public void setMaxMult(int maxMult) {
        this.maxMult = maxMult;
    }

    /**
     * Gets the time window.
     *
     * @return the time window
     */
    public double getTimeWindow() {
        return timeWindow;
    }

    /**
     * Sets the time window.
     *
     * @param timeWindow the new time window
     */
    public void setTimeWindow(double timeWindow) {
        double old = this.timeWindow;
        this.timeWindow = timeWindow;
        firePropertyChange(PROP_GLOB_TIMEWINDOW, old, timeWindow);
    }

    /**
     * Update multiplicity.
     */
    protected void updateMultiplicity() {
        // Memorizing the old values and updating
        // the fields
        int old = curMult;
        int old_min = minMult;
        int old_max = maxMult;
        minMult = 0;
        maxMult = 0;
        for (EventGroup group : groups) {
            if (group.isEnable()) {
                if (group.isMandatory()) {
                    minMult++;
                }
                maxMult++;
            }
        }
        minMult = Math.max(1, minMult);
        maxMult = Math.min(maxMult, groups.size());
        // Preparing the multiplicity interval
        // to be filled in the combo box model
        valuesMult = new int[maxMult - minMult + 1];
        Arrays.setAll(valuesMult, i -> minMult + i);
        setMultiplicity(Math.max(minMult, Math.min(curMult, maxMult)));
        firePropertyChange(PROP_GLOB_MULTIPLICITY, List.of(old_min, old_max, old), List.of(minMult, maxMult, curMult));
    }

    /**
     * Gets the multiplicity model.
     *
     * @return the multiplicity model
     */
    public ComboBoxModel getMultiplicityModel() {
        DefaultComboBoxModel<Integer> multModel = new DefaultComboBoxModel<>();
        for (int val : valuesMult)
            multModel.addElement(val);
        return multModel;
    }

    /**
     * By removing a virtual channel, all the channels referencing it
     * must be updated.
     *
     * @param old The previous virtual channel model.
     * @param cur The current virtual channel model.
     */
    private void onVirtualChannelRemoved(VirtualChannelModel old, VirtualChannelModel cur) {
        // If the old virtual channels are null there's nothing to do...
        if (old == null || old.getVirtualChannelList() == null)
            return;
        // Removing all the channels that have no more virtual channels
        // in the new model.
        for (VirtualChannel virtual : old) {
            if (cur != null && cur.getVirtualChannelNames().contains(virtual.getName()))
                continue;
            int channel = virtual.getGlobalIndex();
            // Removing the channel from the event groups
            for (EventGroup group : groups)
                group.removeVirtualChannel(channel);
        }
    }

    /**
     * When virtual channel global indexes are changed, we update the global index
     * of the referencing channels in the event group model.
     *
     * @param old The previous list of global indexes.
     * @param cur The current list of global indexes.
     */
    private void onVirtualChannelGlobalIndexUpdate(List<Integer> old, List<Integer> cur) {
        // Preparing a mapping for faster lookup
        Map<Integer, Integer> indexMapping = new HashMap<>();
        for (int i = 0; i < old.size(); ++i) {
            indexMapping.put(old.get(i), cur.get(i));
        }
        // Updating all the virtual channels accordingly
        for (EventGroup group : groups) {
            for (EventMember member : group) {
                if (member.isVirtual()) {
                    Integer newIndex = indexMapping.get(member.getChannel());
                    if (newIndex != null) {
                        member.setChannel(newIndex);
                    }
                }
            }
        }
    }

    /**
     * Update the indexes of the event groups following the
     * one (from 0 to N) implied by the groups ArrayList.
     */
    protected void updateGlobalIndexes() {
        List<Integer> old = new ArrayList<>();
        List<Integer> cur = new ArrayList<>();
        int i = 0;
        for (EventGroup group : groups) {
            old.add(group.getGlobalIndex());
            group.setGlobalIndex(i++);
            cur.add(group.getGlobalIndex());
        }
        firePropertyChange(PROP_GLOBALINDEX, old, cur);
    }

    /**
     * Check if the given name is a valid event group name, according to:
     * - has at least one char
     * - doesn't contain spaces (also multiple consecutive spaces)
     * - doesn't contain spaces at the beginning and at the end
     *
     * @param name the name to verify
     * @return true, if the name is valid
     */
    public static boolean checkValidEventGroupName(String name) {
        if (name == null)
            return false;
        if (!name.trim().equals(name))
            return false;
        if (name.contains(" "))
            return false;
        if (name.equals(""))
            return false;
        return true;
    }


    /**
     * Generate new event group name using the following algorithm:
     * <p>
     * - first try using just the basename
     * - if it already exists, try with basename+1
     * - if it already exists, try with basename+2
     * - ...
     * <p>
     * until a good name is found.
     * <p>
     * NOTE: To be used also by the addEventGroup() method!
     *
     * @param basename Base name of the event group.
     * @return the name of the event group.
     */
    public String generateNewEventGroupName(String basename) {
        int counter = 0;
        while (true) {
            String candidate = counter == 0 ? basename : basename + counter;
            boolean exists = groups.stream().anyMatch(g -> g.getName().equals(candidate));
            if (!exists)
                return candidate;
            counter++;
        }
    }

    /**
     * Save the model to memento.
     *
     * @return the event group memento
     */
    public EventGroupMemento saveToMemento() {
        EventGroupMemento memento = new EventGroupMemento();
        for (EventGroup group : groups) {
            memento.addEventGroup(group.getName());
            for (EventMember member : group) {
                memento.getEventGroup(group.getName()).addMember(member.getBoard(), member.getChannel(),
                        member.isVirtual());
            }
            memento.getEventGroup(group.getName()).setCurMult(group.getMultiplicity());
            memento.getEventGroup(group.getName()).setEnable(group.isEnable());
            memento.getEventGroup(group.getName()).setMandatory(group.isMandatory());
            memento.getEventGroup(group.getName()).setSaved(group.isSaved());
            memento.getEventGroup(group.getName()).setTimeWindow(group.getTimeWindow());
            memento.getEventGroup(group.getName()).setGlobalIndex(group.getGlobalIndex());
            memento.getEventGroup(group.getName()).setSavingMode(group.getSavingMode());
            memento.getEventGroup(group.getName()).setOldName(group.getOldName());
        }
        memento.setMinMult(getMinMult());
        memento.setMaxMult(getMaxMult());
        memento.setCurMult(getMultiplicity());
        memento.setTimeWindow(getTimeWindow());
        return memento;
    }


    /**
     * Restore from memento.
     *
     * @param memento the memento
     */
    public void restoreFromMemento(EventGroupMemento memento) {
        resetEventGroups();
        for (EventGroupBaseMemento groupMemento : memento) {
            addEventGroup(groupMemento.getName());
            for (EventMemberMemento memberMemento : groupMemento) {
                if (memberMemento.isVirtual())
                    getEventGroup(groupMemento.getName()).addVirtualChannel(memberMemento.getChannel());
                else
                    getEventGroup(groupMemento.getName()).addDPPChannel(memberMemento.getBoard(), memberMemento.getChannel());
            }
            getEventGroup(groupMemento.getName()).setEnable(groupMemento.isEnable());
            getEventGroup(groupMemento.getName()).setMandatory(groupMemento.isMandatory());
            getEventGroup(groupMemento.getName()).setSaved(groupMemento.isSaved());
            getEventGroup(groupMemento.getName()).setMultiplicity(groupMemento.getCurMult());
            getEventGroup(groupMemento.getName()).setTimeWindow(groupMemento.getTimeWindow());
            getEventGroup(groupMemento.getName()).setGlobalIndex(groupMemento.getGlobalIndex());
            getEventGroup(groupMemento.getName()).setSavingMode(groupMemento.getSavingMode());
            getEventGroup(groupMemento.getName()).setOldName(groupMemento.getOldName());
        }
        setMinMult(memento.getMinMult());
        setMaxMult(memento.getMaxMult());
        setMultiplicity(memento.getCurMult());
        setTimeWindow(memento.getTimeWindow());
        updateMultiplicity();
    }


    /*
     * (non-Javadoc)
     *
     * @see java.lang.Iterable#iterator()
     */
    @Override
    public Iterator<EventGroup> iterator() {
        return groups.iterator();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 59 * hash + Objects.hashCode(this.groups);
        hash = 59 * hash + this.curMult;
        hash = 59 * hash + this.minMult;
        hash = 59 * hash + this.maxMult;
        hash = 59 * hash + Arrays.hashCode(this.valuesMult);
        hash = 59 * hash + (int) (Double.doubleToLongBits(this.timeWindow) ^ (Double.doubleToLongBits(this.timeWindow) >>> 32));
        return hash;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final EventGroupModel other = (EventGroupModel) obj;
        if (this.curMult != other.curMult)
            return false;
        if (this.minMult != other.minMult)
            return false;
        if (this.maxMult != other.maxMult)
            return false;
        if (Double.doubleToLongBits(this.timeWindow) != Double.doubleToLongBits(other.timeWindow))
            return false;
        if (!Objects.equals(this.groups, other.groups))
            return false;
        return Arrays.equals(this.valuesMult, other.valuesMult);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "EventGroupModel{" + "groups=" + groups + ", curMult=" + curMult + ", minMult=" + minMult +
                ", maxMult=" + maxMult + ", valuesMult=" + valuesMult + ", timeWindow=" + timeWindow + '}';
    }


}
