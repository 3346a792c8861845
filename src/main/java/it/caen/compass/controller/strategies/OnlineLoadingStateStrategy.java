/*
 * Handles entry into the ONLINE_LOADING state: it clears the offline run name, then queues a
 * configuration load from the model's current project folder. The load task's callbacks choose the
 * next state. On success the loaded configuration is stored as the last saved memento and the
 * state moves to CONNECTING. On failure the error is reported and the state returns to READY, and
 * a cancel also returns to READY.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.configuration.ConfigurationLoadTask;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.State;

import java.nio.file.Path;
import java.util.EnumSet;

/**
 * Strategy to load the project when
 * {@link CompassController#getModel() application state}
 * is
 * {@link it.caen.compass.model.ApplicationState#ONLINE_LOADING
 * ONLINE_LOADING}.
 *
 */
public class OnlineLoadingStateStrategy extends AbstractStateStrategy {

    public OnlineLoadingStateStrategy(CompassController controller)
    {
        super(controller, EnumSet.of(ApplicationState.ONLINE_LOADING));
    }

    @Override
    protected void onEnter(State oldState)
    {
        LOG.info("loading online configuration");

        // Reset offline run name
        getController().getModel().getOfflineModel()
                .setOfflineRunName(null);

        // Load the configuration from the current project folder
        Path selectedPath = getController().getModel().getProjectFolder();
        Task clc = new ConfigurationLoadTask(selectedPath)
                .done((tm, t) -> {
                    // Once we have the configuration, we save
                    // the original configuration
                    getController().getModel().setLastSavedConfiguration(getController()
                            .getModel().getConfiguration().
                            saveToMemento());
                    // CONNECTING is set only after the memento above is stored, so the saved
                    // snapshot is in place before the next state is entered.
                    setCurrentState(ApplicationState.CONNECTING);
                })
                .fail((tm, t) -> {
                    getController().getModel().getApplicationEventModel().addErrorEvent(t.getError());
                    setCurrentState(ApplicationState.READY);
                })
                .cancel((tm, t) -> setCurrentState(ApplicationState.READY));
        // onEnter only queues the task and returns, so the state change comes from the task
        // callbacks rather than from here.
        getController().getModel().getTaskManager().addTask(clc);
    }

    @Override
    protected void onExit(State newState)
    {
    }

}
