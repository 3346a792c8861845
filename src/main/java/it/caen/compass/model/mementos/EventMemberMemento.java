/*
 * An immutable value that identifies one group member by board name, channel number and a virtual
 * flag. JAXB maps it by field, with board and channel under their own element names. The
 * no-argument constructor, which JAXB requires, fills in an empty board, channel 0 and
 * non-virtual. equals and hashCode both use all three fields, so lists can find members by value.
 */
package it.caen.compass.model.mementos;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "eventMember")
@XmlAccessorType(XmlAccessType.FIELD)
public class EventMemberMemento {
    @XmlElement(name = "eventMemberBoard")
    protected final String board;
    @XmlElement(name = "eventMemberChannel")
    protected final int channel;
    /**
     * Without an XmlElement annotation, this field is written under its own field name.
     */
    protected final boolean isVirtual;


    public EventMemberMemento() {
        board = "";
        channel = 0;
        isVirtual = false;
    }

    public EventMemberMemento(String board, int channel, boolean isVirtual) {
        this.board = board;
        this.channel = channel;
        this.isVirtual = isVirtual;
    }

    public String getBoard() {
        return board;
    }

    public int getChannel() {
        return channel;
    }

    public boolean isVirtual() {
        return isVirtual;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal members get equal hashes.
        int hash = 7;
        hash = 11 * hash + Objects.hashCode(this.board);
        hash = 11 * hash + this.channel;
        hash = 11 * hash + (this.isVirtual ? 1 : 0);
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
        final EventMemberMemento other = (EventMemberMemento) obj;
        if (this.channel != other.channel) {
            return false;
        }
        if (this.isVirtual != other.isVirtual) {
            return false;
        }
        // Objects.equals treats two null boards as equal.
        return Objects.equals(this.board, other.board);
    }
}
