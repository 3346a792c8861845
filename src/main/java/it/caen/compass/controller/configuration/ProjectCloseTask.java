/*
 * Closes the current project. If asked, it first saves pending modifications, and if asked it
 * deletes the session settings file under the project's .compass folder. It then clears the saved
 * configuration and project folder in the model and resets the configuration.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.CompassApp;
import it.caen.compass.controller.utils.task.Task;

import java.io.File;
import java.nio.file.Path;

public class ProjectCloseTask extends Task {

    private Path projectFolder;
    private final boolean checkModifications;
    private final boolean deleteConfiguration;

    public ProjectCloseTask(boolean checkModifications, boolean deleteConfiguration) {
        super("Project close task");
        this.checkModifications = checkModifications;
        this.deleteConfiguration = deleteConfiguration;
    }

    @Override
    public void run() {

        final CompassApp app = CompassApp.getInstance();
        if (checkModifications && app.getController().hasToSaveModifications()) {
            app.getController().saveProject();
        }

        // The folder is read before the model is cleared below, because the settings path is built
        // from it.
        projectFolder = app.getModel().getProjectFolder();

        // remove session settings file
        if (deleteConfiguration) {
            final File configFile = projectFolder.resolve(".compass").resolve("settings.xml").toFile();
            // The boolean result of delete is ignored, so a settings file that is missing or
            // cannot be deleted does not stop the model from being cleared.
            configFile.delete();
        }

        // clear model
        app.getModel().setLastSavedConfiguration(null);
        app.getModel().setProjectFolder(null);
        app.getModel().getConfiguration().reset();
    }
}
