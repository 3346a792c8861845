/*
 * Stores the offline run name carried in the second token of the message.
 */
package it.caen.compass.services.handlers;

import it.caen.compass.CompassApp;

public class OfflineRunNameOutputHandler extends AbstractProcessOutputHandler {

    public OfflineRunNameOutputHandler() {
        super(2);
    }

    @Override
    public void parse(String... tokens) {
        super.parse(tokens);
        // "NULL" means there is no offline run name
        CompassApp.getInstance().getModel().getOfflineModel().setOfflineRunName(null);
        if (tokens[1].compareTo("NULL") != 0) {
            CompassApp.getInstance().getModel().getOfflineModel().setOfflineRunName(tokens[1]);
        }
    }
}
