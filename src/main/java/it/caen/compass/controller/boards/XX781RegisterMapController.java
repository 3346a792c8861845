/*
 * Stores a DPP client and a board given at construction; it defines no operations on them.
 */
package it.caen.compass.controller.boards;

import it.caen.compass.model.Board;
import it.caen.spectroscopy.DppClient;

public class XX781RegisterMapController {

    private final DppClient client;
    private final Board board;

    public XX781RegisterMapController(DppClient client, Board board) {
        this.client = client;
        this.board = board;
    }
}
