/*
 * Drives the COMMITTING state. On entry it queues a task that chooses a commit controller from the
 * previous state and the project data source, runs it, and turns the outcome into the next state.
 * On success the plotter is notified and the state moves to an HV waiting state or to the data
 * source's own state. On failure an error event is recorded and the state returns to the data
 * source's state; cancellation returns there too. A false result or any exception counts as
 * failure.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.configuration.CommitConfigurationController;
import it.caen.compass.controller.configuration.CommitImportedListConfigurationController;
import it.caen.compass.controller.configuration.CommitImportedSpectrumConfigurationController;
import it.caen.compass.controller.configuration.CommitOfflineBuffersConfigurationController;
import it.caen.compass.controller.configuration.CommitOfflineListConfigurationController;
import it.caen.compass.controller.configuration.CommitOfflineSpectraConfigurationController;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.controller.utils.task.TaskFactory;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.State;

import java.util.EnumSet;
import java.util.concurrent.Callable;

/**
 * A concrete {@link AbstractStateStrategy} for committing the configuration.
 *
 */
public class CommittingStateStrategy extends AbstractStateStrategy {

    /**
     * Passes COMMITTING as the one state this strategy handles.
     */
    public CommittingStateStrategy(CompassController controller) {
        super(controller, EnumSet.of(ApplicationState.COMMITTING));
    }

