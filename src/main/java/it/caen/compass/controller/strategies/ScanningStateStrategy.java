/*
 * On SCANNING, clears the plotter's project folder and queues a scan task. When the scan is done,
 * the configuration's board list chooses the next state: SETTING_SOURCE when boards exist,
 * PROJECT_OPEN when the list is null or empty. Failure (after reporting the error) and
 * cancellation also go to PROJECT_OPEN.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.ScanningTask;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.State;

import java.util.EnumSet;
import java.util.List;

public class ScanningStateStrategy extends AbstractStateStrategy {

    public ScanningStateStrategy(CompassController controller)
    {
        super(controller, EnumSet.of(ApplicationState.SCANNING));
    }

    @Override
    protected void onEnter(State oldState)
    {
        // Sends the string "NULL" for projectFolder before the scan, the same call the closing
        // strategy makes after a close.
        getController().getModel().getPlotter().sendValue("projectFolder", null, -1, "NULL");
        getController().getModel().getTaskManager().addTask(new ScanningTask()
                .done((tm, t) -> {
                    // Did the scan find any boards?
                    List<Board> boardList = getController().getModel().getConfiguration().getBoardList();
                    // The list is read when the task is done, not when it is queued: one board
                    // found leads to SETTING_SOURCE, and none leads to PROJECT_OPEN.
                    if (boardList != null && !boardList.isEmpty()) {
                        getController().getModel().getStateModel()
                                .setCurrentState(ApplicationState.SETTING_SOURCE);
                    }
                    else {
                        getController().getModel().getStateModel()
                                .setCurrentState(ApplicationState.PROJECT_OPEN);
                    }
                })
                .fail((tm, t) -> {
                    getController().getModel().getApplicationEventModel().addErrorEvent(t.getError());
                    getController().getModel().getStateModel()
                            .setCurrentState(ApplicationState.PROJECT_OPEN);
                })
                .cancel((tm, t)
                        -> getController().getModel().getStateModel().setCurrentState(ApplicationState.PROJECT_OPEN)));
    }

    @Override
    protected void onExit(State newState)
    {
    }

}
