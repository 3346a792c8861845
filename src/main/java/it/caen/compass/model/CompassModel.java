/*
 * Central application model: when the class loads, it picks a per-user base folder (LOCALAPPDATA
 * on Windows, the home folder elsewhere) and makes sure the Compass, logs and data subfolders
 * exist, falling back to the parent folder when one cannot be created. The constructor then sets
 * up logging into that logs folder and builds a state model whose listener exits the JVM or
 * toggles server statistics. It also reads version data, creates the sub-models, and wires the DPP
 * server process, client and plotter to one address and pair of ports. The remaining members hold
 * per-project settings, and each setter publishes a property change so observers can react.
 */
package it.caen.compass.model;

import it.caen.compass.controller.DefaultExceptionHandler;
import it.caen.compass.controller.ExceptionHandler;
import it.caen.compass.controller.utils.LogFormatter;
import it.caen.compass.controller.utils.task.TaskManager;
import it.caen.compass.model.events.ApplicationEventModel;
import it.caen.compass.model.mementos.ConfigurationMemento;
import it.caen.compass.services.plot.PlotterProcess;
import it.caen.compass.services.server.DPPServerProcess;
import it.caen.compass.services.server.ServerModel;
import it.caen.compass.services.server.ServerParameter;
import it.caen.spectroscopy.DppClient;
import it.caen.spectroscopy.DppParameterDescriptor;
import it.caen.spectroscopy.IOBufferFactory;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumSet;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/**
 * Setters below call firePropertyChange with the old and new value, so any listener registered on
 * this model sees each settings change under the matching PROP_ name or port key.
 */
public class CompassModel extends AbstractModel {

    /**
     * Because this logger's name sits under "it.caen", its records propagate to the console and
     * file handlers that initLogger attaches to that parent logger.
     */
    private static final Logger LOG = Logger.getLogger(CompassModel.class.getName());
    public static final String COMPASS_FOLDER = "Compass";
    public static final String COMPASS_LOGS_FOLDER = "logs";
    public static final String COMPASS_GLOBALDATA_FOLDER = "data";
    public static final String COMPASS_HIDDEN_FOLDER = ".compass";
    public static final String DAQ_FOLDER = "DAQ";
    public static final String CONFIGFILES_FOLDER = "CONFIG";
    public static final String DEFAULT_RUN_NAME = "run";
    /**
     * Holds a single %s placeholder, so one value must be supplied when the file name is
     * formatted.
     */
    public static final String DAQ_SETTINGS_FILE_PATTERN = "settings_%s.xml";
    public static final String DAQ_OFFLINE_FOLDER = "OFFLINE";
    public static final String SCREENSHOT_FOLDER = "SCREENSHOTS";
    public static final String COMPASS_SETTINGS_FILE = "settings.xml";
    public static final String OFFLINE_BUFFERS_FILE = "run.cae";
    public static final String CONFIGURATION_FOLDER = "config";
    public static final String CONFIGURATION_FILENAME = "configuration.xml";
    public static final String CONFIG_FILENAME_EXT = "xml";
    public static final String BOARD_CONFIGURATION_FILENAME = "boardconfiguration.xml";
    public static final String PARAMETER_CATEGORIES_FILENAME = "parametercategories.xml";
    public static final String PARAMETER_FILENAME = "parameters.xml";
    public static final String DEFAULT_PARAMETER_FILENAME = "parameters.default.xml";
    /**
     * A glob with one wildcard, so it matches parameters.default.xml as well as any other
     * parameters.<x>.xml name.
     */
    public static final String OPTIONAL_PARAMETER_FILENAME_PATTERN = "parameters.*.xml";
    public static final String PROP_RESOURCESBUNDLE = "resourcesBundle";
    public static final String PROP_PROJECTFOLDER = "projectFolder";
    public static final String PROP_LASTSAVEDCONFIGURATION = "lastSavedConfiguration";
    public static final String PROP_LASTSELECTEDFOLDER = "lastSelectedFolder";
    public static final String PROP_RUNREPORTFILENAMEDATETIME = "runReportFileName";
    public static final String PROP_PDFREPORT = "pdfReport";
    public static final String PROP_COPYREPORTTOFOLDER = "copyReportToFolder";
    public static final String PROP_LOOKANDFEEL = "lookAndFeel";
    public static final String PROP_GLOBALHVSTATUS = "globalHVStatus";
    public static final String PROP_PROJECTDATASOURCE = "projectDataSource";
    /**
     * All ApplicationState values are allowed, and the model starts in UNINITIALIZED until a state
     * change is made.
     */
    private final StateModel<ApplicationState> stateModel;
    private final Configuration configuration;
    private final PlotterProcess plotter;
    private final DPPServerProcess dppServer;
    private final DppClient dppClient;
    private final TaskManager taskManager;
    private final PlotterModel plotterModel;
    private final ServerModel serverModel;
    private final ApplicationEventModel applicationEventModel;
    private final OfflineModel offlineModel;
    private final ImportModel importModel;
    /**
     * One thread serves all tasks scheduled here, so tasks run one after another and a long task
     * delays the next.
     */
    private final ScheduledExecutorService realTimeExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Both version fields are read once in the constructor and stay null when the matching
     * property key is absent.
     */
    private final String version;
    private final String buildNumber;

