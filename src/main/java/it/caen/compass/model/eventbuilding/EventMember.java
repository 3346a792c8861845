/*
 * Value object naming one channel of an event group: a board name, a channel number and whether it
 * is virtual. Equality and hash use all three fields, so a freshly built member with the same
 * values matches an existing one.
 */
package it.caen.compass.model.eventbuilding;

import java.util.Objects;

public class EventMember{
    
    private final String board;
    /**
     * The only mutable field, and it takes part in both hashCode and equals.
     */
    private int channel;
    private final boolean isVirtual;
    
    public EventMember(String board, int channel, boolean isVirtual){
        this.board = board;
        this.channel = channel;
        this.isVirtual = isVirtual;
    }

    public EventMember(EventMember other) {
        this.board = other.board;
        this.channel = other.channel;
        this.isVirtual = other.isVirtual;
    }
    
    public String getBoard(){
        return this.board;
    }
    
    public int getChannel(){
        return this.channel;
    }
    
    public void setChannel(int channel){
        this.channel = channel;
    }

    public boolean isVirtual() { return this.isVirtual; }
    
    @Override
    public int hashCode() {
        // Combines the three fields that equals compares, using multiplier 31 and seed 7.
        int hash = 7;
        hash = 31 * hash + Objects.hashCode(this.board);
        hash = 31 * hash + this.channel;
        hash = 31 * hash + (this.isVirtual ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Requires an exact class match, so an EventMember never equals an instance of a subclass.
        if (getClass() != obj.getClass()) return false;
        final EventMember other = (EventMember) obj;
        if (this.channel != other.channel) return false;
        if (this.isVirtual != other.isVirtual) return false;
        return Objects.equals(this.board, other.board);
    }

    @Override
    public String toString() {
        return "EventMember{" + "board='" + board + "', channel=" + channel + ", isVirtual=" + isVirtual + "}";
    }
    
}
