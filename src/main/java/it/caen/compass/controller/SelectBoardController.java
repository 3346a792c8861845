package it.caen.compass.controller;

import it.caen.compass.model.Board;
import it.caen.compass.model.I18n;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;

public class SelectBoardController implements Callable<Board> {

    private final List<Board> boards;

    private String message;

    private String title;

    public SelectBoardController(List<Board> boards) {
        this.boards = boards;
    }

    /**
     * Returns board selection message
     *
     * @return board selection message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets board selection message, if not set a default one will be provided
     *
     * @param message board selection message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns board selection message window title
     *
     * @return board selection message window title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets board selection message window title; if not set a default title will
     * be provided
     *
     * @param title board selection title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    private String getI18nMessage() {
        return message != null
               ? message
               : I18n.getString("controller.board.selection.message",
                                "Please, select a board");
    }

    private String getI18nTitle() {
        return title != null
               ? title
               : I18n.getString("controller.board.selection.title",
                                "Board selection");
    }

    /**
     * Prompts a popup in order to select a board
     *
     * @return selected board or {@code null} if closed
     */
    @Override
    public Board call() throws Exception {
        // Creates an array of string for selection
        String[] options = new String[boards.size()];

        for (int i = 0; i < options.length; i++) {
            Board board = boards.get(i);
            options[i] = board.getLabel() == null
                         ? board.getId()
                         : board.getLabel();
        }

        // Sets default value as first value in list
        String defaultValue = options[0];

        // Asks for board selection
        Object selected = JOptionPane.showInputDialog(null,
                                                      getI18nMessage(),
                                                      getI18nTitle(),
                                                      JOptionPane.PLAIN_MESSAGE,
                                                      null,
                                                      options,
                                                      defaultValue);

        // If selected is null nothing has to be done
        if (selected == null) {
            return null;
        }

        // Extracts selected item as string
        String str = selected.toString();

        // Tries to find board
        Board source = null;
        for (int i = 0; i < boards.size(); i++) {
            Board board = boards.get(i);
            if (Objects.equals(board.getLabel(),
                               str)
                || Objects.equals(board.getId(),
                               str)) {
                source = board;
                break;
            }
        }
        return source;
    }
}