    /**
     * Null until setLastSavedConfiguration is called; the setter fires no change event, unlike
     * most other setters.
     */
    private ConfigurationMemento lastSavedConfiguration;
    /**
     * Plain flag with no change event, so observers are not notified when it flips.
     */
    private boolean debug;

    /**
     * Current project folder
     */
    private Path projectFolder;
    /**
     * Last selected Folder
     */
    private Path lastSelectedFolder;
    private boolean runReportFileNameDateTime;
    private boolean createPdfReport;
    private boolean copyReportToFolder;

    /**
     * Current project data source
     */
    private DataSource projectDataSource = DataSource.UNDEFINED;

    /**
     * Global HV status
     */
    private GlobalHVStatus globalHVStatus = GlobalHVStatus.MISSING;

    /**
     * Ports of the HTTP remote control and of the data socket
     */
    private int port_HTTPRemote;
    /**
     * Both ports stay 0 until set; their setters fire events named "port_httpremote" and
     * "port_datasocket", which have no PROP_ constant.
     */
    private int port_DataSocket;

    /**
     * These three paths are set once by the static initializer, so they are ready before any
     * constructor or static getter runs.
     */
    private static Path loggingFolder;
    private static Path applicationDataFolder;
    private static Path globaldataFolder;

    static {
        Path userFolder;
        // The test is a lowercase substring match, so any os.name containing "win" takes the
        // LOCALAPPDATA branch.
        if (System.getProperty("os.name").toLowerCase().contains("win")) {
            userFolder = Paths.get(System.getenv("LOCALAPPDATA"));
        } else {
            userFolder = Paths.get(System.getProperty("user.home"));
        }
        // create "Compass" folder
        Path path = userFolder.resolve(COMPASS_FOLDER);
        // createDirectories also builds missing parents; on failure the user folder itself becomes
        // the application data folder.
        if (Files.notExists(path)) {
            try {
                path = Files.createDirectories(path);
            } catch (IOException ex) {
                path = userFolder;
                LOG.log(Level.SEVERE, "Cannot create compass app folder", ex);
            }
        }
        applicationDataFolder = path;
        // create logging folder
        path = path.resolve(COMPASS_LOGS_FOLDER);
        if (Files.notExists(path)) {
            try {
                path = Files.createDirectories(path);
            } catch (IOException ex) {
                // With this fallback, log files land in the application data folder instead of a
                // logs subfolder.
                path = applicationDataFolder;
                LOG.log(Level.SEVERE, "Cannot create logging folder", ex);
            }
        }
        loggingFolder = path;
        // create global data folder
        path = applicationDataFolder.resolve(COMPASS_GLOBALDATA_FOLDER);
        if (Files.notExists(path)) {
            try {
                path = Files.createDirectories(path);
            } catch (IOException ex) {
                path = applicationDataFolder;
                LOG.log(Level.SEVERE, "Cannot create global data folder", ex);
            }
        }
        globaldataFolder = path;
    }

    /**
     * Assigned in the constructor with this model, so it is non-null once construction ends.
     */
    private ExceptionHandler exceptionHandler;

