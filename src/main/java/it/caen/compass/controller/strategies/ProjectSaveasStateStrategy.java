/*
 * Handles the PROJECT_SAVEAS state by queuing a configuration save-as task on entry and choosing
 * the next state from its outcome. Success moves to SETTING_SOURCE. Cancellation or failure
 * returns to the previous state, and a failure also records the task's error as an event.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.configuration.ConfigurationSaveAsTask;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.State;

import java.util.EnumSet;

public class ProjectSaveasStateStrategy extends AbstractStateStrategy {

    public ProjectSaveasStateStrategy(CompassController controller)
    {
        super(controller, EnumSet.of(ApplicationState.PROJECT_SAVEAS));
    }

    @Override
    protected void onEnter(State oldState)
    {
        Task saveasTask = new ConfigurationSaveAsTask(getController())
                .done((tm, t) -> {
                    getController().getModel().getStateModel().setCurrentState(ApplicationState.SETTING_SOURCE);
                })
                .cancel((tm, t) -> {
                    getController().getModel().getStateModel().setCurrentState((ApplicationState) getPreviousState());
                })
                .fail((tm, t) -> {
                    getController().getModel().getApplicationEventModel().addErrorEvent(t.getError());
                    // The error event is added before the state change, and the state is restored
                    // so the application leaves PROJECT_SAVEAS after an error.
                    getController().getModel().getStateModel().setCurrentState((ApplicationState) getPreviousState());
                });
        getController().getModel().getTaskManager().addTask(saveasTask);
    }

    @Override
    protected void onExit(State oldState)
    {
    }

}
