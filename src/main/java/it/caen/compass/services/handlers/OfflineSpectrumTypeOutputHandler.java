/*
 * Stores token 1 as the offline spectrum type on the shared model and then runs a
 * ForcedParametersController on that same model.
 */
package it.caen.compass.services.handlers;

import it.caen.compass.CompassApp;
import it.caen.compass.controller.configuration.ForcedParametersController;
import it.caen.compass.model.CompassModel;

public class OfflineSpectrumTypeOutputHandler extends AbstractProcessOutputHandler {

    public OfflineSpectrumTypeOutputHandler() {
        super(2);
    }

    @Override
    public void parse(String... string) {
        super.parse(string);

        CompassModel model = CompassApp.getInstance().getModel();
        model.getOfflineModel().setOfflineSpectrumType(string[1]);
        // Runs only after the setter above, so the controller works on a model that already holds
        // the new spectrum type.
        new ForcedParametersController(model).run();

    }
}
