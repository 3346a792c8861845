/*
 * Wraps an AcquisitionModel passed to the constructor and returns that same instance from
 * getModel.
 */
package it.caen.compass.controller.acquisition;

import it.caen.compass.model.AcquisitionModel;

@Deprecated
public class AcquisitionController {

    private final AcquisitionModel model;

    public AcquisitionController(AcquisitionModel model) {
        this.model = model;
        init();
    }

    public AcquisitionModel getModel() {
        return model;
    }

    private void init() {

    }

}
