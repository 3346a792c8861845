/*
 * Saves the current configuration to an XML file that the user picks inside the project's CONFIG
 * folder. run() creates that folder if needed and shows a save dialog confined to it. It then adds
 * the filter's extension to names that lack it, asks before overwriting an existing file, and
 * writes the configuration memento through ConfigurationController.save. Cancelling the dialog or
 * declining the overwrite marks the task cancelled; I/O failures become LocalizedExceptions
 * carrying the path and the original exception as cause.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.I18n;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.mementos.ConfigurationMemento;
import it.caen.compass.view.OptionPane;
import it.caen.compass.view.utils.FileChooser;
import it.caen.compass.view.utils.SingleDirectoryFileSystemView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;

public class ConfigFileSaveAsTask extends Task {

    private final CompassController controller;

    public ConfigFileSaveAsTask(CompassController controller) {
        super("Config file save as task");
        this.controller = controller;
        setModal(false);
    }

    @Override
    public void run() {
        Path configFolder = controller.getModel().getProjectFolder().resolve("CONFIG");

        if (!Files.exists(configFolder)) {
            try {
                // Files.createDirectory makes only the last level, so the project folder itself
                // must already exist or this fails.
                Files.createDirectory(configFolder);
            } catch (IOException ex) {
                LocalizedException lex = new LocalizedException("An error occurred saving configuration to %s", "task.configuration.saveas.error", configFolder.toString());
                lex.initCause(ex);
                throw lex;
            }
        }

        FileSystemView fsv = new SingleDirectoryFileSystemView(configFolder.toFile());
        FileChooser fc = new FileChooser(configFolder.toFile(), fsv);
        String extension = "xml";
        String supportedTypesHint = String.format("%s (*.%s)", I18n.getString("controller.configfile.filefilter"), extension.toLowerCase());
        fc.setFileFilter(new FileNameExtensionFilter(supportedTypesHint, extension));
        fc.setAcceptAllFileFilterUsed(false);

        int result = fc.showSaveDialog(controller.getView().getMainFrame());

        if (result != JFileChooser.APPROVE_OPTION) {
            setCancelled(true);
            return;
        }

        Path selectedPath = fc.getSelectedPath();

        // An approved dialog with no selection returns without marking the task cancelled.
        if (selectedPath == null) { //No selection made
            return;
        }

        //Ensure proper file extension
        if (!fc.getFileFilter().accept(selectedPath.toFile())) {
            // Uses the filter's first extension, so a name such as setup becomes setup.xml.
            String ext = ((FileNameExtensionFilter) fc.getFileFilter()).getExtensions()[0];
            selectedPath = Paths.get(selectedPath.toString().concat(".").concat(ext));
        }

        //Check for overwriting
        if (Files.exists(selectedPath)) {
            // Declining the confirmation cancels the task and leaves the existing file as it was.
            if (!OptionPane.confirm(I18n.getString("controller.overwrite.confirm"))) {
                setCancelled(true);
                return;
            }
        }
        try {
            // The memento is taken only after the dialogs close, so it reflects the configuration
            // at that moment.
            ConfigurationMemento memento = controller.getModel().getConfiguration().saveToMemento();
            ConfigurationController.save(selectedPath, memento);
            LOG.info("Configuration file saved");
        } catch (IOException ex) {
            LocalizedException lex = new LocalizedException("An error occurred saving configuration to %s", "task.configuration.saveas.error", selectedPath.toString());
            lex.initCause(ex);
            throw lex;
        }
    }
}
