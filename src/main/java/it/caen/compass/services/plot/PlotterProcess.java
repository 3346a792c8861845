/*
 * Runs an external plot program as a child process through AbstractProcess, sends it one-line text
 * commands whose fields are joined by ':', and reads its replies one line at a time in parse. Each
 * reply is routed by its first field to a handler in the handlers map. init fills the entries that
 * last for the object's lifetime, while start adds per-session handlers and import-path listeners
 * and stop removes them again. Several flags are shared between the sending and receiving sides:
 * analysisStopped, runSourceDefined and three ImportStatus values. The wait methods poll these
 * every 100 ms until a reply or a setter changes them.
 */
package it.caen.compass.services.plot;

import it.caen.compass.controller.events.ApplicationEventListener;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.Group;
import it.caen.compass.model.I18n;
import it.caen.compass.model.ImportStatus;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.Vga;
import it.caen.compass.model.fit.FitFunction;
import it.caen.compass.model.fit.FitFunctionParameter;
import it.caen.compass.model.fit.FitModel;
import it.caen.compass.model.parameters.ParameterDescriptor;
import it.caen.compass.services.AbstractProcess;
import it.caen.compass.services.handlers.EndOfRunOutputHandler;
import it.caen.compass.services.handlers.ImportedListInfoOutputHandler;
import it.caen.compass.services.handlers.ImportedListOutputHandler;
import it.caen.compass.services.handlers.ImportedSpectrumOutputHandler;
import it.caen.compass.services.handlers.LoadConfigFileOutputHandler;
import it.caen.compass.services.handlers.LogProcessOutputHandler;
import it.caen.compass.services.handlers.OfflineListLevelOutputHandler;
import it.caen.compass.services.handlers.OfflineRealtimeOutputHandler;
import it.caen.compass.services.handlers.OfflineRunNameOutputHandler;
import it.caen.compass.services.handlers.OfflineSpectrumBrdChOutputHandler;
import it.caen.compass.services.handlers.OfflineSpectrumTypeOutputHandler;
import it.caen.compass.services.handlers.PopupOutputHandler;
import it.caen.compass.services.handlers.ProcessOutputHandler;
import it.caen.compass.services.handlers.PropertyGetHandler;
import it.caen.compass.services.handlers.PropertySetHandler;
import it.caen.compass.services.handlers.RunModeOutputHandler;
import it.caen.compass.services.handlers.ShowFitPanelOutputHandler;
import it.caen.compass.services.handlers.StartAcquisitionOutputHandler;
import it.caen.compass.services.handlers.StatisticsProcessOutputHandler;
import it.caen.compass.services.handlers.StopAcquisitionOutputHandler;
import it.caen.compass.services.handlers.TraceOutputHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Acts as a PropertyChangeListener whose events must carry an ApplicationState as their new value;
 * propertyChange uses that state to switch statistics handling on or off.
 */
public class PlotterProcess extends AbstractProcess implements PropertyChangeListener {

    private static final Logger LOG = Logger.getLogger(PlotterProcess.class.getName());

    public final static String OUTPUT_DATA_PATH = "outputDataFolder";
    public final static String PROJECT_FOLDER_PATH = "projectFolder";
    /**
     * Separator placed between the fields of every outgoing command; parse splits incoming lines
     * on the same ':' character.
     */
    public final static char TOKEN = ':';

    /**
     * Keyed by the first ':'-separated field of a received line. Entries put in init stay for the
     * whole object life; those put in start are removed again in stop.
     */
    private final Map<String, ProcessOutputHandler> handlers = new HashMap<>();
    private final TraceOutputHandler traceHandler;
    private final RunModeOutputHandler runModeHandler;
    private final OfflineRunNameOutputHandler offlineRunNameHandler;
    private final OfflineListLevelOutputHandler offlineListLevelHandler;
    private final OfflineSpectrumTypeOutputHandler offlineSpectrumTypeHandler;
    private final OfflineSpectrumBrdChOutputHandler offlineSpectrumBrdChHandler;
    private final OfflineRealtimeOutputHandler offlineRealtimeHandler;
    /**
     * The same instance is registered under "STAT" in init and toggled by propertyChange, so
     * statistics lines are handled only while a running state is active.
     */
    private final StatisticsProcessOutputHandler statisticProcessOutputHandler = new StatisticsProcessOutputHandler();
    private final StartAcquisitionOutputHandler startAcquisitionHandler;
    private final StopAcquisitionOutputHandler stopAcquisitionHandler;
    private final EndOfRunOutputHandler endOfRunHandler;
    private final PopupOutputHandler popupHandler;
    private final ImportedSpectrumOutputHandler importedSpectrumHandler;
    private final ImportedListInfoOutputHandler importedListInfoHandler;
    private final ImportedListOutputHandler importedListHandler;
    private final LoadConfigFileOutputHandler loadConfigFileHandler;

