/*
 * Builds the model, view and controller in process, without the test harness, and follows the DC
 * offset calibration wizard from its first step. It must start at WELCOME and land on
 * ERROR_TIMEBOMB after a single nextStep.
 */
package it.caen.compass.wizard.dcoffsetcalibration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.caen.compass.controller.CompassController;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.events.ApplicationEventModel;
import it.caen.compass.view.CompassView;

import org.junit.jupiter.api.Test;

class DcOffsetCalibrationWizardTest {

    @Test
    void nextWithoutLicensedBoardStopsAtTimeBombError() {
        CompassModel model = new CompassModel();
        CompassController controller = new CompassController(model, new CompassView(model));
        // no error popup in a test
        model.getApplicationEventModel().removePropertyChangeListener(ApplicationEventModel.PROP_LASTEVENT);
        DcOffsetCalibrationWizard wizard = new DcOffsetCalibrationWizard(controller);
        // A freshly built wizard must begin at its WELCOME step.
        assertEquals(DcOffsetCalibrationWizardStep.WELCOME, wizard.getWizardModel().getCurrentStep());

        // WELCOME -> RUNNING, where the wizard (its own handler) refuses to calibrate without a licence
        wizard.nextStep();
        assertEquals(DcOffsetCalibrationWizardStep.ERROR_TIMEBOMB, wizard.getWizardModel().getCurrentStep());
    }
}
