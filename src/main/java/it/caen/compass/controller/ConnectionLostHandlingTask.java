package it.caen.compass.controller;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.DataSource;
import it.caen.compass.model.LocalizedException;

/**
 * Handles a lost connection with the boards: it disconnects from the DPP
 * server, marks the boards disconnected, reports the error and brings the application back to
 * {@link ApplicationState#PROJECT_OPEN}, from where the boards are reconnected.
 */
public class ConnectionLostHandlingTask extends DisconnectTask {

    private final CompassController controller;

    public ConnectionLostHandlingTask(CompassController controller) {
        super(controller.getModel());
        this.controller = controller;
        setName("Connection lost handling task");
    }

    @Override
    public void run() {
        super.run();
        controller.getModel().getConfiguration().getBoardList().forEach(b -> b.setConnected(false));
        // The run source is chosen again: meanwhile the reconnection service checks every board
        controller.getModel().setProjectDataSource(DataSource.UNDEFINED);
        controller.getModel().getApplicationEventModel().addErrorEvent(new LocalizedException(
                "Connection with the boards has been lost", "task.connectionlost.error"));
        controller.getModel().getStateModel().setCurrentState(ApplicationState.PROJECT_OPEN);
    }
}
