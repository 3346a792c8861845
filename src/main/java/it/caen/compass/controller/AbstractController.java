/*
 * Base for controller tasks run as Runnable: run calls execute and routes any Exception to
 * handleException, while the accessors reach the model and view through the CompassApp singleton.
 */
package it.caen.compass.controller;

import it.caen.compass.CompassApp;
import it.caen.compass.model.CompassModel;
import it.caen.compass.view.CompassView;

import java.util.logging.Logger;

public abstract class AbstractController implements Runnable {
    private static final Logger LOG = Logger.getLogger(AbstractController.class.getName());

    @Override
    public void run() {
        // Only Exception is caught, so Errors propagate out of run.
        try {
            execute();
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    public abstract void execute();

    public abstract void handleException(Exception ex);

    public Logger getLogger() {
        return LOG;
    }

    public CompassApp getApp() {
        return CompassApp.getInstance();
    }

    public CompassModel getModel() {
        return getApp().getModel();
    }

    public CompassView getView() {
        return getApp().getView();
    }
}
