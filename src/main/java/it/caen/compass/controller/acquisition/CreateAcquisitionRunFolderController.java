/*
 * Creates the folder tree for the current run through PathController. It creates the run DAQ
 * folder, the offline output folder, one folder per FilteringLevel value and the screenshots
 * folder, in that order. It returns the absolute run DAQ folder. Any failure stops the sequence,
 * leaves already created folders in place and is rethrown as a LocalizedException with a localized
 * message.
 */
package it.caen.compass.controller.acquisition;

import it.caen.compass.controller.PathController;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.FilteringLevel;
import it.caen.compass.model.I18n;
import it.caen.compass.model.LocalizedException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CreateAcquisitionRunFolderController implements Callable<Path> {

    private final static Logger LOG = Logger.getLogger(CreateAcquisitionRunFolderController.class.getName());

    private final Configuration config;

    public CreateAcquisitionRunFolderController(Configuration config) {
        this.config = config;
    }

    @Override
    public Path call() throws Exception {
        try {
            Path p;
            PathController pc = new PathController(config);
            // Each path is made absolute and normalized, so both the log lines and the returned
            // path are free of relative and dot segments.
            Path folder = pc.getCurrentRunDaqFolder().toAbsolutePath().normalize();
            // createDirectories also creates missing parents; an existing folder is left as it is,
            // although the message below still logs it as created.
            if (Files.notExists(folder)) {
                Files.createDirectories(folder);
            }
            LOG.log(Level.INFO, "{0} created", folder.toString());

            p = pc.getOfflineDataOutputFolderPath().toAbsolutePath().normalize();
            if (Files.notExists(p)) {
                Files.createDirectories(p);
            }
            LOG.log(Level.INFO, "{0} created", p.toString());

            for (FilteringLevel fl : FilteringLevel.values()) {
                p = pc.getFilteringLevelDataOutputFolderPath(fl).toAbsolutePath().normalize();
                if (Files.notExists(p)) {
                    Files.createDirectories(p);
                }
                LOG.log(Level.INFO, "{0} created", p.toString());
            }
            p = pc.getScreenshotsFolderPath().toAbsolutePath().normalize();
            if (Files.notExists(p)) {
                Files.createDirectories(p);
            }
            LOG.log(Level.INFO, "{0} created", p.toString());
            // Returns the run DAQ folder, not p, which by this point holds the screenshots path.
            return folder;
        } catch (Exception ex) {
            throw new LocalizedException(I18n.getString("controller.createAcquisitionRunFolder.error"), ex);
        }
    }

}
