/*
 * Starts the task manager when INITIALIZING is entered and queues an initialization task on it.
 * Success moves to READY; failure records the task's error and moves to SHUTDOWN.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.InitializationTask;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.State;

import java.util.EnumSet;

public class InitializeStateStrategy extends AbstractStateStrategy {

    public InitializeStateStrategy(CompassController controller) {
        super(controller, EnumSet.of(ApplicationState.INITIALIZING));
    }

    @Override
    protected void onEnter(State current) {
        // The task manager is started before the initialization task is queued on it, and this is
        // the only place in these strategies where start is called.
        this.getController().getModel().getTaskManager().start();
        this.getController().getModel().getTaskManager().addTask(
                new InitializationTask(this.getController())
                        .done((tm, t) -> {
                            this.getController().getModel().getStateModel().
                                    setCurrentState(ApplicationState.READY);
                        }).fail((tm, t) -> {
                    // A failed initialization is not retried: the error is recorded and the
                    // application goes straight to SHUTDOWN.
                    this.getController().getModel().getApplicationEventModel().addErrorEvent(t.getError());
                    this.getController().getModel().getStateModel().
                            setCurrentState(ApplicationState.SHUTDOWN);
                })
        );
    }

    @Override
    protected void onExit(State current) {
    }

}
