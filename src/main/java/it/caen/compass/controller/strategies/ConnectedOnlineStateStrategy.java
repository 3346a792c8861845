/*
 * Ties the ONLINE state to two configuration listeners. Entering it tells the plotter that the
 * system is connected and then attaches the settings and run-mode listeners. Exiting it detaches
 * both, so they react to changes only while this strategy's state is current.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.configuration.RunModeChangeListener;
import it.caen.compass.controller.configuration.SettingsChangeListener;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.State;

import java.util.EnumSet;

public class ConnectedOnlineStateStrategy extends AbstractStateStrategy {

    private final SettingsChangeListener scListener;
    private final RunModeChangeListener rcListener;

    public ConnectedOnlineStateStrategy(CompassController controller) {
        super(controller, EnumSet.of(ApplicationState.ONLINE));
        // Both listeners are created once, here, and the same instances are added and removed on
        // every entry and exit.
        this.scListener = new SettingsChangeListener(controller);
        this.rcListener = new RunModeChangeListener(controller);
    }

    @Override
    protected void onEnter(State current) {
        this.getController().getModel().getPlotter().sendConnected();
        scListener.add();
        rcListener.add();
    }

    @Override
    public void onExit(State old) {
        scListener.remove();
        rcListener.remove();
    }

}
