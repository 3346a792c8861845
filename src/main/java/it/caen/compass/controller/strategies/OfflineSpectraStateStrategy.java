/*
 * Manages listeners for OFFLINE_SPECTRA. On entry the run-mode and offline-run-name listeners are
 * attached, and the spectra settings listener is attached only when an offline run name is set.
 * Exit removes all three.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.configuration.OfflineSpectraSettingsChangeListener;
import it.caen.compass.controller.configuration.RunModeChangeListener;
import it.caen.compass.controller.configuration.RunOfflineNameChangeListener;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.State;

import java.util.EnumSet;

public class OfflineSpectraStateStrategy extends AbstractStateStrategy {

    private final RunModeChangeListener rmcListener;
    private final RunOfflineNameChangeListener ronListener;
    private final OfflineSpectraSettingsChangeListener osscListener;

    public OfflineSpectraStateStrategy(CompassController controller) {
        super(controller, EnumSet.of(ApplicationState.OFFLINE_SPECTRA));
        this.rmcListener = new RunModeChangeListener(controller);
        this.ronListener = new RunOfflineNameChangeListener(controller);
        this.osscListener = new OfflineSpectraSettingsChangeListener(controller.getModel());
    }

    @Override
    protected void onEnter(State current) {
        rmcListener.add();
        ronListener.add();
        // Without a run name the spectra settings listener stays detached for this entry, while
        // the other two listeners are always attached.
        if (this.getController().getModel().getOfflineModel().getOfflineRunName() != null) {
            osscListener.add();
        }
    }

    @Override
    public void onExit(State old) {
        rmcListener.remove();
        ronListener.remove();
        // remove is called on the spectra settings listener whether or not onEnter added it.
        osscListener.remove();
    }

}
