/*
 * Controller whose execute step does nothing; any exception handed to it is recorded as an error
 * event in the application model.
 */
package it.caen.compass.controller;

import it.caen.compass.CompassApp;

/**
 * Empty controller used as placeholder
 *
 */
public class NoopController extends AbstractController {

    @Override
    public void execute() {
        //empty controller
    }

    @Override
    public void handleException(Exception ex) {
        CompassApp.getInstance().getModel().getApplicationEventModel().addErrorEvent(ex);
    }
}
