/*
 * Converts between Board objects and the text used to reference them. The text is resolved against
 * a board list fixed at construction, by default the application's configured boards. marshall
 * prefers a non-empty label over the id, while identifierFromLabel always yields the id. Lookups
 * match either id or label, and failures raise IllegalArgumentException with a localized message.
 */
package it.caen.compass.controller.filters;

import it.caen.compass.CompassApp;
import it.caen.compass.model.Board;
import it.caen.compass.model.I18n;

import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReferenceBoardMarshaller {

  /**
   * matches() must cover the whole string and '.' skips line terminators, so an empty string or
   * one containing a newline is rejected.
   */
  public static final Pattern UNMARSHALL_PATTERN = Pattern.compile("(.+)");

  public static final String MARSHALL_PATTERN = "%s";

  private final List<Board> boards;

  public ReferenceBoardMarshaller() {
    //get boards from application configuration model
    this(CompassApp.getInstance().getModel().getConfiguration().getBoardList());
  }

  public ReferenceBoardMarshaller(List<Board> boards) {
    this.boards = boards;
  }

  public String marshall(final Board board) {
    if (board == null) {
      throw new IllegalArgumentException(
          I18n.getString("controller.referenceboard.error.board.invalid", "Cannot get board"));
    }

    String boardId;
    if (board.getLabel() != null && !board.getLabel().isEmpty()) {
      boardId = board.getLabel();
    } else {
      boardId = board.getId();
    }

    // With "%s" the output is the chosen value unchanged, e.g. a board labelled "Det1" gives
    // "Det1".
    return String.format(MARSHALL_PATTERN, boardId);
  }

  public Board unmarshall(final String identifier) {
    Matcher matcher = UNMARSHALL_PATTERN.matcher(identifier);
    if (!matcher.matches()) {
      throw new IllegalArgumentException(
          I18n.getString("controller.referenceboard.error.string.invalid", "Invalid string \"%s\"", identifier));
    }

    String boardId = matcher.group(1);
    Board board = getBoard(boardId);
    if (board == null) {
      throw new IllegalArgumentException(
          String.format(I18n.getString("controller.referenceboard.error.board.unknown", "Cannot find board %s"), boardId));
    }

    return board;
  }

  /**
   * Finds a board by its id or label.
   */
  private Board getBoard(String id) {
    for (Board board : this.boards) {
      // The first board whose id or label equals the text wins, so a label equal to another
      // board's id resolves to whichever board comes first in the list.
      if (Objects.equals(board.getId(), id) || Objects.equals(board.getLabel(), id)) {
        return board;
      }
    }
    return null;
  }

  public String identifierFromLabel(String label) {
    Board board = getBoard(label);
    if (board == null) {
      throw new IllegalArgumentException(
          I18n.getString("controller.referenceboard.error.board.invalid", "Cannot get board"));
    }

    String boardId = board.getId();
    return String.format(MARSHALL_PATTERN,boardId);
  }

  /**
   * Resolves an id or label to its board and renders it again, so the id of a board labelled
   * "Det1" returns "Det1".
   */
  public String labelFromIdentifier(String identifier) {
    return marshall(unmarshall(identifier));
  }
}
