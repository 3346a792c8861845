/*
 * Handles a process-output message by letting the base handler parse its tokens, then hiding the
 * plotter in the application's plotter model.
 */
package it.caen.compass.services.plot;

import it.caen.compass.CompassApp;
import it.caen.compass.services.handlers.AbstractProcessOutputHandler;

public class HidePlotHandler extends AbstractProcessOutputHandler {

    public HidePlotHandler() {
        super(1);
    }

    @Override
    public void parse(String... tokens) {
        super.parse(tokens);
        CompassApp.getInstance().getModel().getPlotterModel().setPlotterVisible(false);
    }
}
