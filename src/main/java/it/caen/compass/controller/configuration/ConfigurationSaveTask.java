/*
 * Writes the current configuration to settings.xml in the .compass subfolder of the loaded project
 * folder. It then records the written memento as the last saved configuration. When no project is
 * loaded, it queues a ConfigurationSaveAsTask instead and returns at once, and that task's failure
 * is reported as an error event. I/O failures are rethrown as a LocalizedException naming the
 * project folder.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.mementos.ConfigurationMemento;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * This class saves the current configuration to the configuration file into the
 * provided path.
 *
 */
public class ConfigurationSaveTask extends Task {

    private final CompassController controller;

    public ConfigurationSaveTask(CompassController controller) {
        super("Configuration save task");
        this.controller = controller;
    }

    @Override
    public void run() {
        Path currentPath = controller.getModel().getProjectFolder();
        if (currentPath == null) {
            // The save-as task runs later through the task manager rather than inside this one, so
            // this task itself ends normally.
            this.getTaskManager().addTask(
                    new ConfigurationSaveAsTask(controller)
                            .fail((tm, t) -> {
                                controller.getModel().getApplicationEventModel()
                                        .addErrorEvent(t.getError());
                            })
            );
            return;
        }
        try {
            /* Creating the file object and check if exists, if needed, create
             parent path */
            Path hidden = currentPath.resolve(".compass");
            // The hidden folder is created on demand, so saving still works if it is missing from
            // the project folder.
            if (Files.notExists(hidden)) {
                Files.createDirectories(hidden);
            }
            Path settings = hidden.resolve("settings.xml");
            ConfigurationMemento memento = controller.getModel().getConfiguration()
                    .saveToMemento();
            ConfigurationController.save(settings, memento);
            // Reached only when ConfigurationController.save returned without an IOException, so
            // the recorded memento matches what was written.
            controller.getModel().setLastSavedConfiguration(memento);
        } catch (IOException ex) {
            // It uses the same message key as the save-as task, with the project folder as the
            // message argument.
            LocalizedException lex = new LocalizedException(
                    "An error occurred saving configuration to %s",
                    "task.configuration.saveas.error",
                    currentPath.toString());
            lex.initCause(ex);
            throw lex;
        }
    }

}
