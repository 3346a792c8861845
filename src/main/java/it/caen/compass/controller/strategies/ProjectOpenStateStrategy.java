/*
 * While PROJECT_OPEN is active, this marks the plotter's run source as undefined and queues a
 * non-modal wait task. When that task is done, the project data source picks the next state:
 * CONNECTING for ONLINE, or the matching offline state. Leaving the state by any route marks the
 * run source as defined again.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.WaitRunSourceTask;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.State;
import it.caen.compass.services.plot.PlotterProcess;

import java.util.EnumSet;

public class ProjectOpenStateStrategy extends AbstractStateStrategy {

    /**
     * Holds the wait task from the latest entry; each onEnter replaces it with a new one.
     */
    Task waitTask;
    /**
     * Field initializers run after the superclass constructor, so getController() is already set
     * here, and the plotter reference is then fixed for this strategy's lifetime.
     */
    final PlotterProcess plotter = getController().getModel().getPlotter();

    public ProjectOpenStateStrategy(CompassController controller)
    {
        super(controller, EnumSet.of(ApplicationState.PROJECT_OPEN));
    }

    @Override
    protected void onEnter(State oldState)
    {
        plotter.setRunSourceDefined(false);
        waitTask = new WaitRunSourceTask(getController())
                .done((tm, t) -> {
                    // There is no default branch, so a data source outside these four cases leaves
                    // the state unchanged.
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
                    }
                });
        // The task registers only a done callback, so a failed or cancelled wait sets no new state
        // and the application stays in PROJECT_OPEN.
        waitTask.setModal(false);
        getController().getModel().getTaskManager().addTask(waitTask);
    }

    @Override
    protected void onExit(State newState)
    {
        // Restores the flag cleared on entry, whichever state comes next.
        plotter.setRunSourceDefined(true);
    }
}
