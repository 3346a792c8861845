/*
 * Runs the external DPP server executable as a child process and routes its output lines to
 * handlers. The constructor stores the control and data ports and calls init, which sets the
 * logger level and registers the STAT and END_OF_RUN handlers. parse then splits each output line
 * on colons and dispatches it by its first token. basePath and loggingFolder must be set before
 * getWorkingDir or setEnvironment run, since both resolve the OS-specific binary directory, the
 * log file and the XML directory from them. On exit, processFeedback posts a localized error event
 * carrying the exit code.
 */
package it.caen.compass.services.server;

import it.caen.compass.CompassApp;
import it.caen.compass.model.I18n;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.services.AbstractProcess;
import it.caen.compass.services.handlers.EndOfRunOutputHandler;
import it.caen.compass.services.handlers.ProcessOutputHandler;
import it.caen.compass.services.handlers.StatisticsProcessOutputHandler;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DPPServerProcess extends AbstractProcess {

    private static final Logger LOG = Logger.getLogger(DPPServerProcess.class.getName());

    /**
     * Keyed by the first colon-separated token of an output line; filled only in init.
     */
    private final Map<String, ProcessOutputHandler> handlers = new HashMap<>();

    public static final String ADDRESS_KEY = "dpp.server.address";
    public static final String PORT_KEY = "dpp.server.port";
    public static final String LAUNCH_KEY = "dpp.server.launch";
    public static final String PORT_DATA_KEY = "dpp.server.data.port";
    
    public static final String ADDRESS = "localhost";
    public static final int PORT = 56342;
    public static final int PORT_DATA = 56343;
    
    private final String address;
    private final int port;
    private final int data_port;
    private Path loggingFolder;
    private Path basePath;

    /**
     * Kept in a field as well as in handlers so the statistics flag can be read and switched
     * directly.
     */
    private final StatisticsProcessOutputHandler statisticProcessOutputHandler = new StatisticsProcessOutputHandler();

    public DPPServerProcess(String address, int port, int dataport) {
        this.address = address;
        this.port = port;
        this.data_port = dataport;
        init();
    }

    /**
     * Defaults to localhost with control port 56342 and data port 56343.
     */
    public DPPServerProcess() {
        this(ADDRESS, PORT, PORT_DATA);
    }

    @Override
    protected Logger getLogger() {
        return LOG;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public int getDataPort() {
        return data_port;
    }

    public boolean isStatisticsEnabled() {
        return statisticProcessOutputHandler.isRunning();
    }

    public void setStatisticsEnabled(boolean on) {
        statisticProcessOutputHandler.setRunning(on);
    }

    @Override
    protected void parse(String line) {
        if (line != null && !line.isEmpty()) {
            // For example "STAT:1:2" gives tokens STAT, 1, 2 and selects the STAT handler, which
            // receives the whole array including the key.
            String tokens[] = line.split(":");
            ProcessOutputHandler handler;
            // String.split drops trailing empty strings, so only a line made of colons, such as
            // ":::", yields zero tokens; the whole line is then tried as the key.
            if (tokens.length == 0) {
                handler = handlers.get(line);
            } else {
                handler = handlers.get(tokens[0]);
            }
            if (handler != null) {
                // Handler exceptions, such as a bad number in a token, are logged together with
                // the line and not rethrown.
                try {
                    handler.parse(tokens);
                } catch (Exception ex) {
                    getLogger().log(Level.SEVERE, "Dpp server parse error:" + line, ex);
                }
            } else {
                // A line with no registered handler is not an error; it is only logged at FINE.
                getLogger().log(Level.FINE, "Dpp Server rx: {0}", line);
            }
        } else {
            getLogger().warning("Dpp server rx: null or empty line");
        }
    }

    @Override
    public String getCommand() {
        // Any os.name containing "win" selects the .exe name; getWorkingDir and setEnvironment use
        // the same test.
        return System.getProperty("os.name").toLowerCase().contains("win") ? "CAENDPPServer.exe" : "CAENDPPServer";
    }

    @Override
    protected String getTerminatedPopupMsg() {
        return I18n.getString("error.process.terminated.dppserver");
    }

    @Override
    protected void processFeedback(int exitCode) {
        // Two texts are built: a localized popup message for the user and an English exception
        // message; setLocalizedMessage attaches the localized one to the exception.
        String popupMsg = String.format(I18n.getString("error.process.terminated"), getCommand(), exitCode);
        popupMsg = popupMsg.concat(". ").concat(getTerminatedPopupMsg());
        LocalizedException lex = new LocalizedException(String.format("Process %s has been terminated with exit value %d", getCommand(), exitCode).concat(". ").concat(getTerminatedPopupMsg()));
        lex.setLocalizedMessage(popupMsg);
        CompassApp.getInstance().getModel()
                .getApplicationEventModel().
                addErrorEvent(lex);
    }

    @Override
    protected String[] getArguments() {
        // formatUS keeps the ports as plain digits whatever the default locale, giving "56342" and
        // "56343" for the defaults.
        return new String[]{I18n.formatUS("%d", getPort()),
            I18n.formatUS("%d", getDataPort())};
    }

    @Override
    protected String getWorkingDir() {
        // basePath must already be set; a null basePath makes resolve throw NullPointerException.
        Path wd = getBasePath();
        if (System.getProperty("os.name").toLowerCase().contains("win")) {
            wd = wd.resolve("win");
        } else {
            wd = wd.resolve("linux");
        }
        wd = wd.normalize();
        return wd.toString();
    }

    @Override
    public void setEnvironment(Map<String, String> env) {
        // The path gets a trailing separator so the log file name below can be appended by plain
        // string concatenation.
        String path = getLoggingFolder().toAbsolutePath().normalize().toString() + System.getProperty("file.separator");
        getLogger().log(Level.INFO, "DPPSERVER_LOGPATH set to {0}", path);
        env.put("DPPSERVER_LOGPATH", path);
        path = path + "CAENDPPServerLog.txt";
        getLogger().log(Level.INFO, "CAEN_LOG_FILENAME set to {0}", path);
        env.put("CAEN_LOG_FILENAME", path);
        // The same XML directory is exported under two variable names.
        path = getBasePath().resolve("XML").toAbsolutePath().normalize().toString();
        getLogger().log(Level.INFO, "CAENDPPDIGITIZERDIR set to {0}", path);
        env.put("CAENDPPDIGITIZERDIR", path);
        getLogger().log(Level.INFO, "DPPSERVER_XMLPATH set to {0}", path);
        env.put("DPPSERVER_XMLPATH", path);
        if (!System.getProperty("os.name").toLowerCase().contains("win")) {
            // On non-Windows systems LD_LIBRARY_PATH points at the binary directory so the dynamic
            // loader searches it for shared libraries.
            String ldLibraryPath = Paths.get(getWorkingDir()).toAbsolutePath().toString();
            getLogger().log(Level.INFO, "LD_LIBRARY_PATH set to {0}", ldLibraryPath);
            env.put("LD_LIBRARY_PATH", ldLibraryPath);
        }
    }

    public Path getLoggingFolder() {
        return loggingFolder;
    }

    public void setLoggingFolder(Path loggingFolder) {
        this.loggingFolder = loggingFolder;
    }

    public Path getBasePath() {
        return basePath;
    }

    public void setBasePath(Path basePath) {
        this.basePath = basePath;
    }

    private void init() {
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case;
        // the level is set on the static logger, so it applies to every instance.
        if (Boolean.getBoolean("debug.services.dppserver")) {
            getLogger().setLevel(Level.ALL);
        } else {
            getLogger().setLevel(Level.INFO);
        }
        handlers.put("STAT", statisticProcessOutputHandler);
        handlers.put("END_OF_RUN", new EndOfRunOutputHandler(this));
    }

}
