/*
 * Extends the base event group with mandatory, saved and saving-mode flags, and each setter
 * reports its change through the parent model's firePropertyChange, most with the group name
 * appended to the event key so listeners can subscribe per group. Member changes go through
 * addMember and removeMember. Each of these snapshots the group with the copy constructor, mutates
 * it, calls updateMultiplicity, then sends the snapshot as the old value and this group as the new
 * one.
 */
package it.caen.compass.model.eventbuilding;

import it.caen.compass.model.AbstractEventGroup;
import it.caen.compass.model.EventGroupModel;

import java.util.Objects;

public class EventGroup extends AbstractEventGroup {
    protected boolean isMandatory;
    protected boolean isSaved;
    protected EventGroupSavingMode savingMode;

    public EventGroup(EventGroupModel parent, String name) {
        super(parent, name);
        this.isMandatory = false;
        this.isSaved = false;
        this.savingMode = EventGroupSavingMode.FREE_RUNNING;
    }

    /**
     * Copy constructor used to build the old-value snapshot for change events; it copies the three
     * local flags and leaves the base fields to the super copy constructor.
     */
    public EventGroup(EventGroup other) {
        super(other);
        this.isMandatory = other.isMandatory;
        this.isSaved = other.isSaved;
        this.savingMode = other.savingMode;
    }

    @Override
    protected void addMember(EventMember member) {
        // The snapshot must be taken before super.addMember, or the old and new values would show
        // the same membership.
        EventGroup old = new EventGroup(this);
        super.addMember(member);
        updateMultiplicity();
        // The key is the prefix plus the group name, e.g. group "G1" fires
        // "eventGroup_Member_AddedG1"; the table model registers on exactly that key.
        parent.firePropertyChange("eventGroup_Member_Added"+ name, old, this);
    }

    public void addDPPChannel(String board, int channel) {
        addMember(new EventMember(board, channel, false));
    }

    public void addVirtualChannel(int channel) {
        // Every virtual channel uses the board name "virtual", the same key the virtual table
        // layout uses for its single row.
        addMember(new EventMember("virtual", channel, true));
    }

    @Override
    protected void removeMember(EventMember member) {
        EventGroup old = new EventGroup(this);
        super.removeMember(member);
        updateMultiplicity();
        parent.firePropertyChange("eventGroup_Member_Removed"+ name, old, this);
    }

    public void removeDPPChannel(String board, int channel) {
        // The temporary member carries the board, channel and virtual flag that EventMember.equals
        // compares.
        removeMember(new EventMember(board, channel, false));
    }

    public void removeVirtualChannel(int channel) {
        removeMember(new EventMember("virtual", channel, true));
    }

    public void setMandatory(boolean mandatory){
        boolean old = isMandatory;
        this.isMandatory = mandatory;
        parent.firePropertyChange("eventGroup_Mandatory"+ name, old, mandatory);
    }
    
    public boolean isMandatory(){
        return this.isMandatory;
    }
    
    public void setSaved(boolean isSaved){
        boolean old = this.isSaved;
        this.isSaved = isSaved;
        parent.firePropertyChange("eventGroup_Saving"+ name, old, isSaved);
    }
    
    public boolean isSaved(){
        return this.isSaved;
    }
    
    @Override
    public void setEnable(boolean isEnable){
        // The prior value is read before the base setter runs, so the event carries the state
        // before the change.
        boolean old = this.isEnable;
        super.setEnable(isEnable);
        parent.firePropertyChange("eventGroup_Enable"+ name, old, isEnable);
    }

    @Override
    public void setTimeWindow(double timeWindow){
        double old = this.timeWindow;
        super.setTimeWindow(timeWindow);
        parent.firePropertyChange("eventGroup_TimeWindow"+ name, old, timeWindow);
    }
    
    @Override
    public void setMultiplicity(int val){
        // curMult is captured before super.setMultiplicity so the event reports the previous
        // multiplicity.
        int old = curMult;
        super.setMultiplicity(val);
        parent.firePropertyChange("eventGroup_Multiplicity"+ name, old, val);
    }

    public EventGroupSavingMode getSavingMode() {
        return savingMode;
    }

    public void setSavingMode(EventGroupSavingMode mode){
        EventGroupSavingMode old = this.savingMode;
        this.savingMode = mode;
        parent.firePropertyChange("eventGroup_Saving_Mode"+ name, old, mode);
    }
    
    /**
     * The event key has no group-name suffix, so a single listener on "eventGroup_Name" sees
     * renames of any group, with the old and new names as its values.
     */
    public void Rename(String name){
        String old = this.name;
        super.setName(name);
        parent.firePropertyChange("eventGroup_Name", old, name);
    }

    @Override
    public int hashCode() {
        // Mixes the three local fields with multiplier 11 and adds the base hash, covering the
        // same fields that equals compares before it defers to super.equals.
        int hash = 5;
        hash = 11 * hash + (this.isMandatory ? 1 : 0);
        hash = 11 * hash + (this.isSaved ? 1 : 0);
        hash = 11 * hash + Objects.hashCode(this.savingMode);
        return hash + super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Requires an exact class match, so an EventGroup never equals an instance of a subclass.
        if (getClass() != obj.getClass()) return false;
        final EventGroup other = (EventGroup) obj;
        if (this.isMandatory != other.isMandatory) return false;
        if (this.isSaved != other.isSaved) return false;
        if (this.savingMode != other.savingMode) return false;
        return super.equals(obj);
    }


}
