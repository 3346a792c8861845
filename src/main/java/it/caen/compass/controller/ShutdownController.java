/*
 * Shuts the application down in a fixed order: it saves preferences, stops the plotter if it is
 * running, disconnects the DPP client if connected, stops and shuts down the DPP server, then
 * stops the task manager. The first four steps each catch and log their own exception so that
 * later steps still run, except a disconnect failure, which ends the procedure early.
 */
package it.caen.compass.controller;

import it.caen.compass.CompassApp;
import it.caen.compass.controller.utils.task.TaskManager;
import it.caen.compass.model.CompassModel;
import it.caen.spectroscopy.DppClient;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Controller of shutdown operation
 */
public class ShutdownController implements Runnable {

    /**
     * Logger of this class
     */
    private static final Logger LOG = Logger.getLogger(ShutdownController.class.getName());

    @Override
    public void run() {
        // Start execution log
        LOG.info("starting shutdown procedure");

        // Gets application instance
        CompassApp app = CompassApp.getInstance();

        // Saves preferences
        try {
            // savePreferences syncs the store and logs a BackingStoreException itself, so this
            // catch only sees other runtime failures.
            app.getController().getPreferencesController().savePreferences();
        } catch (Exception ex) {
            LOG.log(Level.SEVERE,
                    "preferences saving error exception",
                    ex);
        }

        // Stops plotter
        try {
            if (app.getModel().getPlotter().isRunning()) {
                app.getModel().getPlotter().stop();
            }
        } catch (Exception ex) {
            LOG.log(Level.SEVERE,
                    "plot process shutdown exception",
                    ex);
        }

        // Gets DPP client
        DppClient client = app.getController().getModel().getDppClient();

        // If DPP client is connected terminates connection
        try {
            if (client.isConnected()) {
                client.disconnect();
            }
        } catch (Exception ex) {
            LOG.log(Level.SEVERE,
                    "dpp client disconnect exception",
                    ex);
            // Returning here skips server shutdown and the task manager stop, and "shutdown
            // complete" is not logged.
            return;
        }

        // Shutdown dpp server
        try {
            if (app.getModel().getDppServer().isRunning()) {
                app.getModel().getDppServer().stop();
            }
            // shutdown runs whether or not the server was running; stop is called only when
            // isRunning reports true.
            app.getModel().getDppServer().shutdown();
        } catch (Exception ex) {
            LOG.log(Level.SEVERE,
                    "dpp server shutdown exception",
                    ex);
        }

        // Gets controller model
        CompassModel model = app.getController().getModel();
        // Gets task manager
        TaskManager taskManager = model.getTaskManager();
        // Stops task manager
        taskManager.stop();
        // Terminates execution log
        LOG.info("shutdown complete");
    }
}