    private ApplicationEventListener applicationEventListener;
    private PropertyChangeListener importSpectrumListener;
    private PropertyChangeListener importSpectraSumListener;
    private PropertyChangeListener importListListener;

    /**
     * Passed to the child program as its second and third positional arguments in getArguments.
     */
    private final int data_port;
    private final String address;
    /**
     * Starts true. It becomes false when an acquisition start or restart is sent, and true again
     * when a line whose first field is END_ANALYSIS arrives. waitStoppedAnalysis blocks on it.
     */
    private boolean analysisStopped = true;
    /**
     * Changed only through setRunSourceDefined; waitRunSourceDefined polls it.
     */
    private boolean runSourceDefined = false;
    /**
     * Each wait method blocks while its status is IDLE. A status still SUCCESS or FAILED from an
     * earlier import makes the matching wait return or throw at once, so it has to be set back to
     * IDLE before a new import is awaited.
     */
    private ImportStatus importedSpectrum = ImportStatus.IDLE;
    private ImportStatus importedListInfo = ImportStatus.IDLE;
    private ImportStatus importedList = ImportStatus.IDLE;

    private final CompassModel model;
    /**
     * Set by start before the process is launched; getArguments reads it, so it must be non-null
     * by then.
     */
    private Path loggingFolder;

    @Override
    protected Logger getLogger() {
        return LOG;
    }

    /**
     * Names compared against the first field of received lines and used as handler keys; SET is
     * also the prefix that sendValue writes.
     */
    private enum RxCommand {
        HIDE,
        SETTRACE,
        GET,
        SET,
        FIT,
        END_ANALYSIS,
        SETRUNMODE,
        SETOFFLINERUN,
        SETOFFLINELISTLEVEL,
        SETOFFLINESPECTRUMTYPE,
        SETOFFLINESPECTRUMBRDCH,
        SETOFFLINEREALTIME,
        START_ACQUISITION,
        STOP_ACQUISITION,
        POPUP,
        IMPORTED_SPECTRUM,
        IMPORTED_LIST_INFO,
        IMPORTED_LIST,
        LOADCONFIGFILE
    }

    /**
     * Outgoing command words; the enum does not override toString, so each constant's name is the
     * exact text written to the process.
     */
    private enum TxCommand {
        QUIT,
        HIDE,
        SHOW,
        REBIN,
        SET,
        START_ACQUISITION,
        STOP_ACQUISITION,
        PAUSE_ACQUISITION,
        RESTART_ACQUISITION,
        FIT,
        CONNECTED,
        COMMIT_COMPLETE,
        START_ABORT,
        APPLICATIONEVENT,
        IMPORT_SPECTRUM,
        IMPORT_SPECTRASUM,
        IMPORT_LIST,
        LOADCONFIGFILE_ABORT
    }

    /**
     * Only the ordinal is sent in REBIN commands, so the order here fixes the numbers on the wire:
     * ENERGY 0, PSD 1, TIME 2, SCATTER 3. Reordering the constants changes what the plot program
     * receives.
     */
    private enum BinType {
        ENERGY,
        PSD,
        TIME,
        SCATTER
    }

    /**
     * Builds every handler but registers none of them itself; init, called last once all final
     * fields are assigned, registers the permanent ones, and start registers the rest.
     */
    public PlotterProcess(CompassModel model, String address, int dataport) {
        super();
        this.model = model;
        this.data_port = dataport;
        this.address = address;

        traceHandler = new TraceOutputHandler();
        runModeHandler = new RunModeOutputHandler();
        offlineRunNameHandler = new OfflineRunNameOutputHandler();
        offlineListLevelHandler = new OfflineListLevelOutputHandler();
        offlineSpectrumTypeHandler = new OfflineSpectrumTypeOutputHandler();
        offlineSpectrumBrdChHandler = new OfflineSpectrumBrdChOutputHandler();
        offlineRealtimeHandler = new OfflineRealtimeOutputHandler();
        startAcquisitionHandler = new StartAcquisitionOutputHandler();
        stopAcquisitionHandler = new StopAcquisitionOutputHandler();
        // The only handler given a reference back to this process.
        endOfRunHandler = new EndOfRunOutputHandler(this);
        popupHandler = new PopupOutputHandler();
        importedSpectrumHandler = new ImportedSpectrumOutputHandler();
        importedListInfoHandler = new ImportedListInfoOutputHandler();
        importedListHandler = new ImportedListOutputHandler();
        loadConfigFileHandler = new LoadConfigFileOutputHandler();
        init();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // A new value that is not an ApplicationState throws ClassCastException; a null one makes
        // the switch throw NullPointerException.
        ApplicationState state = (ApplicationState) evt.getNewValue();
        // The three listed states count as running; every other state stops statistics handling.
        switch (state) {
            case ACQUISITION_TIMED:
            case ACQUISITION_FREE:
            case REPROCESSING:
                statisticProcessOutputHandler.setRunning(true);
                break;
            default:
                statisticProcessOutputHandler.setRunning(false);
                break;
        }
    }

