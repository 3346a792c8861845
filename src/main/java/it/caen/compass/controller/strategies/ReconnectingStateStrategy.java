/*
 * Queues a reconnect task when RECONNECTING is entered. A failure is reported as an error event,
 * and the always callback moves the state to CONNECTING whatever the outcome.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.ReconnectTask;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.State;

import java.util.EnumSet;

/**
 * Reconnecting boards
 */
public class ReconnectingStateStrategy extends AbstractStateStrategy {

    public ReconnectingStateStrategy(CompassController controller)
    {
        super(controller, EnumSet.of(ApplicationState.RECONNECTING));
    }

    @Override
    protected void onEnter(State oldState)
    {
        // On failure both callbacks take effect: the error is recorded and the state still changes
        // to CONNECTING.
        getController().getModel().getTaskManager().addTask(new ReconnectTask(getController())
                .fail((tm, t) -> getController().getModel().getApplicationEventModel().addErrorEvent(t.getError()))
                .always((tm, t)
                        -> getController().getModel().getStateModel().setCurrentState(ApplicationState.CONNECTING)));
    }

    @Override
    protected void onExit(State newState)
    {
    }

}
