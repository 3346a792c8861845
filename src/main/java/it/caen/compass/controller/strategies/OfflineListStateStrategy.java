/*
 * Manages listeners for OFFLINE_LIST. On entry the run-mode and offline-run-name listeners are
 * attached, and the list settings listener is attached only when an offline run name is set. Exit
 * removes all three.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.configuration.OfflineListSettingsChangeListener;
import it.caen.compass.controller.configuration.RunModeChangeListener;
import it.caen.compass.controller.configuration.RunOfflineNameChangeListener;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.State;

import java.util.EnumSet;

public class OfflineListStateStrategy extends AbstractStateStrategy {

    private final RunModeChangeListener rcListener;
    private final RunOfflineNameChangeListener ronListener;
    private final OfflineListSettingsChangeListener olscListener;

    public OfflineListStateStrategy(CompassController controller) {
        super(controller, EnumSet.of(ApplicationState.OFFLINE_LIST));
        this.rcListener = new RunModeChangeListener(controller);
        this.ronListener = new RunOfflineNameChangeListener(controller);
        this.olscListener = new OfflineListSettingsChangeListener(controller.getModel());
    }

    @Override
    protected void onEnter(State current) {
        rcListener.add();
        ronListener.add();
        // Without a run name the list settings listener stays detached for this entry, while the
        // other two listeners are always attached.
        if (this.getController().getModel().getOfflineModel().getOfflineRunName() != null) {
            olscListener.add();
        }
    }

    @Override
    public void onExit(State old) {
        rcListener.remove();
        ronListener.remove();
        // remove is called on the list settings listener whether or not onEnter added it.
        olscListener.remove();
    }

}
