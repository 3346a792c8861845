/*
 * Shows a save dialog that opens at the last selected folder and, once the user approves, turns
 * the chosen folder into the project. It writes the current configuration as settings.xml inside a
 * .compass subfolder there. Before writing, it unloads the current project in the model and sends
 * a null project folder to the plotter. The project folder is set again only after the file is
 * written. A cancelled dialog marks the task cancelled, and a folder or write failure is thrown
 * out of run as a LocalizedException.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.mementos.ConfigurationMemento;
import it.caen.compass.view.utils.ConfigurationFileChooser;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;

import javax.swing.JFileChooser;

/**
 * This class saves the current configuration to the configuration file into the
 * provided path.
 *
 */
public class ConfigurationSaveAsTask extends Task {

    /**
     * A matcher for .xml extensions.
     */
    public static final PathMatcher XML_FILE_MATCHER
            = FileSystems.getDefault().getPathMatcher("glob:*.xml");

    private final CompassController controller;

    public ConfigurationSaveAsTask(CompassController controller) {
        super("Configuration save as task");
        this.controller = controller;
    }

    @Override
    public void run() {
        Path lastSelectedFolder = controller.getModel().getLastSelectedFolder();
        ConfigurationFileChooser fc = new ConfigurationFileChooser(
                controller.getView(), lastSelectedFolder);
        int dialogResult = fc.showSaveDialog(controller.getView().getMainFrame());
        // Any result other than approval stops here, before the model is touched, so the loaded
        // project stays as it was.
        if (dialogResult != JFileChooser.APPROVE_OPTION) {
            this.setCancelled(true);
            return;
        }
        /* unloading the current project */
        controller.getModel().setProjectFolder(null);
        controller.getModel().getPlotter().sendValue("projectFolder", null, -1, "NULL");

        // From here on the project is already unloaded, so the early return below leaves the
        // project folder null without marking the task cancelled.
        Path selectedPath = fc.getSelectedPath();

        if (selectedPath == null) {
            return;
        }

        // Recorded before the save is attempted, so the next dialog opens in this folder even if
        // writing fails.
        controller.getModel().setLastSelectedFolder(selectedPath);

        /* Creating the .compass subfolder */
        Path hidden = selectedPath.resolve(".compass");
        // createDirectories also creates any missing parent folders of the chosen path.
        if (Files.notExists(hidden)) {
            try {
                Files.createDirectories(hidden);
            } catch (IOException ex) {
                throw new LocalizedException(
                        "Cannot create project folders",
                        "task.configuration.saveas.error",
                        ex);
            }
        }

        // The same location that ConfigurationSaveTask writes to, so later plain saves overwrite
        // this file.
        Path settingsFilePath = hidden.resolve("settings.xml");

        try {
            ConfigurationMemento memento = controller.getModel().getConfiguration()
                    .saveToMemento();
            ConfigurationController.save(settingsFilePath, memento);

            controller.getModel().setLastSavedConfiguration(memento);
            // Set only after the file is written and the memento recorded, so a failed save leaves
            // no project loaded.
            controller.getModel().setProjectFolder(selectedPath);
            LOG.info("Configuration saved");
        } catch (IOException ex) {
            LocalizedException lex = new LocalizedException(
                    "An error occurred saving configuration to %s",
                    "task.configuration.saveas.error",
                    selectedPath.toString());
            // The IOException is kept as the cause, while the message key and the selected path go
            // to the localized message.
            lex.initCause(ex);
            throw lex;
        }
    }

}
