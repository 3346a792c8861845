/*
 * Closes the current project when PROJECT_CLOSING is entered, and the state the application came
 * from sets how the close runs. Coming from SPECTRUM_OPEN, SPECTRASUM_OPEN or LIST_OPEN, the close
 * skips the modification check and asks for the configuration to be deleted. From any other state
 * it checks modifications and keeps the configuration. A completed close clears the plotter's
 * project folder and returns to READY, while failure or cancellation goes back to PROJECT_OPEN.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.configuration.ProjectCloseTask;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.State;

import java.util.EnumSet;

public class ProjectClosingStateStrategy extends AbstractStateStrategy {

    public ProjectClosingStateStrategy(CompassController controller)
    {
        super(controller, EnumSet.of(ApplicationState.PROJECT_CLOSING));
    }

    @Override
    protected void onEnter(State old)
    {
        // The two flags are always opposite: coming from LIST_OPEN gives checkModifications false
        // and deleteConfiguration true, and coming from any other state gives the reverse.
        boolean checkModifications = getPreviousState() != ApplicationState.SPECTRUM_OPEN
                && getPreviousState() != ApplicationState.SPECTRASUM_OPEN
                && getPreviousState() != ApplicationState.LIST_OPEN;
        boolean deleteConfiguration = getPreviousState() == ApplicationState.SPECTRUM_OPEN
                || getPreviousState() == ApplicationState.SPECTRASUM_OPEN
                || getPreviousState() == ApplicationState.LIST_OPEN;
        getController().getModel().getTaskManager().
                addTask(new ProjectCloseTask(checkModifications, deleteConfiguration)
                        .done((tm, t) -> {
                            // Clears the plotter's project folder by sending the string "NULL"
                            // under the key "projectFolder", the same call the scanning strategy
                            // makes.
                            getController().getModel().getPlotter().sendValue("projectFolder", null, -1, "NULL");
                            getController().getModel().getStateModel().setCurrentState(ApplicationState.READY);
                        })
                        .fail((tm, t) -> {
                            getController().getModel().getApplicationEventModel().addErrorEvent(t.getError());
                            // Failure and cancel leave the project open rather than dropping to
                            // READY, because the close did not complete.
                            getController().getModel().getStateModel().setCurrentState(ApplicationState.PROJECT_OPEN);
                        })
                        .cancel((tm, t) -> {
                            getController().getModel().getStateModel().setCurrentState(ApplicationState.PROJECT_OPEN);
                        }));
    }

    @Override
    protected void onExit(State old)
    {
    }

}
