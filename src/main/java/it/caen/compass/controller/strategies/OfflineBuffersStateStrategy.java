/*
 * Manages listeners for OFFLINE_BUFFERS. On entry the run-mode and offline-run-name listeners are
 * attached, and the buffers settings listener is attached only when an offline run name is set.
 * Exit removes all three.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.configuration.OfflineBuffersSettingsChangeListener;
import it.caen.compass.controller.configuration.RunModeChangeListener;
import it.caen.compass.controller.configuration.RunOfflineNameChangeListener;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.State;

import java.util.EnumSet;

public class OfflineBuffersStateStrategy extends AbstractStateStrategy {

    private final RunModeChangeListener rcListener;
    private final RunOfflineNameChangeListener ronListener;
    private final OfflineBuffersSettingsChangeListener obscListener;

    public OfflineBuffersStateStrategy(CompassController controller) {
        super(controller, EnumSet.of(ApplicationState.OFFLINE_BUFFERS));
        this.rcListener = new RunModeChangeListener(controller);
        this.ronListener = new RunOfflineNameChangeListener(controller);
        this.obscListener = new OfflineBuffersSettingsChangeListener(controller.getModel());
    }

    @Override
    protected void onEnter(State current) {
        rcListener.add();
        ronListener.add();
        // A null run name leaves the settings listener detached for this entry, while the other
        // two listeners are always attached. OfflineRunLoadingStateStrategy clears the name when
        // loading fails, so coming back from a failed load lands here with the name unset.
        if (this.getController().getModel().getOfflineModel().getOfflineRunName() != null) {
            obscListener.add();
        }
    }

    @Override
    public void onExit(State old) {
        rcListener.remove();
        ronListener.remove();
        // remove is called on the settings listener whether or not onEnter added it.
        obscListener.remove();
    }

}
