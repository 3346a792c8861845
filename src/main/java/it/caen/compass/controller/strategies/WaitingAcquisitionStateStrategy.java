/*
 * Runs while the application is in the acquisition-waiting state. On entry it queues one
 * cancellable task that blocks on a real-time acquisition controller until the run starts, records
 * the start time and, if a timed run is configured, starts the timed-run controller. The task's
 * outcome picks the next state. Success moves to timed or free acquisition. Failure records an
 * error event and returns to online. Cancellation stops the real-time controller and moves to
 * stopping.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.acquisition.AcquisitionRealTimeController;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.controller.utils.task.TaskFactory;
import it.caen.compass.model.AcquisitionModel;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.State;

import java.time.Instant;
import java.util.EnumSet;

public class WaitingAcquisitionStateStrategy extends AbstractStateStrategy {

    public WaitingAcquisitionStateStrategy(CompassController controller) {
        super(controller, EnumSet.of(ApplicationState.ACQUISITION_WAITING));
    }

    @Override
    protected void onEnter(State current) {
        // Created outside the task so that the cancel callback can reach the same instance the
        // task body is blocked on.
        AcquisitionRealTimeController acquisitionRealTimeController = new AcquisitionRealTimeController(getController().getModel());
        Task task = TaskFactory.createTask("Waiting for acquisition run", () -> {
            AcquisitionModel daq = getController().getModel().getConfiguration().getAcquisitionModel();
            try {
                boolean started = acquisitionRealTimeController.call();
                // A false result counts as failure; this exception is itself caught by the catch
                // block below and wrapped once more.
                if (!started) {
                    throw new LocalizedException("Error from acquisition waiting task", "task.acquisition.waiting.error");
                }
                getController().getModel().getConfiguration().getAcquisitionModel().getStatistics().setStartTime(Instant.now());
                if (daq.isTimedRunEnabled()) {
                    getController().getTimedRunController().start();
                }
            }
            catch (Exception ex) {
                // Any exception, including the one thrown above, leaves the body as a
                // LocalizedException carrying the waiting-error key.
                throw new LocalizedException("Error from acquisition waiting task", "task.acquisition.waiting.error", ex);
            }
        });
        task.setTimeout(-1);
        task.setCancellable(true);
        task.done((tm, t) -> {
            AcquisitionModel daq = getController().getModel().getConfiguration().getAcquisitionModel();
            // The timed-run flag is read again when the task completes, not reused from the task
            // body.
            if (daq.isTimedRunEnabled()) {
                getController().getModel().getStateModel().setCurrentState(ApplicationState.ACQUISITION_TIMED);
            }
            else {
                getController().getModel().getStateModel().setCurrentState(ApplicationState.ACQUISITION_FREE);
            }
        }).fail((tm, t) -> {
            getController().getModel().getApplicationEventModel().addErrorEvent(t.getError());
            getController().getModel().getStateModel().setCurrentState(ApplicationState.ONLINE);
        }).cancel((tm, t) -> {
            acquisitionRealTimeController.cancel();
            getController().getModel().getStateModel().setCurrentState(ApplicationState.ACQUISITION_STOPPING);
        });
        getController().getModel().getTaskManager().addTask(task);
    }

    @Override
    protected void onExit(State current) {
    }
}
