/*
 * Contract for a view component bound to one Board, readable and replaceable.
 */
package it.caen.compass.view;

import it.caen.compass.model.Board;

public interface BoardComponent {
    Board getBoard();
    void setBoard(Board board);
}
