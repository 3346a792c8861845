/*
 * Creates a new project when PROJECT_CREATING is entered. A folder controller supplies the project
 * folder, and the model gets that folder plus a default parameter descriptor list. A save task
 * then writes the configuration: success opens the project in PROJECT_OPEN, and failure reports
 * the error and goes to READY. Any exception thrown before the task is queued becomes an error
 * event, and both that case and a null folder end in READY through the last line of onEnter.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.configuration.ConfigurationController;
import it.caen.compass.controller.configuration.ConfigurationSaveTask;
import it.caen.compass.controller.configuration.CreateProjectFolderController;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.State;

import java.nio.file.Path;
import java.util.EnumSet;

public class ProjectCreatingStateStrategy extends AbstractStateStrategy {

    public ProjectCreatingStateStrategy(CompassController controller)
    {
        super(controller, EnumSet.of(ApplicationState.PROJECT_CREATING));
    }

    @Override
    protected void onEnter(State oldState)
    {
        LOG.info("new configuration creation started");
        try {
            CreateProjectFolderController spf = new CreateProjectFolderController(getController());
            Path path;
            try {
                path = spf.call();
            }
            catch (Exception ex) {
                // Any failure of the folder controller is wrapped with the folder-creation message
                // key, so the outer handler reports that key instead of the generic creation
                // error.
                throw new LocalizedException(
                        "It was impossible to create a new project on the selected folder",
                        "error.project.folder.creation",
                        ex);
            }
            // A null path raises no error event; it skips this block and reaches the READY
            // transition below.
            if (path != null) {
                getController().getModel().setProjectFolder(path);
                // Descriptors are reset to the defaults before the save task is built, so the
                // saved configuration of the new project starts from the default parameter list.
                getController().getModel().getConfiguration().setParameterDescriptors(
                        ConfigurationController.createDefaultParameterDescriptorList());

                Task task = new ConfigurationSaveTask(getController())
                        .done((tm, t) -> getController().getModel().getStateModel()
                                .setCurrentState(ApplicationState.PROJECT_OPEN))
                        .fail((tm, t) -> {
                            getController().getModel().getApplicationEventModel().addErrorEvent(t.getError());
                            getController().getModel().getStateModel().setCurrentState(ApplicationState.READY);
                        });
                getController().getModel().getTaskManager().addTask(task);
                // Returning here skips the READY transition at the end, so from this point only
                // the save task callbacks set the next state.
                return;
            }
        }
        catch (LocalizedException ex) {
            // LocalizedException is caught before Exception, so already-localized errors,
            // including the folder-creation wrapper, are reported as they are instead of being
            // wrapped again.
            getController().getModel().getApplicationEventModel().addErrorEvent(ex);
        }
        catch (Exception ex) {
            getController().getModel().getApplicationEventModel().addErrorEvent(
                    new LocalizedException(
                            "Configuration creation error",
                            "error.configuration.create",
                            ex));
        }
        // Reached on a null path or after an exception has been reported.
        getController().getModel().getStateModel().setCurrentState(ApplicationState.READY);
    }

    @Override
    protected void onExit(State newState)
    {
    }

}
