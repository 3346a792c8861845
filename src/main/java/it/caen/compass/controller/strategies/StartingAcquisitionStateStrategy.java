/*
 * On entering ACQUISITION_STARTING, clears the statistics start time and queues a
 * StartAcquisitionTask, passing whether the previous state was ACQUISITION_RESTARTING. Success
 * moves to ACQUISITION_WAITING. Failure and cancel both tell the plotter the start was aborted and
 * return to ONLINE, and failure also records the task's error.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.acquisition.StartAcquisitionTask;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.State;

import java.util.EnumSet;

/**
 * State strategy implementation for the starting acquisition process.
 *
 *
 */
public class StartingAcquisitionStateStrategy extends AbstractStateStrategy {

    public StartingAcquisitionStateStrategy(CompassController controller) {
        super(controller, EnumSet.of(ApplicationState.ACQUISITION_STARTING));
    }    

    @Override
    protected void onEnter(State current) throws Exception {
        /*
         Reset the statistics start time:
         */
        getController().getModel().getConfiguration().getAcquisitionModel().getStatistics().setStartTime(null);
        /*
         Create task:
         */
        final Task startAcqTask = new StartAcquisitionTask(getController(),
                //send start or restart command depending on the state
                (this.getPreviousState().equals(ApplicationState.ACQUISITION_RESTARTING)))
                .done((tm, t) -> getController().getModel().getStateModel()
                .setCurrentState(ApplicationState.ACQUISITION_WAITING))
                .fail((tm, t) -> {
                    // In both the failure and cancel handlers the plotter abort is sent before the
                    // state change; only failure adds an error event.
                    getController().getModel().getPlotter().sendStartAbort();
                    getController().getModel().getApplicationEventModel().addErrorEvent(t.getError());
                    getController().getModel().getStateModel()
                            .setCurrentState(ApplicationState.ONLINE);

                })
                .cancel((tm, t) -> {
                    getController().getModel().getPlotter().sendStartAbort();
                    getController().getModel().getStateModel()
                            .setCurrentState(ApplicationState.ONLINE);
                });
        /*
         Run task:
         */
        getController().getModel().getTaskManager().addTask(startAcqTask);
    }

    @Override
    protected void onExit(State current) {
        // nothing to do here
    }
}
