/*
 * Handles the REPROCESS_STARTING application state by clearing the statistics start time, picking
 * a fallback state from the project's data source, and queuing a StartReprocessTask on the task
 * manager. The task's callbacks then drive the next transition: on success the plotter is told to
 * start and the state becomes REPROCESSING; on failure or cancellation the state reverts to the
 * fallback and the plotter receives a start abort.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.acquisition.StartReprocessTask;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.DataSource;
import it.caen.compass.model.State;

import java.util.EnumSet;

/**
 * State strategy implementation for the starting for reprocessing start process.
 *
 *
 */
public class StartingReprocessStateStrategy extends AbstractStateStrategy {

    public StartingReprocessStateStrategy(CompassController controller) {
        // Registers this strategy only for REPROCESS_STARTING.
        super(controller, EnumSet.of(ApplicationState.REPROCESS_STARTING));
    }

    @Override
    protected void onEnter(State current) throws Exception {
        /*
         Reset the statistics start time:
         */
        getController().getModel().getConfiguration().getAcquisitionModel().getStatistics().setStartTime(null);
        /*
         Determine on which state go on fail:
         */
        final ApplicationState failState;
        // The fallback is fixed before the task exists so the callbacks capture it:
        // OFFLINE_BUFFERS returns to OFFLINE_BUFFERS, IMPORTED_LIST to LIST_OPEN, and any other
        // source to OFFLINE_LIST.
        if (getController().getModel().getProjectDataSource() == DataSource.OFFLINE_BUFFERS) {
            failState = ApplicationState.OFFLINE_BUFFERS;
        } else if (getController().getModel().getProjectDataSource() == DataSource.IMPORTED_LIST) {
            failState = ApplicationState.LIST_OPEN;
        } else {
            failState = ApplicationState.OFFLINE_LIST;
        }
        /*
         Create task:
         */
        final Task startReprocessTask = new StartReprocessTask(getController())
                .done((tm, t) -> {
                    // The plotter is told to start before the state switches to REPROCESSING.
                    getController().getModel().getPlotter().sendStartAcquisition();
                    getController().getModel().getStateModel()
                            .setCurrentState(ApplicationState.REPROCESSING);
                })
                .fail((tm, t) -> {
                    // The task's error is logged as an event before the state reverts.
                    getController().getModel().getApplicationEventModel().addErrorEvent(t.getError());
                    //if fail, go back to the offline state
                    getController().getModel().getStateModel()
                            .setCurrentState(failState);
                    getController().getModel().getPlotter().sendStartAbort();
                })
                .cancel((tm, t) -> {
                    // Cancellation reverts like a failure but logs no error event.
                    getController().getModel().getStateModel()
                            .setCurrentState(failState);
                     getController().getModel().getPlotter().sendStartAbort();
                });
        /*
         Run task:
         */
        getController().getModel().getTaskManager().addTask(startReprocessTask);
    }

    /**
     * Exit does not cancel the queued task, so its callbacks still set the following state.
     */
    @Override
    protected void onExit(State current) {
        // nothing to do here
    }
}
