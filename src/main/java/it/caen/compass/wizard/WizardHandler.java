package it.caen.compass.wizard;

/**
 * Receives the events of a wizard. Step changes are notified after the model
 * has moved to the new step.
 *
 * @param <W> the wizard type
 */
public interface WizardHandler<W extends Wizard> {

    /**
     * Called when the wizard is opened.
     * @param wizard the wizard
     */
    default void onOpen(W wizard) {
    }

    /**
     * Called after the wizard moved to the next step.
     * @param wizard the wizard
     */
    void onNext(W wizard);

    /**
     * Called after the wizard moved to the previous step.
     * @param wizard the wizard
     */
    void onPrevious(W wizard);

    /**
     * Called when the wizard is cancelled.
     * @param wizard the wizard
     */
    default void onCancel(W wizard) {
    }

    /**
     * Called when the wizard is applied.
     * @param wizard the wizard
     */
    default void onApply(W wizard) {
    }
}
