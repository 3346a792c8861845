/*
 * On SETTING_SOURCE, chains two tasks. A configuration save task runs first, and only on success
 * does it send the absolute, normalized project folder to the plotter, mark the run source
 * undefined and queue a wait task. The wait task maps the project data source to CONNECTING, to an
 * offline state, or to PROJECT_OPEN by default. A failure in either task reports the error and
 * moves to PROJECT_CLOSING.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.WaitRunSourceTask;
import it.caen.compass.controller.configuration.ConfigurationSaveTask;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.State;
import it.caen.compass.services.plot.PlotterProcess;

import java.util.EnumSet;

public class SettingSourceStateStrategy extends AbstractStateStrategy {

    public SettingSourceStateStrategy(CompassController controller)
    {
        super(controller, EnumSet.of(ApplicationState.SETTING_SOURCE));
    }

    @Override
    protected void onEnter(State oldState)
    {
        // Built up front but queued only from the save task's done callback, so waiting starts
        // only after the configuration has been saved.
        final Task waitTask = new WaitRunSourceTask(getController())
                .done((tm, t) -> {
                    switch (getController().getModel().getProjectDataSource()) {
                        case ONLINE:
                            setCurrentState(ApplicationState.CONNECTING);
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
                        // Unlike the PROJECT_OPEN strategy, an unmatched data source here falls
                        // back to PROJECT_OPEN instead of leaving the state unchanged.
                        default:
                            setCurrentState(ApplicationState.PROJECT_OPEN);
                            break;
                    }
                })
                .fail((tm, t) -> {
                    getController().getModel().getApplicationEventModel().addErrorEvent(t.getError());
                    setCurrentState(ApplicationState.PROJECT_CLOSING);
                });

        final Task task = new ConfigurationSaveTask(getController())
                .done((tm, t) -> {
                    PlotterProcess plotter = getController().getModel().getPlotter();
                    // toAbsolutePath().normalize() turns a relative folder such as proj/../proj
                    // into one absolute path with the redundant segments removed before it is
                    // sent.
                    plotter.sendValue("projectFolder", null, -1, getController().
                            getModel().getProjectFolder().toAbsolutePath().normalize().toString());
                    // The run source flag is cleared only after a successful save; if the save
                    // fails the flag is left as it was.
                    plotter.setRunSourceDefined(false);
                    getController().getModel().getTaskManager().addTask(waitTask);
                })
                .fail((tm, t) -> {
                    getController().getModel().getApplicationEventModel().addErrorEvent(t.getError());
                    setCurrentState(ApplicationState.PROJECT_CLOSING);
                });
        // Only the save task is queued here; the wait task follows from its done callback.
        getController().getModel().getTaskManager().addTask(task);
    }

    @Override
    protected void onExit(State newState)
    {
    }

}