    public Path getLoggingFolder() {
        return loggingFolder;
    }

    public void setLoggingFolder(Path loggingFolder) {
        this.loggingFolder = loggingFolder;
    }

    /**
     * Sends only the SHOW or HIDE word; the visible flag kept in the plotter model is not touched
     * here.
     */
    public void setVisibility(boolean on) {
        if (on) {
            write(TxCommand.SHOW.toString());
        } else {
            write(TxCommand.HIDE.toString());
        }
    }

    public void rebinEnergy(Board board, int binCount) {
        //REBIN:board:ENERGY ordinal:binCount
        StringBuilder sb = new StringBuilder();
        // The Board object itself is appended, so this field is whatever Board.toString returns.
        // With binCount 4096 the line is REBIN:<that text>:0:4096.
        sb.append(TxCommand.REBIN.toString()).append(TOKEN).append(board).append(TOKEN).append(BinType.ENERGY.ordinal()).append(TOKEN).append(binCount);
        write(sb.toString());
    }

    public void rebinPsd(Board board, int binCount) {
        //REBIN:board:PSD ordinal:binCount
        StringBuilder sb = new StringBuilder();
        // Example: board id B0 and 1024 bins give REBIN:B0:1:1024.
        sb.append(TxCommand.REBIN.toString()).append(TOKEN).append(board.getId()).append(TOKEN).append(BinType.PSD.ordinal()).append(TOKEN).append(binCount);
        write(sb.toString());
    }

    public void rebinTime(Board board, int binCount, Double tmin, Double tmax) {
        //REBIN:board:TIME ordinal:binCount:tmin:tmax
        StringBuilder sb = new StringBuilder();
        // tmin and tmax are cut to whole numbers with longValue, which drops the fraction, so 12.7
        // becomes 12. With id B0, 500 bins, 12.7 and 900.2 the line is REBIN:B0:2:500:12:900. A
        // null bound throws NullPointerException.
        sb.append(TxCommand.REBIN.toString()).append(TOKEN).append(board.getId()).append(TOKEN).append(BinType.TIME.ordinal()).append(TOKEN).append(binCount).append(TOKEN).append(tmin.longValue()).append(TOKEN).append(tmax.longValue());
        write(sb.toString());
    }

    public void rebinScatter(Board board, int xBinCount, int yBinCount) {
        StringBuilder sb = new StringBuilder();
        // Sends both axis bin counts; for example, 256 by 128 on B0 gives REBIN:B0:3:256:128.
        sb.append(TxCommand.REBIN.toString()).append(TOKEN).append(board.getId()).append(TOKEN).append(BinType.SCATTER.ordinal()).append(TOKEN).append(xBinCount).append(TOKEN).append(yBinCount);
        write(sb.toString());
    }

    public void fit(Board board, Channel channel, FitModel model) {
        //FIT:board:channel:from:to:background function:peak function
        //each function is sent as name:[name,fixed,bounded,from,to,step,value,]...
        //a missing function is sent as an empty field
        StringBuilder sb = new StringBuilder();
        // The fixed prefix always ends with a separator, so the background function name, or the
        // extra separator for a missing one, starts right after the 'to' value.
        sb.append(TxCommand.FIT.toString()).append(TOKEN).append(board.getId()).append(TOKEN).append(channel.getIndex()).append(TOKEN).append(model.getFrom()).append(TOKEN).append(model.getTo()).append(TOKEN);
        FitFunction ff = model.getBackgroundFitFunction();
        if (ff != null) {
            sb.append(ff.getDescriptor().getName()).append(TOKEN);
            // Each parameter is written as a bracketed group of seven comma-terminated values in
            // the order name, fixed, bounded, from, to, step, value. The booleans come out as
            // lowercase true or false.
            for (FitFunctionParameter ffp : ff.getParameters()) {
                sb.append('[');
                sb.append(ffp.getName()).append(',');
                sb.append(ffp.isFixed()).append(',');
                sb.append(ffp.isBounded()).append(',');
                sb.append(ffp.getFrom()).append(',');
                sb.append(ffp.getTo()).append(',');
                sb.append(ffp.getStep()).append(',');
                sb.append(ffp.getValue()).append(',');
                sb.append(']');
            }
        } else {
            // With no background function the line holds two separators in a row, for example
            // FIT:B0:2:100:500::<peak name>:[...].
            sb.append(TOKEN);
        }
        // Same encoding as the background function, appended directly after it.
        ff = model.getPeakFitFunction();
        if (ff != null) {
            sb.append(ff.getDescriptor().getName()).append(TOKEN);
            for (FitFunctionParameter ffp : ff.getParameters()) {
                sb.append('[');
                sb.append(ffp.getName()).append(',');
                sb.append(ffp.isFixed()).append(',');
                sb.append(ffp.isBounded()).append(',');
                sb.append(ffp.getFrom()).append(',');
                sb.append(ffp.getTo()).append(',');
                sb.append(ffp.getStep()).append(',');
                sb.append(ffp.getValue()).append(',');
                sb.append(']');
            }
        } else {
            sb.append(TOKEN);
        }
        write(sb.toString());
    }

