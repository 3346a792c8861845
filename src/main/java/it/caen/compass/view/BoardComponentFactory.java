/*
 * Builds a Swing component that displays the given Board.
 */
package it.caen.compass.view;

import it.caen.compass.model.Board;

import java.awt.Component;

public interface BoardComponentFactory {
    Component create(Board board);
}
