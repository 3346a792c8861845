/*
 * Extends Swing's TableModel with a getter and setter for a Board.
 */
package it.caen.compass.view;

import it.caen.compass.model.Board;

import javax.swing.table.TableModel;

public interface BoardTableModel extends TableModel {
    Board getBoard();
    void setBoard(Board board);
}
