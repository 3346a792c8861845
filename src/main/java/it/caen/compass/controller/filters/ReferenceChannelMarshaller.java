/*
 * Converts between Channel objects and "channel@board" reference strings, using a board list fixed
 * at construction, by default the application's configured boards. marshall renders each side with
 * its non-empty label, otherwise with the channel index and the board id. unmarshall accepts
 * either form on each side. identifierFromLabel normalises a reference to index@id, and
 * labelFromIdentifier normalises it to the label form. Invalid strings and unknown boards raise
 * IllegalArgumentException with a localized message.
 */
package it.caen.compass.controller.filters;

import it.caen.compass.CompassApp;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.I18n;

import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReferenceChannelMarshaller {

  /**
   * Both groups are greedy, so the split falls at the last '@': "a@b@c" gives channel "a@b" and
   * board "c".
   */
  public static final Pattern UNMARSHALL_PATTERN = Pattern.compile("(.+)@(.+)");

  public static final String MARSHALL_PATTERN = "%s@%s";

  private final List<Board> boards;

  public ReferenceChannelMarshaller() {
    //get boards from application configuration model
    this(CompassApp.getInstance().getModel().getConfiguration().getBoardList());
  }

  public ReferenceChannelMarshaller(List<Board> boards) {
    this.boards = boards;
  }

  public String marshall(final Channel channel) {
    // The owning board is found by scanning the list with getChannelIndex; a channel that is in
    // none of the boards is rejected.
    Board board = getBoard(channel);
    if (board == null) {
      throw new IllegalArgumentException(I18n.getString("controller.referencechannel.error.channel.invalid",
              "Cannot get channel's board"));
    }

    String boardId;
    if (board.getLabel() != null && !board.getLabel().isEmpty()) {
      boardId = board.getLabel();
    } else {
      boardId = board.getId();
    }

    String channelLabel = (String) channel.getValue("SW_PARAMETER_CH_LABEL");
    String channelId;
    if (channelLabel != null && !channelLabel.isEmpty()) {
      channelId = channelLabel;
    } else {
      channelId = Integer.toString(channel.getIndex());
    }

    // The channel comes first, e.g. unlabelled channel index 3 on an unlabelled board with id "12"
    // gives "3@12".
    return String.format(MARSHALL_PATTERN, channelId, boardId);
  }

  public Channel unmarshall(final String identifier) {
    Matcher matcher = UNMARSHALL_PATTERN.matcher(identifier);
    if (!matcher.matches()) {
      throw new IllegalArgumentException(I18n.getString("controller.referencechannel.error.string.invalid",
              "Invalid string \"%s\"", identifier));
    }

    String boardId = matcher.group(2);
    Board board = getBoard(boardId);
    if (board == null) {
      throw new IllegalArgumentException(
              String.format(I18n.getString("controller.referencechannel.error.board.unknown", "Cannot find board %s"),
                      boardId));
    }

    String channelId = matcher.group(1);
    // An unmatched channel id returns null instead of throwing, unlike an unknown board.
    return getChannel(board, channelId);
  }

  /**
   * Finds a board by its id or label.
   */
  private Board getBoard(String id) {
    for (Board board : this.boards) {
      if (Objects.equals(board.getId(), id) || Objects.equals(board.getLabel(), id)) {
        return board;
      }
    }
    return null;
  }

  /**
   * Finds a channel of the board by its index or label.
   */
  private Channel getChannel(Board board, String id) {
    List<Channel> channels = board.getChannelList();
    for (Channel channel : channels) {
      String label = (String) channel.getValue("SW_PARAMETER_CH_LABEL");
      // The index is compared as decimal text, so "03" does not match index 3; a label matches
      // only on exact equality.
      if (Objects.equals(Integer.toString(channel.getIndex()), id) || Objects.equals(label, id)) {
        return channel;
      }
    }
    return null;
  }

  /**
   * Finds the board owning the given channel.
   */
  private Board getBoard(Channel channel) {
    for (Board board : this.boards) {
      // A negative index is taken to mean the channel does not belong to this board.
      if (board.getChannelIndex(channel) >= 0) {
        return board;
      }
    }
    return null;
  }

  public String identifierFromLabel(String label) {
    // unmarshall accepts labels or ids, so "Left@Det1" and "0@12" both resolve; the result is then
    // rebuilt from the board id and the channel index.
    Channel channel = unmarshall(label);
    Board board = getBoard(channel);
    if (board == null) {
      throw new IllegalArgumentException(I18n.getString("controller.referencechannel.error.channel.invalid",
              "Cannot get channel's board"));
    }

    String boardId = board.getId();
    String channelId = Integer.toString(channel.getIndex());
    return String.format(MARSHALL_PATTERN, channelId, boardId);
  }

  /**
   * marshall turns the resolved channel back into its label form, e.g. "3@12" becomes "Left@Det1"
   * when both labels are set.
   */
  public String labelFromIdentifier(String identifier) {
    return marshall(unmarshall(identifier));
  }
}
