/*
 * Sets the offline real-time playback flag from the second token. Only "true" in any letter case
 * enables it, and any other text disables it.
 */
package it.caen.compass.services.handlers;

import it.caen.compass.CompassApp;

public class OfflineRealtimeOutputHandler extends AbstractProcessOutputHandler {

    public OfflineRealtimeOutputHandler() {
        super(2);
    }

    @Override
    public void parse(String... tokens) {
        super.parse(tokens);
        boolean en = Boolean.parseBoolean(tokens[1]);
        CompassApp.getInstance().getModel().getOfflineModel().setRealTimePlayback(en);
    }
}
