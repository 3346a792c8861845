/*
 * Runs a connection task when CONNECTING is entered and chooses the next state from how the task
 * ends. When the task is done, the project data source is checked: FAILURE records a localized
 * error and queues a disconnect task whose completion moves to PROJECT_CLOSING, and any other
 * source moves to COMMITTING. A failed task records its error and a cancelled one records nothing,
 * and both go back to PROJECT_OPEN.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.ConnectionTask;
import it.caen.compass.controller.DisconnectTask;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.DataSource;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.State;

import java.util.EnumSet;

public class ConnectingStateStrategy extends AbstractStateStrategy {

    public ConnectingStateStrategy(CompassController controller) {
        super(controller, EnumSet.of(ApplicationState.CONNECTING));
    }

    @Override
    protected void onEnter(State current) {
        Task connectionTask = new ConnectionTask(this.getController());
        connectionTask.done((tm, t) -> {
            // A finished task does not by itself mean success. The data source is read after the
            // task completes, and FAILURE sends the flow through a disconnect instead of a commit.
            if (this.getController().getModel().getProjectDataSource() == DataSource.FAILURE) {
                this.getController().getModel().getApplicationEventModel().addErrorEvent(
                        new LocalizedException("Failure connecting to the system", "task.connection.error"));
                this.getController().getModel().getTaskManager().addTask(
                        new DisconnectTask(this.getController().getModel()).done((tm1, t1) -> {
                            this.getController().getModel().getStateModel().setCurrentState(ApplicationState.PROJECT_CLOSING);
                        })
                );
                // This return stops the COMMITTING transition below from running once the
                // disconnect has been queued.
                return;
            }
            this.getController().getModel().getStateModel().
                    setCurrentState(ApplicationState.COMMITTING);
        }).fail((tm, t) -> {
            this.getController().getModel().getApplicationEventModel().addErrorEvent(t.getError());
            this.getController().getModel().getStateModel().
                    setCurrentState(ApplicationState.PROJECT_OPEN);
        }).cancel((tm, t) -> {
            this.getController().getModel().getStateModel().
                    setCurrentState(ApplicationState.PROJECT_OPEN);
        });
        // All three callbacks are attached before the task is handed to the task manager.
        this.getController().getModel().getTaskManager().addTask(connectionTask);
    }

    @Override
    protected void onExit(State current) {
    }

}
