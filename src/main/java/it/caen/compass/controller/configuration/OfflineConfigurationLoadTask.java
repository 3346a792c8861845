/*
 * Reads settings.xml from a chosen run folder and restores it into the application's
 * configuration. run fails at one of three steps, each with its own LocalizedException key: the
 * file is missing, it cannot be loaded, or the loaded settings cannot be applied.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.CompassApp;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.mementos.ConfigurationMemento;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Loads the settings saved with an acquired run (<code>DAQ/&lt;run&gt;/settings.xml</code>)
 * into the current configuration.
 */
public class OfflineConfigurationLoadTask extends Task {

    private final Path selectedPath;

    /**
     * @param selectedPath the run folder
     */
    public OfflineConfigurationLoadTask(Path selectedPath) {
        super("Offline configuration load task");
        this.selectedPath = selectedPath;
    }

    @Override
    public void run() {
        Path settings = selectedPath.resolve("settings.xml");
        // Files.notExists is false when existence cannot be determined, so only a file known to be
        // absent gives the missing-settings message; other cases fall through to the load step.
        if (Files.notExists(settings)) {
            throw new LocalizedException("Selected run folder doesn't contain the run settings",
                    "task.configuration.load.error.offline.missing");
        }

        ConfigurationMemento memento;
        try {
            memento = ConfigurationController.load(settings);
        } catch (Exception ex) {
            throw new LocalizedException("An error occurred loading configuration", "task.configuration.load.error", ex);
        }

        // The settings are applied only after the whole file has loaded into a memento, so a parse
        // error leaves the current configuration untouched.
        try {
            CompassApp.getInstance().getModel().getConfiguration().restoreFromMemento(memento);
        } catch (Exception ex) {
            throw new LocalizedException("An error occurred applying configuration", "task.configuration.load.error.apply", ex);
        }
    }
}
