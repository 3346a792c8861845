/*
 * On SHUTDOWN, sets the state to TERMINATED and then ends the JVM with exit status 0.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.State;

/**
 * Terminates the application
 */
public class ShutdownStateStrategy extends AbstractStateStrategy {

    public ShutdownStateStrategy(CompassController controller)
    {
        // Passes a single state rather than an EnumSet, unlike the other strategies shown.
        super(controller, ApplicationState.SHUTDOWN);
    }

    @Override
    protected void onEnter(State oldState)
    {
        // The state change must come before System.exit(0), because that call does not return and
        // nothing after it runs.
        getController().getModel().getStateModel().setCurrentState(ApplicationState.TERMINATED);
        System.exit(0);
    }

    @Override
    protected void onExit(State newState)
    {
        // DO NOTHING
    }

}