    public void sendConnected() {
        write(TxCommand.CONNECTED.toString());
    }

    public void sendCommitComplete() {
        write(TxCommand.COMMIT_COMPLETE.toString());
    }

    /**
     * The flag is cleared before the command goes out, so a waitStoppedAnalysis started afterwards
     * blocks until END_ANALYSIS arrives instead of returning on a stale true.
     */
    public void sendStartAcquisition() {
        analysisStopped = false;
        write(TxCommand.START_ACQUISITION.toString());
    }

    public void sendStartAbort() {
        write(TxCommand.START_ABORT.toString());
    }

    public void sendStopAcquisition() {
        write(TxCommand.STOP_ACQUISITION.toString());
    }

    public void sendPauseAcquisition() {
        write(TxCommand.PAUSE_ACQUISITION.toString());
    }

    /**
     * Clears analysisStopped for the same reason as sendStartAcquisition.
     */
    public void sendRestartAcquisition() {
        analysisStopped = false;
        write(TxCommand.RESTART_ACQUISITION.toString());
    }

    public void sendApplicationEvent(boolean err, boolean war) {
        StringBuilder sb = new StringBuilder();
        sb.append(TxCommand.APPLICATIONEVENT.toString());
        // Booleans are sent in uppercase, so err true and war false give
        // APPLICATIONEVENT:TRUE:FALSE.
        sb.append(TOKEN).append(Boolean.toString(err).toUpperCase());
        sb.append(TOKEN).append(Boolean.toString(war).toUpperCase());
        write(sb.toString());
    }

    public void sendImportSpectrum() {
        final Path importPath = model.getImportModel().getImportSpectrumPath();
        // With no path selected nothing is sent and no status changes, so waitImportedSpectrum
        // would keep blocking.
        if (importPath == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(TxCommand.IMPORT_SPECTRUM.toString());
        // Sends the spectrum type by its enum name, then the full path as the last field.
        sb.append(TOKEN).append(model.getImportModel().getImportSpectrumType().name());
        sb.append(TOKEN).append(importPath.toString());
        write(sb.toString());
    }

    public void sendImportSpectraSum() {
        final Path importPath = model.getImportModel().getImportSpectraSumPath();
        if (importPath == null) {
            return;
        }
        final File[] files = model.getImportModel().getImportSpectraSumFiles();
        StringBuilder sb = new StringBuilder();
        sb.append(TxCommand.IMPORT_SPECTRASUM.toString());
        // Sends the file count first, then the bare file names, then the folder path. For example,
        // two files a.txt and b.txt under /data give IMPORT_SPECTRASUM:2:a.txt:b.txt:/data.
        sb.append(TOKEN).append(files.length);
        for (File f : files) {
            sb.append(TOKEN).append(f.getName());
        }
        sb.append(TOKEN).append(importPath.toString());
        write(sb.toString());
    }

    public void sendImportList() {
        final Path importPath = model.getImportModel().getImportListPath();
        // Like the other import senders, this does nothing when no path is set.
        if (importPath == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(TxCommand.IMPORT_LIST.toString());
        sb.append(TOKEN).append(importPath.toString());
        write(sb.toString());
    }

    public void sendLoadConfigFileAbort() {
        write(TxCommand.LOADCONFIGFILE_ABORT.toString());
    }

    /**
     * Polls every 100 ms with no timeout. An interrupt is only logged and the loop goes on, and
     * catching the InterruptedException clears the thread's interrupt flag.
     */
    public void waitStoppedAnalysis() {
        while (!analysisStopped) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ex) {
                getLogger().log(Level.WARNING, "Error while sleeping in waitStoppedAnalysis");
            }
        }
    }

