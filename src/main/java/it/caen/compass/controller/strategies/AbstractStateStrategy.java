package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.State;

import java.util.EnumSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Template for abstracting onEnter and onExit into {@link #enter(State)} and
 * {@link #exit(State)}.
 *
 */
public abstract class AbstractStateStrategy implements StateStrategy {

	/**
	 * A logger.
	 */
	protected static final Logger LOG = Logger.getLogger(StateStrategy.class.getName());

	/**
	 * The only controller (reference).
	 */
	private final CompassController controller;

	/**
	 * The states where this {@link StateStrategy} can be active.
	 */
	private final Set<ApplicationState> activeStateSet;

	private State previousState;

	/**
	 * Builds a new abstract state strategy.
	 * 
	 * @param controller
	 *            the referenced controller.
	 * @param state
	 *            the listened state.
	 */
	public AbstractStateStrategy(CompassController controller, ApplicationState state) {
		this.controller = controller;
		this.activeStateSet = EnumSet.of(state);
	}

	/**
	 * Builds a new abstract state strategy.
	 * 
	 * @param controller
	 *            the referenced controller.
	 * @param activeStateSet
	 *            the listened states.
	 */
	public AbstractStateStrategy(CompassController controller, Set<ApplicationState> activeStateSet) {
		this.controller = controller;
		this.activeStateSet = activeStateSet;
	}

	/**
	 * Gets the previous state.
	 * 
	 * @return the previous state
	 */
	public synchronized State getPreviousState() {
		return previousState;
	}

	public void setCurrentState(ApplicationState state) {
		this.getController().getModel().getStateModel().setCurrentState(state);
	}

	/**
	 * Gets the controller.
	 * 
	 * @return the controller
	 */
	public CompassController getController() {
		return controller;
	}

	/**
	 * Launches the relative onExit() implementation.
	 */
	@Override
	public synchronized void exit(State old) {
		this.previousState = old;
		try {
			if (this.activeStateSet.contains(old)) {
				this.onExit(old);
			}
		} catch (LocalizedException ex) {
			this.getController().getModel().getApplicationEventModel().addErrorEvent(ex);
		} catch (Exception ex) {
			this.getController().getModel().getApplicationEventModel()
					.addErrorEvent(new LocalizedException("State exit handling error", "error.state.exit", ex));
		}
	}

	/**
	 * Launches the relative onEnter() implementation.
	 */
	@Override
	public synchronized void enter(State current) {
		try {
			if (this.activeStateSet.contains(current)) {
				this.onEnter(current);
			}
		} catch (LocalizedException ex) {
			this.getController().getModel().getApplicationEventModel().addErrorEvent(ex);
		} catch (Exception ex) {
			this.getController().getModel().getApplicationEventModel()
					.addErrorEvent(new LocalizedException("State enter handling error", "error.state.enter", ex));
		}
	}

	/**
	 * Handles entering a state.
	 * 
	 * @param current
	 *            the newly active {@link State}
	 */
	protected abstract void onEnter(State current) throws Exception;

	/**
	 * Handles exiting a state.
	 * 
	 * @param old
	 *            the previous {@link State}
	 */
	protected abstract void onExit(State old);
}
