/*
 * Builds the project's folder and file paths from one project root. Under the root are a .compass
 * folder and a DAQ folder. DAQ holds one folder per run id, which contains OFFLINE, SCREENSHOTS
 * and per-filtering-level subfolders. Overloads without a run id read the current run id from the
 * configuration. The static methods resolve log files in the application's logging folder instead.
 * Paths are only composed here; nothing is created or checked on disk.
 */
package it.caen.compass.controller;

import it.caen.compass.CompassApp;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.FilteringLevel;

import java.nio.file.Path;

public class PathController {

    private final Configuration configuration;
    private final Path projectPath;

    public PathController() {
        // The shorter constructors take the configuration and project folder from the application
        // singleton.
        this(CompassApp.getInstance().getModel().getConfiguration());
    }

    public PathController(Configuration configuration) {
        this(configuration, CompassApp.getInstance().getModel().getProjectFolder());
    }

    public PathController(Configuration configuration, Path projectPath) {
        // Only the project folder is checked; a null configuration is accepted but makes every
        // overload that reads the current run id fail.
        if (projectPath == null) {
            throw new NullPointerException();
        }
        this.configuration = configuration;
        this.projectPath = projectPath;
    }

    public Path getProjectFolderPath() {
        return projectPath;
    }

    public Path getProjectCompassFolderPath() {
        return getProjectFolderPath().resolve(".compass");
    }

    public Path getDaqFolderPath() {
        return getProjectFolderPath().resolve("DAQ");
    }

    public Path getCurrentRunDaqFolder() {
        // For example, run id "run_1" resolves to <project>/DAQ/run_1.
        return getDaqFolderPathForId(configuration.getAcquisitionModel().getRunId());
    }

    public Path getDaqFolderPathForId(String runId) {
        return getDaqFolderPath().resolve(runId);
    }

    /**
     * Obtains the folder to store offline data
     *
     * @param runId
     * @return
     */
    public Path getOfflineDataOutputFolderPath(String runId) {
        return getDaqFolderPathForId(runId).resolve("OFFLINE");
    }

    public Path getOfflineDataOutputFolderPath() {
        return getOfflineDataOutputFolderPath(configuration.getAcquisitionModel().getRunId());
    }

    /**
     * Obtains the folder where data are stored after filter
     *
     * @param fl
     * @param runId
     * @return
     */
    public Path getFilteringLevelDataOutputFolderPath(FilteringLevel fl, String runId) {
        // The subfolder name is the filtering level's toString, giving
        // <project>/DAQ/<runId>/<level>.
        return getDaqFolderPathForId(runId).resolve(fl.toString());
    }

    public Path getFilteringLevelDataOutputFolderPath(FilteringLevel fl) {
        return getFilteringLevelDataOutputFolderPath(fl, configuration.getAcquisitionModel().getRunId());
    }

    /**
     * Obtain the folder for screenshots
     *
     * @param runId
     * @return
     */
    public Path getScreenshotsFolderPath(String runId) {
        return getDaqFolderPathForId(runId).resolve("SCREENSHOTS");
    }

    /**
     * Obtains the folder for screenshots
     *
     * @return
     */
    public Path getScreenshotsFolderPath() {
        return getScreenshotsFolderPath(configuration.getAcquisitionModel().getRunId());
    }

    /**
     * Returns the server log file
     *
     * @return
     */
    public static Path getServerLogPath() {
        return CompassApp.getInstance().getModel().getLoggingFolder().resolve("CAENDPPServerLog.txt");
    }

    /**
     * Returns the plot log file
     *
     * @return
     */
    public static Path getPlotLogPath() {
        return CompassApp.getInstance().getModel().getLoggingFolder().resolve("CoMPASSPlotLog.txt");
    }
}