    /**
     * Same polling as waitStoppedAnalysis: no timeout, and interrupts are logged and ignored.
     */
    public void waitRunSourceDefined() {
        while (!isRunSourceDefined()) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ex) {
                getLogger().log(Level.WARNING, "Error while sleeping in waitRunSourceDefined");
            }
        }
    }

    public void waitImportedSpectrum() throws LocalizedException {
        // Unlike the two waits above, an interrupt here ends the wait with a LocalizedException.
        while (getImportedSpectrum() == ImportStatus.IDLE) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ex) {
                throw new LocalizedException("Error while waiting for imported spectrum", ex);
            }
        }
        // Any status other than IDLE or FAILED counts as success and the method returns normally.
        if (getImportedSpectrum() == ImportStatus.FAILED) {
            throw new LocalizedException("Error importing spectrum");
        }
    }

    public void waitImportedListInfo() throws LocalizedException {
        // Same pattern as waitImportedSpectrum, applied to the list-info status.
        while (getImportedListInfo() == ImportStatus.IDLE) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ex) {
                throw new LocalizedException("Error while waiting for imported list info", ex);
            }
        }
        if (getImportedListInfo() == ImportStatus.FAILED) {
            throw new LocalizedException("Error importing list info");
        }
    }

    public void waitImportedList() throws LocalizedException {
        // Same pattern, applied to the list import status.
        while (getImportedList() == ImportStatus.IDLE) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ex) {
                throw new LocalizedException("Error while waiting for imported list", ex);
            }
        }
        if (getImportedList() == ImportStatus.FAILED) {
            throw new LocalizedException("Error importing list");
        }
    }

    //SET:board:index:parameter:value
    public void sendValue(ParameterDescriptor parameter, String board, int index) {
        // Reads the current value from the model configuration and forwards it with the
        // descriptor's id as the parameter name.
        sendValue(parameter.getId(), board, index, getParameterValue(parameter, board, index));
    }

    public void sendValue(String parameter, String board, int channel, String value) {
        // When the process is not running, nothing is sent and only a warning is logged.
        if (isRunning()) {
            StringBuilder sb = new StringBuilder();
            sb.append(RxCommand.SET.toString());
            sb.append(TOKEN);
            // A null board or a negative channel becomes an empty field. For example, ("gain",
            // "B0", -1, "2") gives SET:B0::GAIN:2.
            sb.append((board != null) ? board : "");
            sb.append(TOKEN);
            sb.append((channel >= 0) ? Integer.toString(channel) : "");
            sb.append(TOKEN);
            sb.append(parameter.toUpperCase());
            sb.append(TOKEN);
            sb.append(value);
            // Writes through the plotter held by the model, not through this instance's write.
            model.getPlotter().write(sb.toString());
        } else {
            getLogger().log(Level.WARNING, "Plot tx: cannot send {0} because process is not running", value);
        }
    }

    public void sendValue(ParameterDescriptor parameter, String board) {
        // Index -1 marks a board-level value; the channel field is sent empty.
        sendValue(parameter, board, -1);
    }

    public void sendValue(ParameterDescriptor parameter) {
        // With a null board, getParameterValue returns an empty string, so the line carries empty
        // board, channel and value fields.
        sendValue(parameter, null);
    }

    /**
     * Resolves a parameter value from the most specific level outward and falls back to the board
     * when a narrower level yields null. A null or empty board id gives an empty string without
     * any lookup.
     */
    private String getParameterValue(ParameterDescriptor descriptor, String id, int index) {
        if (id == null || id.isEmpty()) {
            return "";
        }
        Object value = null;
        switch (descriptor.getLevel()) {
            case BOARD:
                final Board board = getBoard(id);
                value = board.getValue(descriptor.getId());
                break;
            // For group-level parameters the index is used directly as the group index.
            case GROUP:
                if (index >= 0) {
                    value = getGroup(id, index).getValue(descriptor.getId());
                }
                if (value == null) {
                    value = getBoard(id).getValue(descriptor.getId());
                }
                break;
            case CHANNEL:
                if (index >= 0) {
                    value = getChannel(id, index) != null
                            ? getChannel(id, index).getValue(descriptor.getId())
                            : null;
                }
                if (value == null) {
                    // A channel's group is found with index / 8, so channel 11 falls back to group
                    // 1. Java integer division rounds toward zero, so index -1 looks in group 0
                    // before reaching the board.
                    value = getGroup(id, index / 8) != null
                            ? getGroup(id, index / 8).getValue(descriptor.getId())
                            : null;
                }
                if (value == null) {
                    value = getBoard(id).getValue(descriptor.getId());
                }
                break;
            // VGA entries are looked up by the same index; a missing one falls back to the board
            // value.
            case VGA:
                if (index >= 0) {
                    value = getVga(id, index) != null
                            ? getVga(id, index).getValue(descriptor.getId())
                            : null;
                }
                if (value == null) {
                    value = getBoard(id).getValue(descriptor.getId());
                }
                break;
            default:
                return "";
        }
        if (value == null) {
            return "";
        }
        switch (descriptor.getType()) {
            case BOOLEAN:
                return Boolean.toString((Boolean) value);
            case DOUBLE:
                // Doubles are written with nine decimals in US format, so 1.5 becomes 1.500000000
                // whatever the local locale is.
                return I18n.formatUS("%.9f", (Double) value);
            default:
                return value.toString();
        }
    }

    /**
     * Each lookup reads the model's current configuration at call time, so values follow
     * configuration changes without caching.
     */
    private Board getBoard(String board) {
        return model.getConfiguration().getBoardById(board);
    }

    private Channel getChannel(String board, int index) {
        return getBoard(board).getChannel(index);
    }

    private Group getGroup(String board, int index) {
        return getBoard(board).getGroup(index);
    }

    private Vga getVga(String board, int index) {
        return getBoard(board).getVga(index);
    }

    public boolean isRunSourceDefined() {
        return runSourceDefined;
    }

    /**
     * Changed only from outside this class; waitRunSourceDefined polls this flag.
     */
    public void setRunSourceDefined(boolean defined) {
        this.runSourceDefined = defined;
    }

    public ImportStatus getImportedSpectrum() {
        return importedSpectrum;
    }

    /**
     * These setters are the only way the import statuses leave IDLE in the shown code; the wait
     * methods depend on them.
     */
    public void setImportedSpectrum(ImportStatus status) {
        this.importedSpectrum = status;
    }

    public ImportStatus getImportedListInfo() {
        return importedListInfo;
    }

    public void setImportedListInfo(ImportStatus status) {
        this.importedListInfo = status;
    }

    public ImportStatus getImportedList() {
        return importedList;
    }

    public void setImportedList(ImportStatus status) {
        this.importedList = status;
    }

    @Override
    public synchronized void write(String command) {
        try {
            // Synchronized, so calls through this method never run at the same time. Any failure
            // is logged at WARNING with the command as its message and is not rethrown, so callers
            // cannot tell that a write failed.
            super.write(command);
            getLogger().log(Level.FINE, "Plot tx: {0}", command);
        } catch (Exception ex) {
            getLogger().log(Level.WARNING, command, ex);
        }
    }

    @Override
    protected void parse(final String line) {
        if (line != null && !line.isEmpty()) {
            // String.split drops trailing empty strings, so a line made only of colons such as
            // "::" yields an empty array. In that case the whole line is used as the key.
            final String[] tokens = line.split(":");
            ProcessOutputHandler handler;
            if (tokens.length == 0) {
                handler = handlers.get(line);
            } else {
                handler = handlers.get(tokens[0]);
                // The flag is set before any handler runs and needs no registered handler, so
                // END_ANALYSIS is recognised even when the map has no entry for it.
                if (tokens[0].compareTo(RxCommand.END_ANALYSIS.toString()) == 0) {
                    analysisStopped = true;
                }
            }
            if (handler != null) {
                try {
                    // The handler receives the full token array, with the command word at index 0.
                    // Its exceptions are logged with the raw line and are not propagated.
                    handler.parse(tokens);
                } catch (Exception ex) {
                    getLogger().log(Level.SEVERE, "Plot parse error:" + line, ex);
                }
            } else {
                // Lines with no matching handler are only logged at FINE.
                getLogger().log(Level.FINE, "Plot rx: {0}", line);
            }
        } else {
            getLogger().warning("Plot rx: null or empty line");
        }
    }

    @Override
    public String getCommand() {
        // Chosen by whether os.name contains "win". The same name appears in log lines and in
        // termination error messages.
        return System.getProperty("os.name").toLowerCase().contains("win")
                ? "CoMPASSPlot.exe"
                : "CoMPASSPlot";
    }

    @Override
    protected String getTerminatedPopupMsg() {
        return I18n.getString("error.process.terminated.plotter");
    }

    @Override
    protected void processFeedback(int exitCode) {
        switch (exitCode) {
            // Exit code -3 is reported as the memory-limit error; every other code produces a
            // generic error that carries the code and the localized termination text.
            case -3:
                LocalizedException lex = new LocalizedException("Process %s tried to allocate more memory than the maximum available",
                        "error.process.terminated.plotter.memory",
                        getCommand());
                model.getApplicationEventModel().addErrorEvent(lex);
                break;
            default:
                Exception ex = new Exception(String.format("Process %s has been terminated with exit value %d",
                        getCommand(),
                        exitCode));
                String popupMsg = String.format(I18n.getString("error.process.terminated"),
                        getCommand(),
                        exitCode);
                model.getApplicationEventModel().addErrorEvent(popupMsg.concat(". ").concat(getTerminatedPopupMsg()), ex);
                break;
        }
        // Only the ONLINE state is moved to DISCONNECTING; the process ending in any other state
        // leaves the state model unchanged.
        if (model.getStateModel().getCurrentState() == ApplicationState.ONLINE) {
            model.getStateModel().setCurrentState(ApplicationState.DISCONNECTING);
        }
    }

    @Override
    protected String[] getArguments() {
        // Positional arguments: the absolute, normalized logging folder, the address, then the
        // port printed in US format, so 5000 becomes "5000". A null logging folder throws
        // NullPointerException here.
        return new String[]{
            getLoggingFolder().toAbsolutePath().normalize().toString(),
            address,
            I18n.formatUS("%d", data_port)
        };
    }

    @Override
    protected String getWorkingDir() {
        // A relative path, resolved against the JVM's current directory: plot/win/bin on Windows,
        // plot/linux/bin elsewhere.
        Path wd = Paths.get("plot");
        if (System.getProperty("os.name").toLowerCase().contains("win")) {
            wd = wd.resolve("win").resolve("bin");
        } else {
            wd = wd.resolve("linux").resolve("bin");
        }
        return wd.toString();
    }

    @Override
    public void setEnvironment(Map<String, String> env) {
        // On non-Windows systems the library search path starts with bin, then plot/linux/lib,
        // then bin/Qt, then bin/system. Any earlier value is appended last, so the bundled
        // directories are searched first.
        if (!System.getProperty("os.name").toLowerCase().contains("win")) {
            final String prev_ldLibraryPath = env.get("LD_LIBRARY_PATH");
            final String new_ldLibraryPath = Paths.get(getWorkingDir()).toAbsolutePath().toString();
            final String root_ld = Paths.get(getWorkingDir()).getParent().resolve("lib").toAbsolutePath().toString();
            final String qt_ld = Paths.get(getWorkingDir()).resolve("Qt").toAbsolutePath().toString();
            final String system_ld = Paths.get(getWorkingDir()).resolve("system").toAbsolutePath().toString();
            String ldLibraryPath = new_ldLibraryPath + ":" + root_ld + ":" + qt_ld + ":" + system_ld;
            if (prev_ldLibraryPath != null) {
                ldLibraryPath += ":" + prev_ldLibraryPath;
            }
            getLogger().log(Level.INFO, "LD_LIBRARY_PATH set to {0}", ldLibraryPath);
            env.put("LD_LIBRARY_PATH", ldLibraryPath);
        }
        // These two variables are set on every platform; the version text comes from the model.
        env.put("QT_ENABLE_HIGHDPI_SCALING", "1");
        env.put("COMPASS_VERSION", model.getVersion());
    }

    private void init() {
        // Boolean.getBoolean reads the system property debug.services.plot and is true only for
        // the text "true", ignoring case. Otherwise the level is INFO, which hides the FINE rx and
        // tx lines.
        if (Boolean.getBoolean("debug.services.plot")) {
            getLogger().setLevel(Level.ALL);
        } else {
            getLogger().setLevel(Level.INFO);
        }
        // One handler is shared by two fixed startup and shutdown lines from the plot program,
        // which it logs at FINE.
        final LogProcessOutputHandler logHandler = new LogProcessOutputHandler(Level.FINE, getCommand() + " rx:");
        handlers.put("Sono Partito", logHandler);
        handlers.put("Goodbye!", logHandler);
        handlers.put(RxCommand.HIDE.toString(), new HidePlotHandler());
        handlers.put(RxCommand.GET.toString(), new PropertyGetHandler());
        handlers.put(RxCommand.SET.toString(), new PropertySetHandler());
        handlers.put("STAT", statisticProcessOutputHandler);
        handlers.put(RxCommand.FIT.toString(), new ShowFitPanelOutputHandler());
        applicationEventListener = new ApplicationEventListener(model);
        // The three listeners ignore the event's contents and re-read the path from the import
        // model. They are created here but only attached in start.
        importSpectrumListener = (final PropertyChangeEvent evt) -> {
            sendImportSpectrum();
        };
        importSpectraSumListener = (final PropertyChangeEvent evt) -> {
            sendImportSpectraSum();
        };
        importListListener = (final PropertyChangeEvent evt) -> {
            sendImportList();
        };
    }

    @Override
    public synchronized void start() {
        try {
            // The logging folder is set before super.start because getArguments reads it when the
            // process is launched.
            setLoggingFolder(CompassModel.getLoggingFolder());
            // Per-session handlers are registered before the process starts, so replies sent right
            // after launch already find their handler.
            handlers.put(RxCommand.SETTRACE.toString(), traceHandler);
            handlers.put(RxCommand.SETRUNMODE.toString(), runModeHandler);
            handlers.put(RxCommand.SETOFFLINERUN.toString(), offlineRunNameHandler);
            handlers.put(RxCommand.SETOFFLINELISTLEVEL.toString(), offlineListLevelHandler);
            handlers.put(RxCommand.SETOFFLINESPECTRUMTYPE.toString(), offlineSpectrumTypeHandler);
            handlers.put(RxCommand.SETOFFLINESPECTRUMBRDCH.toString(), offlineSpectrumBrdChHandler);
            handlers.put(RxCommand.SETOFFLINEREALTIME.toString(), offlineRealtimeHandler);
            handlers.put(RxCommand.START_ACQUISITION.toString(), startAcquisitionHandler);
            handlers.put(RxCommand.STOP_ACQUISITION.toString(), stopAcquisitionHandler);
            handlers.put(RxCommand.POPUP.toString(), popupHandler);
            handlers.put(RxCommand.IMPORTED_SPECTRUM.toString(), importedSpectrumHandler);
            handlers.put(RxCommand.IMPORTED_LIST_INFO.toString(), importedListInfoHandler);
            handlers.put(RxCommand.IMPORTED_LIST.toString(), importedListHandler);
            handlers.put(RxCommand.LOADCONFIGFILE.toString(), loadConfigFileHandler);
            handlers.put("END_OF_RUN", endOfRunHandler);
            applicationEventListener.add();
            model.getImportModel().addPropertyChangeListener("importSpectrumPath", importSpectrumListener);
            model.getImportModel().addPropertyChangeListener("importSpectraSumPath", importSpectraSumListener);
            model.getImportModel().addPropertyChangeListener("importListPath", importListListener);
            // Visibility is sent only after the process is started, using the flag stored in the
            // plotter model. Any failure in this method is wrapped in a LocalizedException with
            // the key error.plotter.start.
            super.start();
            setVisibility(model.getPlotterModel().isPlotterVisible());
            getLogger().log(Level.INFO, "{0} has been STARTED", getCommand());
        } catch (Exception ex) {
            throw new LocalizedException("Cannot open plot panel", "error.plotter.start", ex);
        }
    }

    @Override
    public synchronized void stop() {
        try {
            // The stored visible flag is cleared first, so a later start opens the panel hidden.
            model.getPlotterModel().setPlotterVisible(false);
            setVisibility(false);
            write(TxCommand.QUIT.name());
            try {
                // waitFor with a timeout returns after at most 10 s whether or not the process has
                // exited. Its boolean result is not checked, so super.stop runs in either case.
                getProcess().waitFor(10000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
                Logger.getLogger(PlotterProcess.class.getName()).log(Level.SEVERE, "wait for plot process timed out", ex);
            }
            super.stop();
            // Removes exactly the handlers that start added, leaving the permanent ones from init,
            // so a later start can register them again.
            handlers.remove(RxCommand.SETTRACE.toString());
            handlers.remove(RxCommand.SETRUNMODE.toString());
            handlers.remove(RxCommand.SETOFFLINERUN.toString());
            handlers.remove(RxCommand.SETOFFLINELISTLEVEL.toString());
            handlers.remove(RxCommand.SETOFFLINESPECTRUMTYPE.toString());
            handlers.remove(RxCommand.SETOFFLINESPECTRUMBRDCH.toString());
            handlers.remove(RxCommand.SETOFFLINEREALTIME.toString());
            handlers.remove(RxCommand.START_ACQUISITION.toString());
            handlers.remove(RxCommand.STOP_ACQUISITION.toString());
            handlers.remove(RxCommand.POPUP.toString());
            handlers.remove(RxCommand.IMPORTED_SPECTRUM.toString());
            handlers.remove(RxCommand.IMPORTED_LIST_INFO.toString());
            handlers.remove(RxCommand.IMPORTED_LIST.toString());
            handlers.remove(RxCommand.LOADCONFIGFILE.toString());
            handlers.remove("END_OF_RUN");
            // Detaching the listeners means later import-path changes are no longer forwarded to a
            // stopped process.
            applicationEventListener.remove();
            model.getImportModel().removePropertyChangeListener("importSpectrumPath", importSpectrumListener);
            model.getImportModel().removePropertyChangeListener("importSpectraSumPath", importSpectraSumListener);
            model.getImportModel().removePropertyChangeListener("importListPath", importListListener);
            getLogger().log(Level.INFO, "{0} has been STOPPED", getCommand());
        } catch (Exception ex) {
            throw new LocalizedException("Error closing plot panel", "error.plotter.stop", ex);
        }
    }
}
