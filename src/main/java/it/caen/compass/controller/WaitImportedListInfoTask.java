package it.caen.compass.controller;

import it.caen.compass.controller.utils.task.Task;

/**
 * This task waits for imported list info
 */
public class WaitImportedListInfoTask extends Task {

    /**
     * Parent controller
     */
    private final CompassController controller;

    /**
     * Set timeout to infinite
     *
     * @param controller parent controller
     */
    public WaitImportedListInfoTask(CompassController controller) {
        super("Wait imported list info task");
        setTimeout(-1L);
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.getModel().getPlotter().waitImportedListInfo();
    }
}
