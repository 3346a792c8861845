package it.caen.compass.controller;

import it.caen.compass.CompassApp;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.Board;
import it.caen.compass.model.LocalizedException;
import it.caen.spectroscopy.DppClient;

/**
 * Task that performs an atomic write register operation
 */
public class WriteRegisterTask extends Task {

    /**
     * Target board
     */
    private final Board board;
    
    /**
     * Address to write
     */
    private final int address;
    
    /**
     * Value to write
     */
    private final int value;

    /**
     * Public constructor
     * 
     * @param board target board
     * @param address address to write
     * @param value value to write
     */
    public WriteRegisterTask(Board board, int address, int value) {
        super("Write register task");
        this.board = board;
        this.address = address;
        this.value = value;
    }

    @Override
    public void run() {
        // Get client
        DppClient client = CompassApp.getInstance().getModel().getDppClient();

        // Check if client is connected and, if not, terminates task throwing an exception
        if (!client.isConnected()) {
            throw new LocalizedException("Client is disconnected",
                                         "task.writeregister.error.disconnected");
        }

        // Try to write the register
        try {
            client.writeRegister(board.getId(), address, value);
        } catch (Exception ex) {
            throw new LocalizedException("Error write register",
                                         "task.writeregister.error.io",
                                         ex);
        }
    }   
}
