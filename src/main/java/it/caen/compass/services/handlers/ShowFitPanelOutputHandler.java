/*
 * Opens a fit panel controller for the board in token 1 and the channel in token 2, passing the
 * minimum, maximum and bin count parsed as doubles from tokens 3 to 5.
 */
package it.caen.compass.services.handlers;

import it.caen.compass.CompassApp;
import it.caen.compass.controller.fit.FitPanelOpenController;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;

public class ShowFitPanelOutputHandler extends AbstractProcessOutputHandler {

    public ShowFitPanelOutputHandler() {
        super(6);
    }

    @Override
    public void parse(String... string) {
        super.parse(string);

        Board b = CompassApp.getInstance().getModel().getConfiguration().getBoardById(string[1]);
        Channel ch = b.getChannel(Integer.parseInt(string[2]));
        Double min = Double.parseDouble(string[3]);
        Double max = Double.parseDouble(string[4]);
        // The bin count is parsed as a double like the bounds, so "1024" becomes 1024.0.
        Double bins = Double.parseDouble(string[5]);

        FitPanelOpenController c = FitPanelOpenController.getController(b, ch, min, max, bins);
        c.run();
    }
}
