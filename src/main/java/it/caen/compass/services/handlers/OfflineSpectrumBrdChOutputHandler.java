/*
 * Stores token 1 as the offline spectrum board and token 2, parsed as an integer, as its channel
 * on the shared application model.
 */
package it.caen.compass.services.handlers;

import it.caen.compass.CompassApp;

public class OfflineSpectrumBrdChOutputHandler extends AbstractProcessOutputHandler {

    public OfflineSpectrumBrdChOutputHandler() {
        super(3);
    }

    @Override
    public void parse(String... string) {
        super.parse(string);

        CompassApp.getInstance().getModel().getOfflineModel().setOfflineSpectrumBoard(string[1]);
        // A non-numeric token 2 makes parseInt throw here, after the board has already been
        // stored.
        CompassApp.getInstance().getModel().getOfflineModel().setOfflineSpectrumChannel(Integer.parseInt(string[2]));
    }

}
