/*
 * On ACQUISITION_RESTARTING, queues a stop-acquisition task, and when it ends the state moves to
 * ACQUISITION_STARTING so that acquisition begins again. A failed stop is reported as an error
 * event before moving on.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.acquisition.StopAcquisitionTask;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.State;

import java.util.EnumSet;

/**
 * Strategy used to stop the acquisition and
 * then start it again.
 *
 */
public class RestartingAcquisitionStateStrategy extends AbstractStateStrategy {

    public RestartingAcquisitionStateStrategy(CompassController controller)
    {
        super(controller, EnumSet.of(ApplicationState.ACQUISITION_RESTARTING));
    }

    @Override
    protected void onEnter(State oldState)
    {
        // ACQUISITION_STARTING is set in the always callback, so the start is attempted even after
        // the stop task failed or was reported as an error.
        getController().getModel().getTaskManager().addTask(new StopAcquisitionTask(getController(), true)
                .fail((tm, t)
                        -> getController().getModel().getApplicationEventModel().addErrorEvent(t.getError()))
                .always((tm, t)
                        -> getController().getModel().getStateModel().setCurrentState(ApplicationState.ACQUISITION_STARTING)));
    }

    @Override
    protected void onExit(State newState)
    {
    }

}
