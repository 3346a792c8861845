package it.caen.compass.controller;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.CompassModel;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements compass timed run controller
 */
public class TimedRunController {

    /**
     * Logger of this class
     */
    private static final Logger LOG = Logger.getLogger(TimedRunController.class.getName());
    private final CompassModel model;
    /**
     * Scheduled timed run stop future
     */
    private Future handle;

    public TimedRunController(CompassModel model) {
        this.model = model;
    }

    public void start() {
        try {
            // Gets timed run duration
            long millis = model.getConfiguration()
                    .getAcquisitionModel()
                    .getTimedRunDuration();

            // Create a single thread executor
            ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

            // Schedules acquisition stop after run duration
            handle = executor.schedule(() -> {
                model.getStateModel().setCurrentState(ApplicationState.ACQUISITION_STOPPING);
            }, millis, TimeUnit.MILLISECONDS);
            // Shutdown executor
            executor.shutdown();

        } catch (Exception ex) {

            LOG.log(Level.WARNING,
                    "Error cancelling timed run controller",
                    ex);
        }
    }

    public void cancel() {
        try {
            if (handle == null || handle.isCancelled() || handle.isDone()) {
                return;
            }
            // Interrupt handle if it has been created
            handle.cancel(true);
            handle = null;
        } catch (Exception ex) {

            LOG.log(Level.WARNING,
                    "Error cancelling timed run controller",
                    ex);
        }
    }
}
