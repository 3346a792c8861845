/*
 * Drives application state changes when the model's projectDataSource property changes. add and
 * remove register and unregister this listener for that property only. On each change it switches
 * on the current application state, then on the new data source, and moves the state model to the
 * next state. Combinations it does not handle leave the state as it is. On the offline-buffers
 * failure path the state change waits until a disconnect task has finished.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.DisconnectTask;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.DataSource;
import it.caen.compass.model.LocalizedException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

/**
 * This listener reacts to run mode change from user, performing opportune
 * actions depending on application state and current running mode.
 *
 */
public class RunModeChangeListener implements PropertyChangeListener {

    private static final Logger LOG = Logger.getLogger(RunModeChangeListener.class.getName());
    /**
     * Used to save pending project changes before leaving the online state.
     */
    private final CompassController controller;
    /**
     * Taken from the controller once, at construction; supplies the state model, the event model
     * and the task manager.
     */
    private final CompassModel model;

    public RunModeChangeListener(CompassController controller) {
        this.controller = controller;
        this.model = controller.getModel();
    }

    /**
     * Registers only for projectDataSource, so other property changes of the model never reach
     * propertyChange; remove undoes it.
     */
    public void add() {
        model.addPropertyChangeListener("projectDataSource", this);
        LOG.info("RunMode edit listener added");
    }

    public void remove() {
        model.removePropertyChangeListener("projectDataSource", this);
        LOG.info("RunMode edit listener removed");
    }

    /**
     * Reacts to run mode changes. See the {@link RunModeChangeListener} class
     * for details.
     *
     * @param evt the property change event, whose new value is the new
     * <code>DataSource</code>
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The current state must be an ApplicationState and the event's new value a DataSource,
        // since both are cast before switching.
        switch ((ApplicationState) this.model.getStateModel().getCurrentState()) {
            case ONLINE:
                // From online, only a move to an offline source acts: pending modifications are
                // saved first, then the state goes to CHECKINGHV; a new value of ONLINE or FAILURE
                // changes nothing.
                switch ((DataSource) evt.getNewValue()) {
                    case OFFLINE_LIST:
                    case OFFLINE_BUFFERS:
                    case OFFLINE_SPECTRA:
                        // needs to check hv ramp down
                        if (controller.hasToSaveModifications()) {
                            controller.saveProject();
                        }
                        this.model.getStateModel().setCurrentState(ApplicationState.CHECKINGHV);
                        break;
                }
                break;
            case OFFLINE_LIST:
            case OFFLINE_SPECTRA:
                // From offline list or spectra, each data source maps to its matching state, and
                // going online passes through ONLINE_LOADING.
                switch ((DataSource) evt.getNewValue()) {
                    case OFFLINE_LIST:
                        this.model.getStateModel().setCurrentState(ApplicationState.OFFLINE_LIST);
                        break;
                    case OFFLINE_BUFFERS:
                        this.model.getStateModel().setCurrentState(ApplicationState.OFFLINE_BUFFERS);
                        break;
                    case OFFLINE_SPECTRA:
                        this.model.getStateModel().setCurrentState(ApplicationState.OFFLINE_SPECTRA);
                        break;
                    case ONLINE:
                        this.model.getStateModel().setCurrentState(ApplicationState.ONLINE_LOADING);
                        break;
                    // A failure is reported as an error event, then the project moves to closing.
                    case FAILURE:
                        this.model.getApplicationEventModel().addErrorEvent(
                                new LocalizedException(
                                        "Failure loading offline run",
                                        "controller.runmode.listener.error"
                                )
                        );
                        this.model.getStateModel().setCurrentState(ApplicationState.PROJECT_CLOSING);
                        break;
                }

                break;
            case OFFLINE_BUFFERS:
                // While on offline buffers, switching to any other source goes through
                // DISCONNECTING; selecting buffers again does nothing.
                switch ((DataSource) evt.getNewValue()) {
                    case OFFLINE_LIST:
                    case OFFLINE_SPECTRA:
                    case ONLINE:
                        this.model.getStateModel().setCurrentState(ApplicationState.DISCONNECTING);
                        break;
                    case FAILURE:
                        // On failure the error is reported and a disconnect task is queued;
                        // PROJECT_CLOSING is set only from its done callback, so closing starts
                        // after the disconnect.
                        this.model.getApplicationEventModel().addErrorEvent(
                                new LocalizedException(
                                        "Failure loading offline run",
                                        "controller.runmode.listener.error"
                                )
                        );
                        // Disconnect from buffers
                        this.model.getTaskManager()
                                .addTask(
                                        new DisconnectTask(this.model)
                                                .done(
                                                        (taskManager, task) -> {
                                                            this.model.getStateModel().setCurrentState(
                                                                    ApplicationState.PROJECT_CLOSING);
                                                        }
                                                )
                                );
                        break;
                }
                break;
            // Any other application state ignores data source changes.
            default:
                break;
        }
    }
}
