/*
 * Sets the offline list filtering level from the second token, then runs the forced-parameters
 * controller on the same model.
 */
package it.caen.compass.services.handlers;

import it.caen.compass.CompassApp;
import it.caen.compass.controller.configuration.ForcedParametersController;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.FilteringLevel;

public class OfflineListLevelOutputHandler extends AbstractProcessOutputHandler {

    public OfflineListLevelOutputHandler() {
        super(2);
    }

    @Override
    public void parse(String... tokens) {
        super.parse(tokens);
        CompassModel model = CompassApp.getInstance().getModel();

        // A failed conversion or model update is recorded as an error event instead of
        // propagating, and the forced-parameters step still runs afterwards.
        try {
            model.getOfflineModel().setOfflineListLevel(FilteringLevel.fromString(tokens[1]));
        }
        catch (Exception ex) {
            model.getApplicationEventModel().addErrorEvent(ex);
        }

        new ForcedParametersController(model).run();
    }
}
