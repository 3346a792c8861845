/*
 * Prepares the connection to the DPP server to be re-established by clearing the run registered
 * with the model's DPP client and then disconnecting that client. The controller given at
 * construction is the only way the task reaches the model. Each of the two steps catches and logs
 * its own exceptions, so one failure never stops the other.
 */
package it.caen.compass.controller;

import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.I18n;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ReconnectTask extends Task {

    /**
     * Local logger
     */
    private static final Logger LOG = Logger.getLogger(ReconnectTask.class.getName());

    /*
     * Parent controller
     */
    private final CompassController controller;

    public ReconnectTask(CompassController controller) {
        super("Reconnect task");
        this.controller = controller;
        init();
    }

    private void init() {
        // The description is looked up through I18n, with "Reconnecting..." supplied as the
        // fallback text.
        setDescription(I18n.getString("task.disconnect.description",
                                      "Reconnecting..."));
        setTimeout(60000);
        
    }

    @Override
    public void run() {
        controller.getModel().getConfiguration().getBoardList();

        // Removes registered run from DPP server if it is linked to DPP server
        try {
            controller.getModel().getDppClient().setRunSave(null);
        } catch (Exception ex) {
            LOG.log(Level.SEVERE,
                    "Dpp client remove offline run error",
                    ex);
        }

        // Disconnects from DPP server
        try {
            // This step still runs when clearing the run failed, because the previous failure was
            // caught and only logged.
            controller.getModel().getDppClient().disconnect();
        } catch (Exception ex) {
            LOG.log(Level.SEVERE,
                    "Dpp client disconnect error",
                    ex);
        }
    }
}