    /**
     * Creates a new instance of CompassModel
     */
    public CompassModel() {
        // Runs first so the version and build lines logged below already reach the file handler;
        // it relies on loggingFolder, which the static initializer has already set.
        initLogger();

        stateModel = new StateModel<>(EnumSet.allOf(ApplicationState.class), ApplicationState.UNINITIALIZED);
        // The listener reads the server through getDppServer when an event arrives, so a state
        // change fired before dppServer is assigned below would find it null.
        stateModel.addPropertyChangeListener("currentState", (PropertyChangeEvent evt) -> {
            ApplicationState state = (ApplicationState) evt.getNewValue();
            switch (state) {
                case TERMINATED:
                    // Exits the whole JVM with status 0 from inside the listener, so code after
                    // the state change that triggered it does not run.
                    System.exit(0);
                    break;
                case ACQUISITION_FREE:
                case ACQUISITION_TIMED:
                case REPROCESSING:
                    // Statistics are turned on only in the three acquisition or reprocessing
                    // states; every other state turns them off.
                    getDppServer().setStatisticsEnabled(true);
                    break;
                default:
                    getDppServer().setStatisticsEnabled(false);
                    break;
            }
        });

        // Both files load into the same Properties, so a key present in both takes the value from
        // git.properties.
        Properties properties = new Properties();
        try {
            // A relative name on Class.getResourceAsStream resolves inside this class's package,
            // while git.properties below is looked up from the classpath root.
            InputStream inputStream = getClass().getResourceAsStream("version.properties");
            // If either resource is missing, load receives a null stream and throws; the catch
            // logs it, and keys not yet loaded stay absent.
            properties.load(inputStream);
            inputStream = getClass().getClassLoader().getResourceAsStream("git.properties");
            properties.load(inputStream);
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "error fetching data from version.properties", ex);
        }
        // Both values come from keys usually found in git.properties; if that file failed to load,
        // both fields are null.
        version = properties.getProperty("git.commit.id.describe.withoutdirty");
        buildNumber = properties.getProperty("git.commit.id.full");
        LOG.log(Level.INFO, "Version {0}", version);
        LOG.log(Level.INFO, "Build number {0}", buildNumber);

