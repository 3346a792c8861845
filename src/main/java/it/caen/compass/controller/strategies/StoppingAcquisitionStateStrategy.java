/*
 * On entering ACQUISITION_STOPPING, queues a StopAcquisitionTask. Success returns to ONLINE, while
 * the failure handler picks PROJECT_OPEN or CONNECTION_LOST from the cause of the task's error.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.acquisition.StopAcquisitionTask;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.State;
import it.caen.spectroscopy.DppServerErrorCode;
import it.caen.spectroscopy.packets.DppException;

import java.util.EnumSet;

/**
 * State strategy implementation for the stopping acquisition process.
 *
 *
 */
public class StoppingAcquisitionStateStrategy extends AbstractStateStrategy {

    public StoppingAcquisitionStateStrategy(CompassController controller) {
        super(controller, EnumSet.of(ApplicationState.ACQUISITION_STOPPING));
    }

    @Override
    protected void onEnter(State current) {

        final Task stopAcqTask = new StopAcquisitionTask(getController())
                .fail((tm, t) -> {
                    // A DppException cause carrying the StopAcq code is reported and leads to
                    // PROJECT_OPEN. A DppException with any other code leads to CONNECTION_LOST
                    // without an error event. Any other cause, including none since instanceof is
                    // false for null, is reported and leads to PROJECT_OPEN.
                    if (t.getError().getCause() instanceof DppException) {
                        DppException ex = (DppException) t.getError().getCause();
                        if (ex.getCode() == DppServerErrorCode.StopAcq) {
                            getController().getModel().getApplicationEventModel().addErrorEvent(t.getError());
                            getController().getModel().getStateModel()
                                    .setCurrentState(ApplicationState.PROJECT_OPEN);
                        }
                        else {
                            getController().getModel().getStateModel()
                                    .setCurrentState(ApplicationState.CONNECTION_LOST);
                        }
                    } else {
                        getController().getModel().getApplicationEventModel().addErrorEvent(t.getError());
                        getController().getModel().getStateModel()
                                .setCurrentState(ApplicationState.PROJECT_OPEN);
                    }
                })
                .done((tm, t) -> {
                    // Success goes straight to ONLINE and records no event.
                    getController().getModel().getStateModel().setCurrentState(ApplicationState.ONLINE);
                });
        getController().getModel().getTaskManager().addTask(stopAcqTask);
    }

    @Override
    protected void onExit(State current) {
        // nothing to do here
    }
}
