/*
 * Unchecked exception describing a parameter whose value did not hold after being set. It keeps
 * the expected and actual values, the parameter name, the board memento, optional group, channel
 * and VGA mementos, and two flags about default values. toString and toLocalizedString build the
 * same message from these, one in fixed English and one from I18n patterns; the superclass is
 * given no message.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.model.I18n;
import it.caen.compass.model.mementos.BoardMemento;
import it.caen.compass.model.mementos.ChannelMemento;
import it.caen.compass.model.mementos.GroupMemento;
import it.caen.compass.model.mementos.VgaMemento;

public class SetParameterException extends RuntimeException {

    /**
     * Requested value; its toString appears in both messages, so it must be non-null when they are
     * built.
     */
    private final Object expected;
    /**
     * Value the parameter was restored to; also printed through toString, so it must be non-null
     * as well.
     */
    private final Object actual;
    private final String parameterName;
    /**
     * Always dereferenced for its id in both messages, so it must be non-null.
     */
    private final BoardMemento board;
    /**
     * Channel, group and VGA mementos are optional; a null one drops its part of the location
     * text.
     */
    private final ChannelMemento channel;
    private final GroupMemento group;
    private final VgaMemento vga;
    /**
     * Tells the expected value was a default board value to be kept
     * on global board.
     */
    private final boolean defaultBValue;
    /**
     * Tells the expected value was a default group value to be kept
     * on all board's groups.
     */
    private final boolean defaultGValue;

    public SetParameterException(
            BoardMemento board,
            GroupMemento group,
            ChannelMemento channel,
            VgaMemento vga,
            String parameterName,
            Object expected,
            Object actual,
            boolean isDefaultBValue,
            boolean isDefaultGValue) {
        this.expected = expected;
        this.actual = actual;
        this.parameterName = parameterName;
        this.board = board;
        this.channel = channel;
        this.group = group;
        this.vga = vga;
        this.defaultBValue = isDefaultBValue;
        this.defaultGValue = isDefaultGValue;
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

    /**
     * Tells the expected value was a default board value to be kept
     * on global board.
     */
    public boolean isDefaultBValue() {
        return defaultBValue;
    }

    /**
     * Tells the expected value was a default group value to be kept
     * on all board's groups.
     */
    public boolean isDefaultGValue() {
        return defaultGValue;
    }

    @Override
    public String toString() {
        // The location is written innermost first: channel, group, VGA, then board. Example:
        // parameter X, expected 10, channel 3, board b0, actual 5 give "Error setting parameter X
        // to value 10 on channel #3 of board b0: restored to actual value 5".
        String channelChunk;
        if (this.getChannel() != null) {
            // %d needs getIndex to return an integral type, or String.format throws.
            channelChunk = String.format("channel #%d of ", this.channel.getIndex());
        } else {
            channelChunk = "";
        }

        String groupChunk;
        if (this.getGroup() != null) {
            groupChunk = String.format("group #%d of ", this.group.getIndex());
        } else {
            groupChunk = "";
        }
        
        String vgaChunk;
        if (this.getVga() != null) {
            vgaChunk = String.format("vga #%d of ", this.vga.getIndex());
        } else {
            vgaChunk = "";
        }

        String boardChunk = String.format("board %s", this.board.getId());
        return String.format(
                "Error setting parameter %s to value %s on %s%s%s%s: restored to actual value %s",
                this.getParameterName(),
                this.getExpected().toString(),
		channelChunk,
		groupChunk,
                vgaChunk,
                boardChunk,
                this.getActual().toString()
        );
    }

    /**
     * Same layout as toString but built from localized patterns; each optional chunk gets a space
     * appended after its pattern, and the final text pattern receives seven arguments in the same
     * order as in toString.
     */
    public String toLocalizedString() {
        String channelChunk;
        if (this.getChannel() != null) {
            channelChunk = String.format(I18n.getString("exception.consistency.channel") + " ",
		this.channel.getIndex()
            );
        } else {
            channelChunk = "";
        }

        String groupChunk;
        if (this.getGroup() != null) {
            groupChunk = String.format(I18n.getString("exception.consistency.group") + " ",
		this.group.getIndex()
            );
        } else {
            groupChunk = "";
        }

        String vgaChunk;
        if (this.getVga() != null) {
            vgaChunk = String.format(I18n.getString("exception.consistency.vga") + " ",
		this.vga.getIndex()
            );
        } else {
            vgaChunk = "";
        }

        // The board pattern takes only the id and gets no trailing space, as it ends the location.
        String boardChunk = String.format(
                I18n.getString("exception.consistency.board"),
                this.board.getId()
        );
        return String.format(
                I18n.getString("exception.setparameter.text"),
                this.getParameterName(),
                this.getExpected().toString(),
                channelChunk,
                groupChunk,
                vgaChunk,
                boardChunk,
                this.getActual().toString()
        );
    }
}
