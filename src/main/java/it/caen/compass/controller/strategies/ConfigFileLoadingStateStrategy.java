/*
 * Handles the configuration-file-loading state by queuing a file-load task on entry, then moving
 * the application to committing on success, or back to the state recorded by the last exit call on
 * cancel or failure; exit does nothing.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.configuration.ConfigFileLoadTask;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.State;

import java.util.EnumSet;

/**
 * A concrete {@link AbstractStateStrategy} for configuration file loading
 * state.
 *
 */
public class ConfigFileLoadingStateStrategy extends AbstractStateStrategy {

	/**
	 * Builds the new ConfigFileLoading state strategy.
	 * 
	 * @param controller
	 *            the only controller.
	 */
	public ConfigFileLoadingStateStrategy(CompassController controller) {
		super(controller, EnumSet.of(ApplicationState.CONFIGFILE_LOADING));
	}

	/**
	 * Starts loading of the configuration file.
	 */
	@Override
	protected void onEnter(State current) {
		LOG.info("loading configuration file");
		// The done, cancel and fail callbacks are chained onto the task before it is queued, so
		// each outcome changes the state.
		Task configFileLoadTask = new ConfigFileLoadTask(this.getController(), null)
				.done((tm, t) -> {
					this.getController().getModel().getStateModel().setCurrentState(ApplicationState.COMMITTING);
				}).cancel((tm, t) -> {
					// The cast assumes the state recorded by exit is an ApplicationState.
					this.getController().getModel().getStateModel().setCurrentState((ApplicationState) this.getPreviousState());
				}).fail((tm, t) -> {
					// The error is reported before the state is reverted.
					this.getController().getModel().getApplicationEventModel().addErrorEvent(t.getError());
					this.getController().getModel().getStateModel().setCurrentState((ApplicationState) this.getPreviousState());
				});
		// Queuing hands the task to the task manager, so onEnter returns without waiting for the
		// load.
		this.getController().getModel().getTaskManager().addTask(configFileLoadTask);
	}

	/**
	 * Does nothing.
	 */
	@Override
	protected void onExit(State old) {
		// Does nothing
	}
}
