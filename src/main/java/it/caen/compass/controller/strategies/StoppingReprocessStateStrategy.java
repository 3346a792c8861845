/*
 * On entering REPROCESS_STOPPING, queues a StopReprocessTask whose failure handler records the
 * error and whose always handler picks the next state from the project data source.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.acquisition.StopReprocessTask;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.State;

import java.util.EnumSet;

/**
 * State strategy implementation for the stopping reprocessing process.
 *
 *
 */
public class StoppingReprocessStateStrategy extends AbstractStateStrategy {

    public StoppingReprocessStateStrategy(CompassController controller) {
        super(controller, EnumSet.of(ApplicationState.REPROCESS_STOPPING));
    }

    @Override
    protected void onEnter(State current) throws Exception {
        final Task stopReprocessTask = new StopReprocessTask(getController())
                .fail((tm, t) -> {
                    // Only the error is recorded here; the state change is left to the always
                    // handler so the next state is chosen in one place.
                    getController().getModel().getApplicationEventModel()
                            .addErrorEvent(t.getError());
                })
                .always((tm, t) -> {
                    // OFFLINE_BUFFERS and OFFLINE_LIST return to the state of the same name, and
                    // IMPORTED_LIST returns to LIST_OPEN. For any other data source this handler
                    // sets no state, so the current state is left as it is.
                    switch (getController().getModel().getProjectDataSource()) {
                        case OFFLINE_BUFFERS:
                            getController().getModel().getStateModel()
                                    .setCurrentState(ApplicationState.OFFLINE_BUFFERS);
                            break;
                        case OFFLINE_LIST:
                            getController().getModel().getStateModel()
                                    .setCurrentState(ApplicationState.OFFLINE_LIST);
                            break;
                        case IMPORTED_LIST:
                            getController().getModel().getStateModel()
                                    .setCurrentState(ApplicationState.LIST_OPEN);
                            break;
                        default:
                            break;
                    }
                });

        getController().getModel().getTaskManager().addTask(stopReprocessTask);
    }

    @Override
    protected void onExit(State old) {
        // nothing to do here

    }

}
