package it.caen.compass.wizard.synchronization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.configuration.SynchronizationWizardController;
import it.caen.compass.model.CompassModel;
import it.caen.compass.view.CompassView;
import it.caen.compass.wizard.synchronization.model.SynchronizationWizardStep;

import org.junit.jupiter.api.Test;

class SynchronizationWizardTest {

    @Test
    void stepsForwardAndBack() {
        CompassModel model = new CompassModel();
        // nothing pending: committing at the start mode step sends nothing
        model.getConfiguration().setLastCommittedConfiguration(model.getConfiguration().saveToMemento());
        CompassController controller = new CompassController(model, new CompassView(model));
        SynchronizationWizard wizard = new SynchronizationWizard(controller);
        wizard.setHandler(new SynchronizationWizardController(controller));
        SynchronizationWizardStep[] steps = SynchronizationWizardStep.values();

        for (int i = 1; i < steps.length; i++) {
            wizard.nextStep();
            assertEquals(steps[i], wizard.getWizardModel().getCurrentStep());
        }
        assertTrue(wizard.isLastStep());
        assertNotNull(wizard.getStartMode());

        for (int i = steps.length - 2; i >= 0; i--) {
            wizard.previousStep();
            assertEquals(steps[i], wizard.getWizardModel().getCurrentStep());
        }
        wizard.previousStep();
        assertEquals(SynchronizationWizardStep.DISCLAIMER_MODE, wizard.getWizardModel().getCurrentStep());
    }
}
