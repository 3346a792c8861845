/*
 * Runnable that builds a DC offset calibration wizard around the shared controller and runs it on
 * the calling thread.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.controller.CompassController;
import it.caen.compass.wizard.dcoffsetcalibration.DcOffsetCalibrationWizard;

public class DcOffsetWizardController implements Runnable {

    private final CompassController controller;

    public DcOffsetWizardController(CompassController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        DcOffsetCalibrationWizard wizard = new DcOffsetCalibrationWizard(controller);
        wizard.run();
    }

}
