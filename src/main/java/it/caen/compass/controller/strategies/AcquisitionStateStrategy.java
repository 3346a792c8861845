package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.acquisition.TimeBombController;
import it.caen.compass.controller.configuration.AcquisitionSettingsChangeListener;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.State;

import java.util.EnumSet;

/**
 * A concrete {@link AbstractStateStrategy} for acquisition.
 *
 */
public class AcquisitionStateStrategy extends AbstractStateStrategy {

	private final AcquisitionSettingsChangeListener listener;

	public AcquisitionStateStrategy(CompassController controller) {
		super(controller, EnumSet.of(ApplicationState.ACQUISITION_FREE, ApplicationState.ACQUISITION_TIMED));
		this.listener = new AcquisitionSettingsChangeListener(controller);
	}

	/**
	 * Adds the settings listener and runs the time bomb controllers.
	 */
	@Override
	public void onEnter(State current) {
		this.listener.add();
		for (TimeBombController tbc : this.getController().getTimeBombControllers()) {
			tbc.run();
		}
	}

	/**
	 * Removes the settings listener, cancels and clears the time bomb controllers.
	 */
	@Override
	protected void onExit(State current) {
		this.listener.remove();
		for (TimeBombController tbc : this.getController().getTimeBombControllers()) {
			tbc.cancel();
		}
		this.getController().getTimeBombControllers().clear();
	}
}
