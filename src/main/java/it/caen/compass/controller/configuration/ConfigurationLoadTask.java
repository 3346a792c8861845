/*
 * Opens a project folder by loading its .compass/settings.xml, restoring the application's
 * configuration from it and running a BoardStatusController over the result. What follows depends
 * on the application state: while a project is opening the memento is saved to the settings file
 * through that controller, while online data is loading it is sent to the plot, and otherwise
 * nothing more is done. The project folder is set on the model only after these steps succeed.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.CompassApp;
import it.caen.compass.controller.boards.BoardStatusController;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.mementos.ConfigurationMemento;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class ConfigurationLoadTask extends Task {

    private final Path selectedPath;

    public ConfigurationLoadTask(Path selectedPath) {
        super("Configuration load task");
        this.selectedPath = selectedPath;
    }

    /**
     * Undo closes the project through ProjectCloseTask with both of its flags false.
     */
    public Task createUndoTask() {
        return new ProjectCloseTask(false, false);
    }

    @Override
    public void run() {
        Path settings = selectedPath.resolve(".compass").resolve("settings.xml");
        // A folder without .compass/settings.xml is rejected as not being a project.
        if (Files.notExists(settings)) {
            throw new LocalizedException("Selected folder doesn't contains a compass project, please select another folder",
                    "task.configuration.load.error.invalidfolder");
        }

        ConfigurationMemento memento;
        try {
            memento = ConfigurationController.load(settings);
        } catch (Exception ex) {
            throw new LocalizedException("An error occurred loading configuration", "task.configuration.load.error", ex);
        }

        CompassModel model = CompassApp.getInstance().getModel();
        BoardStatusController bsc = new BoardStatusController(model);

        // Restore and board status run share one wrap: either failing aborts the task before the
        // project folder is set.
        try {
            model.getConfiguration().restoreFromMemento(memento);
            bsc.run();
        } catch (Exception ex) {
            throw new LocalizedException("An error occurred applying configuration", "task.configuration.load.error.apply", ex);
        }

        switch ((ApplicationState) model.getStateModel().getCurrentState()) {
            case PROJECT_OPENING: {
                try {
                    bsc.saveToSettings(memento, settings);
                } catch (IOException ex) {
                    // A failure to save settings is recorded on the task rather than thrown, so
                    // the project folder is still set.
                    setError(ex);
                }
                break;
            }
            case ONLINE_LOADING: {
                bsc.sendToPlot();
                break;
            }
            default:
                break;
        }
        model.setProjectFolder(selectedPath);
    }
}
