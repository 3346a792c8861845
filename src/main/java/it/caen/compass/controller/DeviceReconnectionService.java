/*
 * Runs a BoardReconnectionController periodically while the application is in the project-open,
 * online or one of the offline states. It follows the same start and stop pattern as the polling
 * service: each state-change event either starts a single-thread scheduled executor or shuts it
 * down and waits for it.
 */
package it.caen.compass.controller;

import it.caen.compass.controller.boards.BoardReconnectionController;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.CompassModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Service responsible for asynchronously executing the board reconnection task
 */
public class DeviceReconnectionService implements PropertyChangeListener {
    
    private static final Logger LOG = Logger.getLogger(DeviceReconnectionService.class.getName());                
    private ScheduledExecutorService pollingExecutor;
    private Future pollingTaskHandler;
    
    // Model
    private final CompassModel model;
    /**
     * Five states. ONLINE is also in the polling service's set, so both tasks run together while
     * online.
     */
    private final Set<ApplicationState> activeStateSet = EnumSet.of(
            ApplicationState.PROJECT_OPEN,
            ApplicationState.ONLINE, ApplicationState.OFFLINE_BUFFERS, ApplicationState.OFFLINE_LIST,
            ApplicationState.OFFLINE_SPECTRA
    );

    public DeviceReconnectionService(CompassModel model) {
        this.model = model;
    }

    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        // Entering any listed state starts the task unless it is already running; any other state,
        // or null, stops it.
        ApplicationState state = (ApplicationState)pce.getNewValue();
        if (activeStateSet.contains(state))
            startDevicesReconnection();
        else
            stopDevicesReconnection();
    }
    
    private boolean isRunning() {
        return (pollingTaskHandler != null && !pollingTaskHandler.isCancelled() && !pollingTaskHandler.isDone());
    }
    
    private void startDevicesReconnection() {
        // Discard new request if thread is already running
        if (isRunning()) {
            LOG.fine("Device reconnection thread is already running");
            return;
        }
        LOG.info("Starting devices reconnection thread");
        pollingExecutor = Executors.newSingleThreadScheduledExecutor();
        // A new controller instance is built on each start, so every session uses its own.
        BoardReconnectionController brc = new BoardReconnectionController(model);
        // First run after 1000 ms, then 2000 ms after each previous run finishes.
        pollingTaskHandler = pollingExecutor.scheduleWithFixedDelay(brc, 1000, 2000, TimeUnit.MILLISECONDS);
    }
    
    private void stopDevicesReconnection() {
        // Discard stop request if thread is already stopped
        if(!isRunning()) {
            LOG.fine("Device reconnection thread is already stopped");
            return;
        }
        LOG.info("Devices reconnection task is being stopped");
        // Shutdown cancels further runs and lets a run in progress finish. The wait is capped at 5
        // s, and the references are cleared whatever the outcome.
        pollingExecutor.shutdown();
        try {
            if (!pollingExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                LOG.warning("Timeout while waiting for reconnection task to terminate");
            }
        } catch (InterruptedException ex) {
            LOG.severe("Error while waiting for reconnection task to terminate");
        }
        pollingExecutor = null;
        pollingTaskHandler = null;                            
        LOG.info("Devices reconnection task has been stopped");
    }
}