    @Override
    protected void onEnter(State current) {
        LOG.info("Starting global commit");
        // The commit runs inside the task body, while the callbacks below read the previous state
        // and the data source again when they fire, not at this point.
        Task task = TaskFactory.createTask("Commit configuration task", () -> {

            // Coming from either HV check state always uses CommitConfigurationController,
            // whatever the data source: from CHECKINGHV with an OFFLINE_LIST source, for example,
            // that controller is chosen rather than the offline list one.
            Callable<Boolean> callable;

            // If we come from checking state
            if ((ApplicationState) getPreviousState() == ApplicationState.CHECKINGHV) {
                callable = new CommitConfigurationController(getController());
                // If we come from shutdown_checking state
            } else if ((ApplicationState) getPreviousState() == ApplicationState.SHUTDOWN_CHECKINGHV) {
                callable = new CommitConfigurationController(getController());

                // Checks for project data source
            } else {
                // Each data source has its own commit controller, except IMPORTED_SPECTRUM and
                // IMPORTED_SPECTRASUM, which share one.
                switch (getController().getModel().getProjectDataSource()) {

                    case ONLINE:
                        callable = new CommitConfigurationController(getController());
                        break;

                    case OFFLINE_BUFFERS:
                        callable = new CommitOfflineBuffersConfigurationController(getController());
                        break;

                    case OFFLINE_LIST:
                        callable = new CommitOfflineListConfigurationController(getController());
                        break;

                    case OFFLINE_SPECTRA:
                        callable = new CommitOfflineSpectraConfigurationController(getController());
                        break;

                    case IMPORTED_SPECTRUM:
                    case IMPORTED_SPECTRASUM:
                        callable = new CommitImportedSpectrumConfigurationController(getController());
                        break;

                    case IMPORTED_LIST:
                        callable = new CommitImportedListConfigurationController(getController());
                        break;
                    default:
                        // Any other data source fails the task with a message naming the current
                        // state and the data source.
                        String message = String.format("Invalid %s state with %s data source", current.toString(),
                                getController().getModel().getProjectDataSource().toString());
                        throw new RuntimeException(message);
                }
            }

            boolean result;
            try {
                // Runs the commit
                result = callable.call();
            } catch (LocalizedException ex) {
                // LocalizedExceptions pass through unchanged so their message key survives, and
                // other exceptions are wrapped with the generic commit error key.
                throw ex;
            } catch (Exception ex) {
                throw new LocalizedException("A generic error has occurred while committing configuration",
                        "controller.commit.error", ex);
            }
            // A false return from the controller is treated as an abort and is thrown like any
            // other failure.
            if (!result) {
                throw new LocalizedException("Configuration commit aborted.", "controller.commit.abort");
            }
        });

        // On success the plotter is told of completion before the state changes. The next state
        // mirrors the choice above: CHECKINGHV leads to WAITINGHV and SHUTDOWN_CHECKINGHV leads to
        // SHUTDOWN_WAITINGHV; otherwise the data source picks the state, so IMPORTED_SPECTRASUM
        // leads to SPECTRASUM_OPEN.
        task.done((tm, t) -> {
            // Plotter commit completed
            getController().getModel().getPlotter().sendCommitComplete();

            // Sets next state
            if ((ApplicationState) getPreviousState() == ApplicationState.CHECKINGHV) {
                setCurrentState(ApplicationState.WAITINGHV);
            } else if ((ApplicationState) getPreviousState() == ApplicationState.SHUTDOWN_CHECKINGHV) {
                setCurrentState(ApplicationState.SHUTDOWN_WAITINGHV);
            } else {
                // Checks for current data source
                switch (getController().getModel().getProjectDataSource()) {
                    case ONLINE:
                        setCurrentState(ApplicationState.ONLINE);
                        break;
                    case OFFLINE_BUFFERS:
                        setCurrentState(ApplicationState.OFFLINE_BUFFERS);
                        break;
                    case OFFLINE_LIST:
                        setCurrentState(ApplicationState.OFFLINE_LIST);
                        break;
                    case OFFLINE_SPECTRA:
                        setCurrentState(ApplicationState.OFFLINE_SPECTRA);
                        break;
                    case IMPORTED_SPECTRUM:
                        setCurrentState(ApplicationState.SPECTRUM_OPEN);
                        break;
                    case IMPORTED_SPECTRASUM:
                        setCurrentState(ApplicationState.SPECTRASUM_OPEN);
                        break;
                    case IMPORTED_LIST:
                        setCurrentState(ApplicationState.LIST_OPEN);
                        break;
                    // A data source without a case leaves the current state unchanged.
                    default:
                        break;
                }
            }
        }).fail((tm, t) -> {
            // Failure, unlike success, ignores the previous state, so a failed commit after
            // CHECKINGHV with an ONLINE source returns to ONLINE rather than WAITINGHV.
            // Cancellation below maps data sources to states the same way but records no error.
            getController().getModel().getApplicationEventModel().addErrorEvent(t.getError());
            // Checks for current data source
            switch (getController().getModel().getProjectDataSource()) {
                case ONLINE:
                    setCurrentState(ApplicationState.ONLINE);
                    break;
                case OFFLINE_BUFFERS:
                    setCurrentState(ApplicationState.OFFLINE_BUFFERS);
                    break;
                case OFFLINE_LIST:
                    setCurrentState(ApplicationState.OFFLINE_LIST);
                    break;
                case OFFLINE_SPECTRA:
                    setCurrentState(ApplicationState.OFFLINE_SPECTRA);
                    break;
                case IMPORTED_SPECTRUM:
                    setCurrentState(ApplicationState.SPECTRUM_OPEN);
                    break;
                case IMPORTED_SPECTRASUM:
                    setCurrentState(ApplicationState.SPECTRASUM_OPEN);
                    break;
                case IMPORTED_LIST:
                    setCurrentState(ApplicationState.LIST_OPEN);
                    break;
                default:
                    break;
            }
        }).cancel((tm, t) -> {
            // Checks for current data source
            switch (getController().getModel().getProjectDataSource()) {
                case ONLINE:
                    setCurrentState(ApplicationState.ONLINE);
                    break;
                case OFFLINE_BUFFERS:
                    setCurrentState(ApplicationState.OFFLINE_BUFFERS);
                    break;
                case OFFLINE_LIST:
                    setCurrentState(ApplicationState.OFFLINE_LIST);
                    break;
                case OFFLINE_SPECTRA:
                    setCurrentState(ApplicationState.OFFLINE_SPECTRA);
                    break;
                case IMPORTED_SPECTRUM:
                    setCurrentState(ApplicationState.SPECTRUM_OPEN);
                    break;
                case IMPORTED_SPECTRASUM:
                    setCurrentState(ApplicationState.SPECTRASUM_OPEN);
                    break;
                case IMPORTED_LIST:
                    setCurrentState(ApplicationState.LIST_OPEN);
                    break;
                default:
                    break;
            }
        });
        // The task is handed over last, so it is queued only once all three callbacks are
        // attached.
        getController().getModel().getTaskManager().addTask(task);
    }

    /**
     * Nothing needs undoing on leaving, because the task callbacks already choose the next state.
     */
    @Override
    protected void onExit(State current) {
        // Does nothing
    }
}
