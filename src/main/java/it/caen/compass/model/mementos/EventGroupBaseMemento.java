/*
 * Holds the saved state of one event group: flags, multiplicity, time window, global index, saving
 * mode, current and old name, and an ordered list of member mementos. JAXB maps it by field to a
 * "group" element, with each member written as an "entry". Members are added with addMember and
 * read back by position, by equal value, or through iteration over the list itself. Two
 * comparisons are offered: equals matches on the current name, while equalsExceptName matches this
 * group's old name against the other group's current name.
 */
package it.caen.compass.model.mementos;

import it.caen.compass.model.eventbuilding.EventGroupSavingMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "group")
@XmlAccessorType(XmlAccessType.FIELD)
public class EventGroupBaseMemento implements Iterable<EventMemberMemento>{
    private int curMult = 0;
    private boolean isEnable = false;
    private boolean isSaved = false;
    private boolean isMandatory = false;
    private double timeWindow = 0.0;
    private int globalIndex = -1;
    private EventGroupSavingMode savingMode = EventGroupSavingMode.FREE_RUNNING;

    /**
     * Insertion order is kept, and both getMember(int) and the equality checks depend on it.
     */
    @XmlElement(name = "entry")
    private final List<EventMemberMemento> group = new ArrayList<>();
    private String name = "";
    private String old_name = "";

    public EventGroupBaseMemento() {
    }

    /**
     * Adds a placeholder member with an empty board, channel 0 and the virtual flag off.
     */
    public void addMember() {
        group.add(new EventMemberMemento());
    }

    public void addMember(String board, int channel, boolean virtual) {
        group.add(new EventMemberMemento(board, channel, virtual));
    }

    /**
     * An out-of-range index, negative ones included, returns null instead of throwing.
     */
    public final EventMemberMemento getMember(int index) {
        if (index >= 0 && index < group.size())
            return group.get(index);
        return null;
    }

    /**
     * Returns the first stored member equal by value (board, channel and virtual flag), which need
     * not be the same instance. A null argument matches only a null entry.
     */
    public final EventMemberMemento getMember(EventMemberMemento member) {
        return group.stream().filter(m -> Objects.equals(m, member)).findFirst().orElse(null);
    }

    public final int getSize() {
        return group.size();
    }

    public int getCurMult() {
        return curMult;
    }

    public void setCurMult(int curMult) {
        this.curMult = curMult;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public boolean isSaved() {
        return isSaved;
    }

    public void setSaved(boolean isSaved) {
        this.isSaved = isSaved;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public void setMandatory(boolean mandatory) {
        isMandatory = mandatory;
    }

    public double getTimeWindow() {
        return timeWindow;
    }

    public void setTimeWindow(double timeWindow) {
        this.timeWindow = timeWindow;
    }

    public int getGlobalIndex() { return globalIndex; }

    public void setGlobalIndex(int globalIndex) { this.globalIndex = globalIndex; }

    public EventGroupSavingMode getSavingMode() { return savingMode; }

    public void setSavingMode(EventGroupSavingMode savingMode) { this.savingMode = savingMode; }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOldName() {
        return old_name;
    }

    public void setOldName(String old_name) {
        this.old_name = old_name;
    }

    @Override
    public Iterator<EventMemberMemento> iterator() {
        // This is the list's own iterator, so calling its remove changes the group.
        return group.iterator();
    }

    // Matches this group's previous name against the other group's current name
    public boolean equalsExceptName(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // The relation is not symmetric. If a has old name "A" and b has name "A",
        // a.equalsExceptName(b) can be true while b.equalsExceptName(a) compares b's old name with
        // a's name instead.
        final EventGroupBaseMemento other = (EventGroupBaseMemento) obj;
        if (this.curMult != other.curMult) {
            return false;
        }
        if (this.isEnable != other.isEnable) {
            return false;
        }
        if (this.isSaved != other.isSaved) {
            return false;
        }
        if (this.isMandatory != other.isMandatory) {
            return false;
        }
        // Comparing raw bits makes NaN equal NaN and makes 0.0 differ from -0.0, the same rule
        // hashCode uses.
        if (Double.doubleToLongBits(this.timeWindow) != Double.doubleToLongBits(other.timeWindow)) {
            return false;
        }
        if (this.globalIndex != other.globalIndex) {
            return false;
        }
        if (this.savingMode != other.savingMode) {
            return false;
        }
        if (!Objects.equals(this.old_name, other.name)) {
            return false;
        }
        return Objects.equals(this.group, other.group);
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 37 * hash + this.curMult;
        hash = 37 * hash + (this.isEnable ? 1 : 0);
        hash = 37 * hash + (this.isSaved ? 1 : 0);
        hash = 37 * hash + (this.isMandatory ? 1 : 0);
        // Folds the 64 bits of the double into 32 by XOR-ing the high half onto the low half.
        hash = 37 * hash + (int) (Double.doubleToLongBits(this.timeWindow) ^ (Double.doubleToLongBits(this.timeWindow) >>> 32));
        hash = 37 * hash + this.globalIndex;
        hash = 37 * hash + Objects.hashCode(this.savingMode);
        hash = 37 * hash + Objects.hashCode(this.group);
        hash = 37 * hash + Objects.hashCode(this.name);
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
        final EventGroupBaseMemento other = (EventGroupBaseMemento) obj;
        if (this.curMult != other.curMult) {
            return false;
        }
        if (this.isEnable != other.isEnable) {
            return false;
        }
        if (this.isSaved != other.isSaved) {
            return false;
        }
        if (this.isMandatory != other.isMandatory) {
            return false;
        }
        if (Double.doubleToLongBits(this.timeWindow) != Double.doubleToLongBits(other.timeWindow)) {
            return false;
        }
        if (this.globalIndex != other.globalIndex) {
            return false;
        }
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        if (this.savingMode != other.savingMode) {
            return false;
        }
        // List equality is element by element and depends on order, so the same members in a
        // different order are unequal.
        return Objects.equals(this.group, other.group);
    }
}
