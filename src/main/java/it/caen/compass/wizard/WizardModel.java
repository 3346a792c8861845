package it.caen.compass.wizard;

import it.caen.compass.model.AbstractModel;
import it.caen.compass.model.CompassModel;

/**
 * Model of a wizard: its current step and the application model it works on.
 *
 * @param <S> the step type
 */
public class WizardModel<S extends Step> extends AbstractModel {

    public static final String PROP_CURRENT_STEP = "currentStep";

    private final CompassModel compassModel;
    private S currentStep;

    public WizardModel(S initialStep, CompassModel compassModel) {
        this.currentStep = initialStep;
        this.compassModel = compassModel;
    }

    public CompassModel getCompassModel() {
        return compassModel;
    }

    public S getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(S step) {
        final S old = currentStep;
        currentStep = step;
        firePropertyChange(PROP_CURRENT_STEP, old, step);
    }
}
