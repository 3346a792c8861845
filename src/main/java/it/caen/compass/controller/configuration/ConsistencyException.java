/*
 * An unchecked exception that records one parameter whose value does not match what was expected.
 * It holds the expected and actual values, the parameter name, and the board, group, channel and
 * VGA mementos that locate the mismatch, plus two boolean flags supplied by the caller. Both
 * string methods build a location phrase from the non-null channel, group and VGA parts, innermost
 * first, and always end it with the board.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.model.I18n;
import it.caen.compass.model.mementos.BoardMemento;
import it.caen.compass.model.mementos.ChannelMemento;
import it.caen.compass.model.mementos.GroupMemento;
import it.caen.compass.model.mementos.VgaMemento;

public class ConsistencyException extends RuntimeException {

    private final Object expected;
    private final Object actual;
    private final String parameterName;

    /**
     * Channel, group and vga may be null, which drops that level from the location phrase; board
     * is dereferenced by both string methods, so it must be non-null before either is called.
     */
    private final BoardMemento board;
    private final ChannelMemento channel;
    private final GroupMemento group;
    private final VgaMemento vga;
    /**
     * Set from the caller in the nine-argument constructor; the seven-argument constructor sets
     * both to false.
     */
    private final boolean defaultBValue;
    private final boolean defaultGValue;

    public ConsistencyException(BoardMemento board, GroupMemento group,
            ChannelMemento channel, VgaMemento vga, String parameterName,
            Object expected, Object actual, boolean isDefaultBValue,
            boolean isDefaultGValue) {
        this.expected = expected;
        this.actual = actual;
        this.parameterName = parameterName;
        this.board = board;
        this.channel = channel;
        this.group = group;
        this.vga = vga;
        this.defaultBValue= isDefaultBValue;
        this.defaultGValue = isDefaultGValue;
    }

    /**
     * Equivalent to the full constructor with both default flags set to false.
     */
    public ConsistencyException(BoardMemento board, GroupMemento group,
            ChannelMemento channel, VgaMemento vga, String parameterName,
            Object expected, Object actual) {
        this.expected = expected;
        this.actual = actual;
        this.parameterName = parameterName;
        this.board = board;
        this.channel = channel;
        this.group = group;
        this.vga = vga;
        this.defaultBValue= false;
        this.defaultGValue = false;
    }

    public Object getExpected() {
        return expected;
    }

    public Object getActual() {
        return actual;
    }

    public String getParameterName() {
        return parameterName;
    }

    public BoardMemento getBoard() {
        return board;
    }

    public ChannelMemento getChannel() {
        return channel;
    }

    public GroupMemento getGroup() {
        return group;
    }

    public VgaMemento getVga() {
        return vga;
    }

    public boolean isDefaultBValue() {
        return defaultBValue;
    }

    public boolean isDefaultGValue() {
        return defaultGValue;
    }
 
    /**
     * Each optional chunk ends in " of ", so the parts join into a path. Example: channel index 3,
     * no group or vga, board id B1, parameter X, actual 5, expected 10 gives "X invalid value on
     * channel #3 of board B1: current value 5 should be 10". A null actual or expected value
     * throws NullPointerException here.
     */
    @Override
    public String toString() {
        String channelChunk;
        String groupChunk;
        String vgaChunk;
        String boardChunk;

        if (this.getChannel() != null) {
            channelChunk = String.format("channel #%d of ", channel.getIndex());
        } else {
            channelChunk = "";
        }

        if (this.getGroup() != null) {
            groupChunk = String.format("group #%d of ", group.getIndex());
        } else {
            groupChunk = "";
        }

        if (this.getVga() != null) {
            vgaChunk = String.format("vga #%d of ", vga.getIndex());
        } else {
            vgaChunk = "";
        }

        boardChunk = String.format("board %s", board.getId());

        return String.format(
                "%s invalid value on %s%s%s%s: current value %s should be %s",
                this.getParameterName(),
                channelChunk,
                groupChunk,
                vgaChunk,
                boardChunk,
                this.getActual().toString(),
                this.getExpected().toString());
    }
    
    /**
     * Same structure as toString, but the templates come from I18n. Each optional template must
     * take one integer placeholder and gets a trailing space added. The text template receives
     * seven arguments with expected before actual, so its own placeholders decide the order in
     * which they appear.
     */
    public String toLocalizedString() {
        String channelChunk;
        String groupChunk;
        String vgaChunk;
        String boardChunk;

        if (this.getChannel() != null) {
            channelChunk = String.format(
                    I18n.getString("exception.consistency.channel") + " ",
                    channel.getIndex());
        } else {
            channelChunk = "";
        }

        if (this.getGroup() != null) {
            groupChunk = String.format(
                    I18n.getString("exception.consistency.group") + " ",
                    group.getIndex());
        } else {
            groupChunk = "";
        }

        if (this.getVga() != null) {
            vgaChunk = String.format(
                    I18n.getString("exception.consistency.vga") + " ",
                    vga.getIndex());
        } else {
            vgaChunk = "";
        }

        // No trailing space is added because the board chunk is always the last part of the
        // location.
        boardChunk = String.format(
                I18n.getString("exception.consistency.board"),
                board.getId());

        return String.format(
                I18n.getString("exception.consistency.text"),
                this.getParameterName(),
                channelChunk,
                groupChunk,
                vgaChunk,
                boardChunk,
                this.getExpected().toString(),
                this.getActual().toString());
    }
}
