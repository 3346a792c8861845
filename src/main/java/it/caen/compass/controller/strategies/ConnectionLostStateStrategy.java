/*
 * On entering CONNECTION_LOST, asks the DPP client to disconnect all boards and then queues a
 * ConnectionLostHandlingTask on the task manager. The handling task is queued even when the
 * disconnect throws, because that exception is only logged.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.ConnectionLostHandlingTask;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.State;
import it.caen.spectroscopy.DppClient;

import java.util.EnumSet;
import java.util.logging.Level;

public class ConnectionLostStateStrategy extends AbstractStateStrategy {

    public ConnectionLostStateStrategy(CompassController controller) {
        super(controller, EnumSet.of(ApplicationState.CONNECTION_LOST));
    }

    @Override
    protected void onEnter(State current) {
        CompassModel model = this.getController().getModel();
        DppClient client = model.getDppClient();
        // Any exception from the disconnect is logged at SEVERE level and swallowed, so the
        // handling task below is still queued.
        try {
            client.disconnectAllBoards();
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "Exception thrown while disconnecting all boards", ex);
        }
        Task task = new ConnectionLostHandlingTask(this.getController());
        this.getController().getModel().getTaskManager().addTask(task);
    }

    @Override
    protected void onExit(State current) {
    }

}
