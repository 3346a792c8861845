package it.caen.compass.controller;

import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.DataSource;
import it.caen.compass.model.LocalizedException;

/**
 * This task waits until the run source is defined
 */
public class WaitRunSourceTask extends Task {

    /**
     * Parent controller
     */
    private final CompassController controller;

    /**
     * Set timeout to infinite
     *
     * @param controller parent controller
     */
    public WaitRunSourceTask(CompassController controller) {
        super("Wait run source definition task");
        setTimeout(-1L);
        this.controller = controller;
    }

    public CompassController getController() {
        return controller;
    }

    @Override
    public void run() {
        // Wait until run source is defined
        getController().getModel().getPlotter().waitRunSourceDefined();

        // Checks if there has been an error setting run source
        if (getController().getModel().getProjectDataSource() == DataSource.FAILURE) {
            setError(new LocalizedException("Failure setting project data source",
                                            "task.waitrunsource.error"));
            setFailed(true);
        }
    }
}
