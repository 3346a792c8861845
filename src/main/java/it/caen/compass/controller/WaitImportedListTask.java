package it.caen.compass.controller;

import it.caen.compass.controller.utils.task.Task;

/**
 * This task waits for imported list
 */
public class WaitImportedListTask extends Task {

    /**
     * Parent controller
     */
    private final CompassController controller;

    /**
     * Set timeout to infinite
     *
     * @param controller parent controller
     */
    public WaitImportedListTask(CompassController controller) {
        super("Wait imported list task");
        setTimeout(-1L);
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.getModel().getPlotter().waitImportedList();
    }
}
