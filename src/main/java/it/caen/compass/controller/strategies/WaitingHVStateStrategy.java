/*
 * While the application waits for high voltage to go off, a single-thread scheduler enqueues a
 * non-modal check task once a second, starting one second after entry. Each check scans the
 * channels of active, connected boards. Once no channel reports a positive HV status, it moves the
 * application to disconnecting. Exit shuts the scheduler down and cancels the periodic handle, and
 * both fields are reset to null.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.controller.utils.task.TaskFactory;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.State;

import java.util.EnumSet;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WaitingHVStateStrategy extends AbstractStateStrategy {

    ScheduledExecutorService waithvExecutor;
    Future waithvHandler;

    public WaitingHVStateStrategy(CompassController controller) {
        super(controller, EnumSet.of(ApplicationState.WAITINGHV));
    }

    @Override
    protected void onEnter(State current) {
        waithvExecutor = Executors.newSingleThreadScheduledExecutor();
        // The scheduler only enqueues; the board scan itself runs as a task handed to the model's
        // task manager.
        waithvHandler = waithvExecutor.scheduleWithFixedDelay(() -> {
            Task task = TaskFactory.createTask("Wait HV shutdown task", () -> {
                boolean hvon = false;
                for (Board board : getController().getModel().getConfiguration().getBoardList()) {
                    if (!board.isActive() || !board.isConnected()) {
                        continue;
                    }
                    for (Channel channel : board.getChannelList()) {
                        Double status = (Double) channel.getValue("SRV_PARAM_HVCH_STATUS");
                        // A missing status counts as off, and the first positive value ends both
                        // loops.
                        if (status != null && status > 0) {
                            hvon = true;
                            break;
                        }
                    }
                    if(hvon) {
                        break;
                    }
                }
                // With no active connected boards the flag stays false, so the state changes on
                // the first check.
                if (!hvon) {
                    getController().getModel().getStateModel().setCurrentState(ApplicationState.DISCONNECTING);
                }
            });
            task.setModal(false);
            getController().getModel().getTaskManager().addTask(task);
        }, 1, 1, TimeUnit.SECONDS);
    }

    @Override
    protected void onExit(State old) {
        LOG.info("Stopping waiting for HV shutdown");
        waithvExecutor.shutdown();
        waithvHandler.cancel(true);
        waithvExecutor = null;
        waithvHandler = null;
        LOG.info("Stopped waiting for HV shutdown");
    }
}