        configuration = new Configuration();
        taskManager = new TaskManager();
        applicationEventModel = new ApplicationEventModel();
        offlineModel = new OfflineModel(this);
        importModel = new ImportModel(this);
        exceptionHandler = new DefaultExceptionHandler(this);
        serverModel = new ServerModel();
        plotterModel = new PlotterModel();
        // System properties override the defaults, e.g. -Ddpp.server.port=6000 gives port 6000;
        // Integer.getInteger also falls back to the default when the value is not a valid integer.
        String address = System.getProperty("dpp.server.address", "localhost");
        int port = Integer.getInteger("dpp.server.port", 56342);
        int data_port = Integer.getInteger("dpp.server.data.port", 56343);
        dppServer = new DPPServerProcess(address, port, data_port);
        // A relative path, so it resolves against the process working directory, not the
        // application data folder.
        dppServer.setBasePath(Paths.get("server"));
        // The client talks to the server's command port, while the plotter below receives the
        // separate data port.
        dppClient = new DppClient(IOBufferFactory.createIOBuffer(dppServer.getAddress(), dppServer.getPort()));
        // Uses the raw address and data_port values, which match what was passed to
        // DPPServerProcess above.
        plotter = new PlotterProcess(this, address, data_port);
    }

    /**
     * Created in the constructor with this model, so callers always get the same handler instance.
     */
    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public StateModel<ApplicationState> getStateModel() {
        return stateModel;
    }

    /**
     * The same executor is returned on every call, so all callers share its single thread.
     */
    public ScheduledExecutorService getRealTimeExecutor() {
        return realTimeExecutor;
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }

    public ApplicationEventModel getApplicationEventModel() {
        return applicationEventModel;
    }

    /**
     * Gets the offline model
     *
     * @return
     */
    public OfflineModel getOfflineModel() {
        return offlineModel;
    }

    /**
     * Get the import model
     *
     * @return
     */
    public ImportModel getImportModel() {
        return importModel;
    }

    /**
     * Uses the literal "config", the same text as CONFIGURATION_FOLDER, under the application data
     * folder, which may be the user folder after a fallback.
     */
    public Path getConfigurationFolder() {
        return getApplicationDataFolder().resolve("config");
    }

    /**
     * Gets the last saved configuration
     *
     * @return
     */
    public ConfigurationMemento getLastSavedConfiguration() {
        return lastSavedConfiguration;
    }

    /**
     * Sets the last saved configuration
     *
     * @param lastSavedConfiguration
     */
    public void setLastSavedConfiguration(ConfigurationMemento lastSavedConfiguration) {
        this.lastSavedConfiguration = lastSavedConfiguration;
    }

    /**
     * get the current global hv status
     *
     * @return
     */
    public GlobalHVStatus getGlobalHVStastus() {
        return globalHVStatus;
    }

    /**
     * set the global hv status
     *
     * @param globalHVStatus
     */
    public void setGlobalHVStatus(GlobalHVStatus globalHVStatus) {
        // The old value is captured before assignment so the event carries both values.
        GlobalHVStatus old = getGlobalHVStastus();
        this.globalHVStatus = globalHVStatus;
        firePropertyChange(PROP_GLOBALHVSTATUS, old, globalHVStatus);
    }

    /**
     * Get the server model
     *
     * @return
     */
    public ServerModel getServerModel() {
        return serverModel;
    }

    /**
     * get the plotter
     *
     * @return
     */
    public PlotterProcess getPlotter() {
        return plotter;
    }

    /**
     * get the plotter model
     *
     * @return
     */
    public PlotterModel getPlotterModel() {
        return plotterModel;
    }

    /**
     * get the dpp server
     *
     * @return
     */
    public DPPServerProcess getDppServer() {
        return dppServer;
    }

    /**
     * get dpp client
     *
     * @return
     */
    public DppClient getDppClient() {
        return dppClient;
    }

    /**
     * get preferences
     *
     * @return
     */
    public Preferences getPreferences() {
        // Returns the user preferences node for this class's package; values written there persist
        // across runs in the platform backing store.
        return Preferences.userNodeForPackage(CompassModel.class);
    }

    /**
     * Get the current project folder
     *
     * @return
     */
    public Path getProjectFolder() {
        return projectFolder;
    }

    /**
     * Set the current project folder
     *
     * @param path
     */
    public void setProjectFolder(Path path) {
        // Setting null is allowed; getCurrentConfigurationName then returns an empty string.
        Path old = projectFolder;
        projectFolder = path;
        firePropertyChange(PROP_PROJECTFOLDER, old, path);
    }

    /**
     * Gets the last selected Folder
     *
     * @return
     */
    public Path getLastSelectedFolder() {
        return lastSelectedFolder;
    }

    /**
     * Sets the last selected folder
     *
     * @param lastSelectedFolder
     */
    public void setLastSelectedFolder(Path lastSelectedFolder) {
        Path old = getLastSelectedFolder();
        this.lastSelectedFolder = lastSelectedFolder;
        firePropertyChange(PROP_LASTSELECTEDFOLDER, old, lastSelectedFolder);
    }

    /**
     * true if the run report file name should be saved with no spaces and with a date and time stamp
     *
     * @return
     */
    public boolean getRunReportFileNameDateTime() {
        return runReportFileNameDateTime;
    }

    /**
     * defines if the run report file name includes date and time and uses no blank spaces
     *
     * @param en
     */
    public void setRunReportFileNameDateTime(boolean en) {
        boolean old = getRunReportFileNameDateTime();
        this.runReportFileNameDateTime = en;
        firePropertyChange(PROP_RUNREPORTFILENAMEDATETIME, old, en);
    }

    /**
     * true if a pdf report should be created
     *
     * @return
     */
    public boolean getCreatePdfReport() {
        return createPdfReport;
    }

    /**
     * enable or disable the pdf report creation
     *
     * @param en
     */
    public void setCreatePdfReport(boolean en) {
        boolean old = getCreatePdfReport();
        this.createPdfReport = en;
        firePropertyChange(PROP_PDFREPORT, old, en);
    }

    /**
     * returns true if all generated reports should be copied to the same folder
     *
     * @return
     */
    public boolean getCopyReportToFolder() {
        return copyReportToFolder;
    }

    /**
     * defines if all generated reports should be copied to the same folder
     *
     * @param en
     */
    public void setCopyReportToFolder(boolean en) {
        boolean old = getCopyReportToFolder();
        this.copyReportToFolder = en;
        firePropertyChange(PROP_COPYREPORTTOFOLDER, old, en);
    }

    /**
     * Returns the current project data source
     *
     * @return DataSource the current data source
     */
    public DataSource getProjectDataSource() {
        return projectDataSource;
    }

    /**
     * Set the current project data source
     *
     * @param ds the current data source
     */
    public void setProjectDataSource(DataSource ds) {
        DataSource old = projectDataSource;
        projectDataSource = ds;
        // Starts at DataSource.UNDEFINED, so the first real assignment reports UNDEFINED as the
        // old value.
        firePropertyChange(PROP_PROJECTDATASOURCE, old, ds);
    }

    public int getPort_HTTPRemote() {
        return port_HTTPRemote;
    }

    public void setPort_HTTPRemote(int port) {
        int old = port_HTTPRemote;
        port_HTTPRemote = port;
        firePropertyChange("port_httpremote", old, port);
    }

    public int getPort_DataSocket() {
        return port_DataSocket;
    }

    public void setPort_DataSocket(int port) {
        int old = port_DataSocket;
        port_DataSocket = port;
        firePropertyChange("port_datasocket", old, port);
    }

    /**
     * Tells whether the PRO edition is enabled; it is a paid edition that
     * cannot be enabled here.
     *
     * @return false
     */
    public boolean isPROEnabled() {
        // Always returns false, so any code branching on it never takes the PRO path.
        return false;
    }

    /**
     * Get the current configuration
     *
     * @return
     */
    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * return current configuration name
     *
     * @return
     */
    public String getCurrentConfigurationName() {
        // Returns the folder's file name cut at its first dot, e.g. "beam.test.v2" gives "beam";
        // with no dot the full name is returned, and with no project folder an empty string is
        // returned.
        Path p = getProjectFolder();
        if (p == null) {
            return "";
        }
        String str = p.getFileName().toString();
        if (str.contains(".")) {
            return str.substring(0, str.indexOf("."));
        }
        return str;
    }

    /**
     * Is debug enabled
     *
     * @return
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * Set debug enabled
     *
     * @param debug
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Get current version
     *
     * @return
     */
    public String getVersion() {
        return version;
    }

    /**
     * Get current build number
     *
     * @return
     */
    public String getBuildNumber() {
        return buildNumber;
    }

    /**
     * Static access works without an instance, because the static initializer has already run by
     * the time any static method is called.
     */
    public static Path getApplicationDataFolder() {
        return applicationDataFolder;
    }

    public static Path getLoggingFolder() {
        return loggingFolder;
    }

    public static Path getGlobalDataFolder() {
        return globaldataFolder;
    }

    /**
     * Initialize logging
     */
    private static void initLogger() {

        // reset manager
        LogManager.getLogManager().reset();

        // get compass logger
        Logger log = Logger.getLogger("it.caen");
        // reset removed every handler, including the root console handler, so only the handlers
        // added here print; ALL on this logger lets each handler filter by its own level.
        log.setLevel(Level.ALL);

        // create console handler
        ConsoleHandler consoleHandler = new ConsoleHandler();
        // The console shows INFO and above, while the file handler below records every level.
        consoleHandler.setLevel(Level.INFO);
        consoleHandler.setFormatter(new LogFormatter());
        log.addHandler(consoleHandler);

        // get log folder
        Path path = CompassModel.getLoggingFolder();
        FileHandler fileHandler;
        // %g is the generation number, so files run from log.0.txt to log.9.txt, with log.0.txt
        // being the newest.
        try {
            // create file handler with max size 100000 bytes for each file
            // rotating over 10 files
            fileHandler = new FileHandler(path.toAbsolutePath().toString() + "/log.%g.txt", 100000, 10);
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Cannot create logging file", ex);
            // Leaves console logging active even when the file cannot be opened, so startup
            // continues without file output.
            return;
        }
        fileHandler.setLevel(Level.ALL);
        fileHandler.setFormatter(new LogFormatter());
        log.addHandler(fileHandler);
        // Goes to both handlers, confirming the file handler was attached.
        log.info("Logging on file started.");
    }

    public DppParameterDescriptor getParameterDescriptor(String id) {
        // Looks the id up in the server model; a new descriptor built from the parameter's code
        // and id is returned on each call.
        ServerParameter sp = getServerModel().getServerParameterById(id);
        if (sp == null) {
            LOG.log(Level.WARNING, "No server parameter for id {0}", id);
            // Callers must handle null for unknown ids; the warning names the id that was not
            // found.
            return null;
        }
        return new DppParameterDescriptor(sp.getCode(), sp.getId());
    }

    /**
     * Preference keys are matched by exact text, so changing either literal leaves values already
     * stored under the old key unread.
     */
    public static final String PREF_LOOKANDFEEL = "lookAndFeeld";
    public static final String PREF_LOCALE = "locale";

}
