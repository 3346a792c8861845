/*
 * Applies an XML configuration file from the project's CONFIG folder to the live configuration.
 * run() takes the file from a chooser confined to that folder when no filename was given, or
 * resolves the given name inside it, then loads it with ConfigurationController.load and rebuilds
 * it into a separate Configuration for comparison. Only when the file's boards match the current
 * ones in count, order, model name and firmware is the live configuration restored from it.
 * Afterwards each board's connected flag is taken from the file, and its time to expiration is put
 * back to its pre-restore value.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.Board;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.I18n;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.mementos.BoardMemento;
import it.caen.compass.model.mementos.ConfigurationMemento;
import it.caen.compass.view.utils.FileChooser;
import it.caen.compass.view.utils.SingleDirectoryFileSystemView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;

public class ConfigFileLoadTask extends Task {

    private final CompassController controller;
    /**
     * Name of a file inside the project's CONFIG folder, or null to let the user pick one.
     */
    private final String filename;

    public ConfigFileLoadTask(CompassController controller, String filename) {
        super("Configuration file load task");
        this.controller = controller;
        this.filename = filename;
    }

    @Override
    public void run() {
        Path selectedPath;
        if (filename == null) {
            Path configFolder = controller.getModel().getProjectFolder().resolve("CONFIG");
            if (Files.exists(configFolder)) {
                FileSystemView fsv = new SingleDirectoryFileSystemView(configFolder.toFile());
                FileChooser fc = new FileChooser(configFolder.toFile(), fsv);
                String extension = "xml";
                String supportedTypesHint = String.format("%s (*.%s)", I18n.getString("controller.configfile.filefilter"), extension.toLowerCase());
                fc.setFileFilter(new FileNameExtensionFilter(supportedTypesHint, extension));
                fc.setAcceptAllFileFilterUsed(false);
                int result = fc.showOpenDialog(controller.getView().getMainFrame());

                // Any result other than approval marks the task cancelled; an approved but empty
                // selection returns just below without that flag.
                if (result != JFileChooser.APPROVE_OPTION) {
                    setCancelled(true);
                    return;
                }

                selectedPath = fc.getSelectedPath();

                if (selectedPath == null) { //No selection made
                    return;
                }
            } else {
                // With no filename and no CONFIG folder there is nothing to choose from, so the
                // task fails.
                throw new LocalizedException("Cannot find a configuration file to load", "task.configfile.load.nofile");
            }
        } else {
            // A given filename is resolved under CONFIG with no existence check here; any load
            // failure is wrapped below with the original as cause.
            selectedPath = controller.getModel().getProjectFolder().resolve("CONFIG");
            selectedPath = selectedPath.resolve(filename);
        }

        ConfigurationMemento memento;
        try {
            memento = ConfigurationController.load(selectedPath);
        } catch (Exception ex) {
            throw new LocalizedException("An error occurred loading configuration", "task.configuration.load.error", ex);
        }

        // Read before the live configuration is restored; boards are compared pairwise by list
        // position, so the same boards in another order are rejected.
        List<Board> actualBrd = controller.getModel().getConfiguration().getBoardList();
        Configuration fileConfig = new Configuration();
        fileConfig.restoreFromMemento(memento);

        List<Board> fileBrd = fileConfig.getBoardList();

        if (actualBrd.size() != fileBrd.size()) {
            throw new LocalizedException("Cannot apply a configuration file with different boards", "task.configfile.load.boards");
        }

        // Saved per index before the restore and written back after it, so loading a file leaves
        // each board's time to expiration unchanged.
        long[] TTEs = new long[actualBrd.size()];

        for (int jbrd = 0; jbrd < actualBrd.size(); jbrd++) {
            TTEs[jbrd] = actualBrd.get(jbrd).getTimeToExpiration();

            if ((actualBrd.get(jbrd).getModelName().compareTo(fileBrd.get(jbrd).getModelName()) != 0)) {
                throw new LocalizedException("Cannot apply a configuration file with different boards", "task.configfile.load.boards");
            }

            // The family of the live board decides the test: 27XX boards must match on CUP
            // version, firmware version and DPP type; others must match on ROC and AMC firmware.
            if (actualBrd.get(jbrd).getFamily().is27XX()) {
                if ((actualBrd.get(jbrd).getCupVersion().compareTo(fileBrd.get(jbrd).getCupVersion()) != 0)
                        || (actualBrd.get(jbrd).getFwVersion().compareTo(fileBrd.get(jbrd).getFwVersion()) != 0)
                        || (actualBrd.get(jbrd).getDppType() != fileBrd.get(jbrd).getDppType())) {
                    throw new LocalizedException("Cannot apply a configuration file with different boards", "task.configfile.load.boards");
                }
            } else {
                if (!actualBrd.get(jbrd).getRocFirmware().equals(fileBrd.get(jbrd).getRocFirmware())
                        || !actualBrd.get(jbrd).getAmcFirmware().equals(fileBrd.get(jbrd).getAmcFirmware())) {
                    throw new LocalizedException("Cannot apply a configuration file with different boards", "task.configfile.load.boards");
                }
            }
        }

        // Reached only when every board passed the checks, so any mismatch leaves the live
        // configuration untouched.
        controller.getModel().getConfiguration().restoreFromMemento(memento);

        // Uses the pre-restore list size, which the check above made equal to the file's board
        // count; the connected flag comes from the file's board entry at the same index.
        for (int jbrd = 0; jbrd < actualBrd.size(); jbrd++) {
            controller.getModel().getConfiguration().getBoard(jbrd).setConnected(((BoardMemento) memento.getBoards().get(jbrd)).isConnected());
            controller.getModel().getConfiguration().getBoard(jbrd).setTimeToExpiration(TTEs[jbrd]);
        }
    }
}
