/*
 * Holds an ordered list of named event groups along with overall multiplicity values and a time
 * window. JAXB maps it by field to an "eventGroup" element. Groups are created by name with
 * addEventGroup, then found by name or by iterating the list.
 */
package it.caen.compass.model.mementos;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "eventGroup")
@XmlAccessorType(XmlAccessType.FIELD)
public class EventGroupMemento implements Iterable<EventGroupBaseMemento> {
    protected final List<EventGroupBaseMemento> groups = new ArrayList<>();

    protected int curMult = 0;
    /**
     * With no initializer, minMult starts at 0, while timeWindow starts at 1000.0.
     */
    protected int minMult;
    protected int maxMult = 0;
    protected double timeWindow = 1000.0;

    public EventGroupMemento() {
    }

    /**
     * Names are not checked for duplicates. Adding an existing name creates a second group, and
     * getEventGroup can then only ever return the first one.
     */
    public void addEventGroup(String groupName) {
        EventGroupBaseMemento group = new EventGroupBaseMemento();
        group.setName(groupName);
        groups.add(group);
    }

    public EventGroupBaseMemento getEventGroup(String name) {
        // A null argument matches no group. A group whose name was set to null makes this lookup
        // throw NullPointerException when it is reached.
        return groups.stream().filter(group -> group.getName().equals(name)).findFirst().orElse(null);
    }

    public List<String> getEventGroupNames() {
        // Names are returned in insertion order, duplicates included.
        return groups.stream().map(EventGroupBaseMemento::getName).collect(Collectors.toList());
    }

    public int getSize() {
        return groups.size();
    }

    public int getCurMult() {
        return curMult;
    }

    public void setCurMult(int curMult) {
        this.curMult = curMult;
    }

    public int getMinMult() {
        return minMult;
    }

    public void setMinMult(int minMult) {
        this.minMult = minMult;
    }

    public int getMaxMult() {
        return maxMult;
    }

    public void setMaxMult(int maxMult) {
        this.maxMult = maxMult;
    }

    public double getTimeWindow() {
        return timeWindow;
    }

    public void setTimeWindow(double timeWindow) {
        this.timeWindow = timeWindow;
    }

    @Override
    public Iterator<EventGroupBaseMemento> iterator() {
        return groups.iterator();
    }
}
