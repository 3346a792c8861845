package it.caen.compass.controller;

import it.caen.compass.CompassApp;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.Board;
import it.caen.compass.model.LocalizedException;
import it.caen.spectroscopy.DppClient;

/**
 * Task that performs an atomic read register operation
 */
public class ReadRegisterTask extends Task {

    /**
     * Target board
     */
    private final Board board;

    /**
     * Address to read
     */
    private final int address;

    /**
     * Value read
     */
    private int result;

    /**
     * Public constructor
     * 
     * @param board target board
     * @param address address to read
     */
    public ReadRegisterTask(Board board, int address) {
        super("Read register");
        this.board = board;
        this.address = address;
    }

    @Override
    public void run() {
        // Get client
        DppClient client = CompassApp.getInstance().getModel().getDppClient();

        // Check if client is connected and, if not, terminates task throwing an exception
        if (!client.isConnected()) {
            throw new LocalizedException("Client is disconnected",
                                         "task.readregister.error.disconnected");
        }

        // Try to read the register
        try {
            result = client.readRegister(board.getId(), address);
        } catch (Exception ex) {
            throw new LocalizedException("Error reading register",
                                         "task.readregister.error.io",
                                         ex);
        }
    }

    /**
     * Returns read value; is only significative when the task has
     * succeeded.
     * 
     * @return read register value
     */
    public int getResult() {
        return result;
    }

}
