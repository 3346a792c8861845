package it.caen.compass.controller;

import it.caen.compass.controller.utils.task.Task;

/**
 * This task waits for imported spectrum
 */
public class WaitImportedSpectrumTask extends Task {

    /**
     * Parent controller
     */
    private final CompassController controller;

    /**
     * Set timeout to infinite
     *
     * @param controller parent controller
     */
    public WaitImportedSpectrumTask(CompassController controller) {
        super("Wait imported spectrum task");
        setTimeout(-1L);
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.getModel().getPlotter().waitImportedSpectrum();
    }
}
