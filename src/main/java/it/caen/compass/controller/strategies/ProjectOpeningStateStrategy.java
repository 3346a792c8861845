/*
 * Opens an existing project when PROJECT_OPENING is entered. A folder controller returns the
 * chosen path. A null path, or an exception (reported as an error event), sends the state back to
 * READY. Otherwise a configuration load task is queued. On success the loaded configuration is
 * stored as the last saved memento, and the board list picks the next state: SETTING_SOURCE when
 * boards exist, PROJECT_OPEN when there are none. Load failure or cancellation returns to READY.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.configuration.ConfigurationLoadTask;
import it.caen.compass.controller.configuration.OpenProjectFolderController;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.State;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;

public class ProjectOpeningStateStrategy extends AbstractStateStrategy {

    public ProjectOpeningStateStrategy(CompassController controller)
    {
        super(controller, EnumSet.of(ApplicationState.PROJECT_OPENING));
    }

    @Override
    protected void onEnter(State oldState)
    {
        LOG.info("loading configuration");
        OpenProjectFolderController fc = new OpenProjectFolderController(getController());
        // Starts as null, so an exception from the controller leaves it null and is handled by the
        // same check as a selection that returned no path.
        Path selectedPath = null;
        try {
            selectedPath = fc.call();
        }
        catch (Exception ex) {
            // The exception is not rethrown: the error is recorded, and the null path check below
            // then leads to READY.
            getController().getModel().getApplicationEventModel().addErrorEvent(ex);
        }
        if (selectedPath == null) {
            // Cancelled or failed
            getController().getModel().getStateModel().setCurrentState(ApplicationState.READY);
            return;
        }

        // Now we have the selected project folder, we can load task
        Task clc = new ConfigurationLoadTask(selectedPath)
                .done((tm, t) -> {
                    // Once we have the configuration, we save
                    // the original configuration
                    getController().getModel().setLastSavedConfiguration(getController()
                            .getModel().getConfiguration().
                            saveToMemento());
                    // Are we opening an existing project?
                    List<Board> boardList = getController().getModel().getConfiguration().getBoardList();
                    // A null list and an empty list are treated alike: a configuration with no
                    // boards goes to PROJECT_OPEN, and one with two boards goes to SETTING_SOURCE.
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
                    getController().getModel().getStateModel().setCurrentState(ApplicationState.READY);
                })
                .cancel((tm, t) -> getController().getModel().getStateModel().setCurrentState(ApplicationState.READY));
        // The task is queued and onEnter returns at once, so the next state is set only from the
        // task callbacks.
        getController().getModel().getTaskManager().addTask(clc);
    }

    @Override
    protected void onExit(State newState)
    {
    }

}
