package it.caen.compass.wizard;

import it.caen.compass.controller.CompassController;

/**
 * A dialog that walks the user through a sequence of steps; {@link #run()} opens it.
 */
@SuppressWarnings("rawtypes")
public interface Wizard extends Runnable {

    /**
     * @return the application controller
     */
    CompassController getController();

    /**
     * @return the model holding the current step
     */
    WizardModel getWizardModel();

    /**
     * Moves to the next step or, on the last one, applies the wizard.
     */
    void nextStep();

    /**
     * Moves back to the previous step.
     */
    void previousStep();

    /**
     * Closes the wizard discarding its changes.
     */
    void cancel();

    /**
     * Closes the wizard applying its changes.
     */
    void apply();

    /**
     * @return the handler notified of the wizard events
     */
    WizardHandler getHandler();

    /**
     * @param handler the handler notified of the wizard events
     */
    void setHandler(WizardHandler handler);
}
