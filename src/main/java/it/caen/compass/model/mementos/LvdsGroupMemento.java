/*
 * JAXB element holding one LVDS group index, read and written through the field directly, with
 * equality and hashing based on that index.
 */
package it.caen.compass.model.mementos;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A JAX-B wrapper for a single LVDS group.
 */
@XmlRootElement(name = "lvdsGroup")
@XmlAccessorType(XmlAccessType.FIELD)
public class LvdsGroupMemento
{
    // The index of the group.
    private int groupIndex;

    /**
     * The no-argument constructor lets JAXB create the object while unmarshalling.
     */
    public LvdsGroupMemento()
    {
    }

    public int getGroupIndex()
    {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex)
    {
        this.groupIndex = groupIndex;
    }

    @Override
    public int hashCode()
    {
        // The hash is the index itself, which agrees with equals comparing only the index.
        return groupIndex;
    }

    @Override
    public boolean equals(Object obj)
    {
        // The exact class comparison means an instance of a subclass never equals this class, so
        // equals stays symmetric.
        return obj != null && getClass() == obj.getClass()
                && groupIndex == ((LvdsGroupMemento) obj).groupIndex;
    }
}
