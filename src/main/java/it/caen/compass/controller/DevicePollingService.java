/*
 * Polls every active, connected board through the model's DPP client while the application is in
 * an online, acquisition or HV-checking state. It copies monitor parameter values into the board,
 * group, channel and VGA model objects and derives a global HV status from the channel status
 * words. State-change events drive it: propertyChange starts or stops a single-thread scheduled
 * executor, and each run rechecks the state under the client's lock. A failure status or a
 * parameter read error marks the board disconnected, moves the application state and ends that run
 * early, so the HV status is only recomputed by runs that reach the end.
 */
package it.caen.compass.controller;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.DataSource;
import it.caen.compass.model.GlobalHVStatus;
import it.caen.compass.model.Group;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.Vga;
import it.caen.compass.model.parameters.Parameter;
import it.caen.compass.model.parameters.ParameterDescriptor;
import it.caen.compass.model.parameters.ParameterType;
import it.caen.compass.services.server.ServerParameter;
import it.caen.spectroscopy.BoardStatus;
import it.caen.spectroscopy.BoardThreadErrorCode;
import it.caen.spectroscopy.DppClient;
import it.caen.spectroscopy.DppParameter;
import it.caen.spectroscopy.DppParameterDescriptor;
import it.caen.spectroscopy.packets.DppException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Service responsible for asynchronously executing the polling task
 */
public class DevicePollingService implements PropertyChangeListener {
    
    private static final Logger LOG = Logger.getLogger(DevicePollingService.class.getName());                
    /**
     * Executor for the current polling session. A new one is created on each start and set to null
     * on stop.
     */
    private ScheduledExecutorService pollingExecutor;
    /**
     * Handle of the periodic task, used by isRunning to decide whether a start or stop request has
     * anything to do.
     */
    private Future pollingTaskHandler;
    
    // Model
    private final CompassModel model;
    /**
     * States in which polling must be active. The constructor adds six more, for seven in total;
     * after that the set is only read, including by the polling thread on every run.
     */
    private final Set<ApplicationState> activeStateSet = EnumSet.of(ApplicationState.ONLINE);

    public DevicePollingService(CompassModel model) {
        this.model = model;
        activeStateSet.add(ApplicationState.ACQUISITION_FREE);
        activeStateSet.add(ApplicationState.ACQUISITION_TIMED);
        activeStateSet.add(ApplicationState.CHECKINGHV);
        activeStateSet.add(ApplicationState.SHUTDOWN_CHECKINGHV);
        activeStateSet.add(ApplicationState.WAITINGHV);
        activeStateSet.add(ApplicationState.SHUTDOWN_WAITINGHV);
    }

    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        // The event's new value is taken as the new application state. Entering any active state
        // starts polling, which does nothing if it is already running; any other state, or null,
        // stops it, which does nothing if it is already stopped.
        ApplicationState state = (ApplicationState)pce.getNewValue();
        if (activeStateSet.contains(state))
            startDevicesPolling();
        else
            stopDevicesPolling();
    }
    
    private boolean isRunning() {
        // The future of a periodic task only becomes done when it is cancelled or when a run
        // throws, since scheduleWithFixedDelay suppresses later runs after an exception. In either
        // case the next start request builds a fresh executor.
        return (pollingTaskHandler != null && !pollingTaskHandler.isCancelled() && !pollingTaskHandler.isDone());
    }
    
    private void startDevicesPolling() {
        // Discard new request if thread is already running
        if (isRunning()) {
            LOG.fine("Device polling thread is already running");
            return;
        }
        LOG.info("Starting devices polling thread");
        // Each start gets its own single-thread executor, so runs never overlap and an executor
        // from a stopped session is never reused.
        pollingExecutor = Executors.newSingleThreadScheduledExecutor();
        // Runs first with no delay, then 1000 ms after each previous run finishes. A return inside
        // the lambda only ends the current run, not the schedule.
        pollingTaskHandler = pollingExecutor.scheduleWithFixedDelay(() -> {
            
            // The client is fetched from the model on every run. Holding its monitor for the whole
            // run keeps any other code that synchronizes on the same client from interleaving with
            // a polling cycle.
            DppClient client = model.getDppClient(); 
            
            // The whole polling procedure holds the client lock
            synchronized(client) {
                
                // Check if out of state
                if (!activeStateSet.contains(model.getStateModel().getCurrentState())) {
                    // The state may leave the active set after this run was scheduled but before
                    // stop takes effect; in that case the run does nothing.
                    LOG.info("Skipping polling task, out of state");
                    return;
                }

                // Boards are visited in list order. A failure status or a parameter error on one
                // board ends the run, so the boards after it wait for the next cycle.
                List<Board> boards = model.getConfiguration().getBoardList();
                for (Board board : boards) {
                    
                    // Skip if disabled or disconnected
                    if (!board.isActive() || !board.isConnected()) 
                        continue;
                    
                    // Verify communication status
                    try {
                        BoardStatus status = client.getBoardStatus(board.getId());
                        // Only a failure status is handled here; a healthy status falls through to
                        // the parameter reads.
                        if (status.isFailure()) {
                            LocalizedException lex;
                            // A non-zero server return code takes precedence and is reported
                            // generically with its numeric code and name. The thread return code
                            // is inspected only when the server code is zero.
                            if (status.getServerRetCode().getCode() != 0) {
                                int code = (int)status.getServerRetCode().getCode();
                                String type = status.getServerRetCode().toString();
                                lex = new LocalizedException(
                                        "Board %s found in failure status with error code %d ('%s' error)",
                                        "controller.board.status.failure",
                                        board.getLabel(), code, type);
                            } else {
                                // Known thread codes get specific messages with recovery advice.
                                // Each message pairs a default text, a message key and the board
                                // label for its placeholder.
                                switch (status.getThreadRetCode()) {
                                    case PLLlockloss:
                                        lex = new LocalizedException(
                                                "The board %s has lost the PLL lock condition. Please check the Troubleshooting section of the CoMPASS Quick Start Guide for more details",
                                                "controller.board.status.failure.plllockloss",
                                                board.getLabel());
                                        break;
                                    case OverTemperature:
                                        lex = new LocalizedException(
                                                "The board %s is in over temperature condition. Check the board ventilation, power it off and on and restart CoMPASS. Please check the Troubleshooting section of the CoMPASS Quick Start Guide for more details",
                                                "controller.board.status.failure.overtemperature",
                                                board.getLabel());
                                        break;
                                    case ADCshutdown:
                                        lex = new LocalizedException(
                                                "The board %s ADCs have been shut down. Power off and on the digitizer and restart CoMPASS. Please check the Troubleshooting section of the CoMPASS Quick Start Guide for more details",
                                                "controller.board.status.failure.adcshutdown",
                                                board.getLabel());
                                        break;
                                    case Readout:
                                        // The readout message depends on the project data source.
                                        // With OFFLINE_BUFFERS it refers to the offline file and
                                        // carries no board label.
                                        if (model.getProjectDataSource() == DataSource.OFFLINE_BUFFERS) {
                                            lex = new LocalizedException(
                                                    "An error in the data readout from the offline file occured. Please contact the CAEN Support service and send the CoMPASS log files that you can find in the folder",
                                                    "controller.board.status.failure.readout.offline");
                                        } else {
                                            lex = new LocalizedException(
                                                    "An error in the data readout from the board %s occured. Please contact the CAEN Support service and send the CoMPASS log files that you can find in the folder",
                                                    "controller.board.status.failure.readout.online",
                                                    board.getLabel());
                                        }
                                        break;
                                    // Any other thread code falls back to the generic message with
                                    // the thread code's number and name, under the same key as the
                                    // server-code case.
                                    default:
                                        int code = status.getThreadRetCode().getCode();
                                        String type = status.getThreadRetCode().toString();
                                        lex = new LocalizedException(
                                                "Board %s found in failure status with error code %d ('%s' error)",
                                                "controller.board.status.failure",
                                                board.getLabel(), code, type);
                                }
                            }
                            // Only readout errors attach the logging folder to the event, in line
                            // with their messages, which ask for the log files.
                            if (status.getThreadRetCode() == BoardThreadErrorCode.Readout) {
                                model.getApplicationEventModel().addErrorEvent(lex, CompassModel.getLoggingFolder());
                            }
                            else {
                                model.getApplicationEventModel().addErrorEvent(lex);
                            }
                            // The board is marked disconnected before the state changes. During
                            // free or timed acquisition the state moves to ACQUISITION_STOPPING,
                            // otherwise to CONNECTION_LOST; neither of these is in the active set.
                            board.setConnected(false);
                            if ((model.getStateModel().getCurrentState() != ApplicationState.ACQUISITION_FREE) && 
                                    (model.getStateModel().getCurrentState() != ApplicationState.ACQUISITION_TIMED)) {
                                model.getStateModel().setCurrentState(ApplicationState.CONNECTION_LOST);
                            } else {
                                model.getStateModel().setCurrentState(ApplicationState.ACQUISITION_STOPPING);
                            }                    
                            // return to release the lock
                            return;
                        }
                    } catch (Exception ex) {
                        // A status query that throws is posted as an error event and the state is
                        // set to PROJECT_OPEN. This catch does not return, so the parameter reads
                        // for the same board still follow.
                        model.getApplicationEventModel().addErrorEvent(ex);
                        model.getStateModel().setCurrentState(ApplicationState.PROJECT_OPEN);
                    }
                    try {
                        // Retrieve parameters
                        for (Parameter p : board.getParameters()) {
                            ParameterDescriptor pd = p.getDescriptor();
                            // Only parameters whose descriptor is flagged as monitor are read back
                            // each cycle.
                            if (!pd.isMonitor()) 
                                continue;
                            // The descriptor level decides how many reads are made: one for the
                            // board, or one per group, channel or VGA, each addressed by its
                            // index. A level not listed here reads nothing.
                            switch (pd.getLevel()) {
                                case BOARD:
                                {
                                    DppParameter parameter = client.getParameter(board.getId(), getParameterDescriptor(p.getId()));
                                    if (pd.getType() == ParameterType.TEXT) {
                                        // For TEXT parameters the device returns an index into the
                                        // descriptor's value list, and the label at that index is
                                        // stored. For example, a value index of 2 stores
                                        // pd.getValues()[2]. Other types store the raw value.
                                        // Values are keyed by the name the device parameter
                                        // reports.
                                        board.setValue(parameter.getName(), pd.getValues()[parameter.getValueIndex()]);
                                    } else {
                                        board.setValue(parameter.getName(), parameter.getValue());
                                    }
                                }
                                break;
                                case GROUP:
                                {
                                    for (Group group : board.getGroupList()) {
                                        DppParameter parameter = client.getParameter(board.getId(), group.getIndex(), getParameterDescriptor(p.getId()));
                                        if (pd.getType() == ParameterType.TEXT) {
                                            group.setValue(parameter.getName(), pd.getValues()[parameter.getValueIndex()]);
                                        } else {
                                            group.setValue(parameter.getName(), parameter.getValue());
                                        }
                                    }
                                }
                                break;
                                case CHANNEL:
                                {
                                    for (Channel channel : board.getChannelList()) {
                                        DppParameter parameter = client.getParameter(board.getId(), channel.getIndex(), getParameterDescriptor(p.getId()));
                                        if (pd.getType() == ParameterType.TEXT) {
                                            channel.setValue(parameter.getName(), pd.getValues()[parameter.getValueIndex()]);
                                        } else {
                                            channel.setValue(parameter.getName(), parameter.getValue());
                                        }
                                    }
                                }
                                break;
                                case VGA:
                                {
                                    for (Vga vga : board.getVgaList()) {
                                        DppParameter parameter = client.getParameter(board.getId(), vga.getIndex(), getParameterDescriptor(p.getId()));
                                        if (pd.getType() == ParameterType.TEXT) {
                                            vga.setValue(parameter.getName(), pd.getValues()[parameter.getValueIndex()]);
                                        } else {
                                            vga.setValue(parameter.getName(), parameter.getValue());
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    } catch (Exception ex) {
                        // Any failure while reading parameters marks the board disconnected and
                        // ends the run, so the HV status below is not updated this cycle.
                        board.setConnected(false);
                        // A DppException produces no event here. Other exceptions are wrapped in a
                        // localized polling error that keeps the original exception as its cause.
                        if (!(ex instanceof DppException)) {
                            LocalizedException lex = new LocalizedException(
                                    "Error polling board %s", 
                                    "controller.board.polling.error",
                                    board.getLabel());                                
                            lex.initCause(ex);
                            model.getApplicationEventModel().addErrorEvent(lex);
                        } 
                        // During free or timed acquisition the state goes to ACQUISITION_STOPPING
                        // whatever the error. Otherwise a DppException leads to CONNECTION_LOST
                        // and any other exception to PROJECT_OPEN.
                        if ((model.getStateModel().getCurrentState() != ApplicationState.ACQUISITION_FREE) && 
                                (model.getStateModel().getCurrentState() != ApplicationState.ACQUISITION_TIMED)) {
                            if (ex instanceof DppException) {
                                model.getStateModel().setCurrentState(ApplicationState.CONNECTION_LOST);
                            } else {
                                model.getStateModel().setCurrentState(ApplicationState.PROJECT_OPEN);
                            }
                        } else {
                            model.getStateModel().setCurrentState(ApplicationState.ACQUISITION_STOPPING);
                        }                    
                        // return to release the lock
                        return;
                    }
                }
                // The global HV status starts as MISSING and changes only once a channel reports
                // SRV_PARAM_HVCH_STATUS. The first such channel makes it OK, and any channel with
                // a flag bit set makes it ERROR. No later channel can undo ERROR, because only
                // MISSING moves to OK.
                GlobalHVStatus currentHVstatus = GlobalHVStatus.MISSING;
                for (Board board : boards) {
                    if (!board.isActive() || !board.isConnected()) {
                        continue;
                    }
                    for (Channel channel : board.getChannelList()) {
                        // The value is read as a Double or absent. Channels without it are
                        // ignored, so a run in which no channel reports it leaves MISSING.
                        Double status = (Double)channel.getValue("SRV_PARAM_HVCH_STATUS");
                        if (status != null) {
                            if (currentHVstatus == GlobalHVStatus.MISSING)
                                currentHVstatus = GlobalHVStatus.OK;
                            // HV channel error flags
                            if ((status.intValue() & 0x4af8) != 0) {
                                // Example: a status of 1.0 gives 1 & 0x4af8 = 0 and stays OK,
                                // while 8.0 gives 8 & 0x4af8 = 8, which is non-zero and turns OK
                                // into ERROR.
                                if (currentHVstatus == GlobalHVStatus.OK)
                                    currentHVstatus = GlobalHVStatus.ERROR;
                            }
                        }
                    }
                }
                // Set once per completed run, after every active, connected board was read.
                model.setGlobalHVStatus(currentHVstatus);
                
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }
    
    private void stopDevicesPolling() {
        // Discard stop request if thread is already stopped
        if(!isRunning()) {
            LOG.fine("Device polling thread is already stopped");
            return;
        }
        LOG.info("Devices polling task is being stopped");
        // By default shutdown cancels further periodic runs of a scheduled executor, but lets a
        // run in progress finish while still holding the client lock.
        pollingExecutor.shutdown();
        try {
            // Waits up to 5 s for such a run. On timeout or interruption only a log entry is
            // written, and the references are cleared anyway.
            if (!pollingExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                LOG.warning("Timeout while waiting for polling task to terminate");
            }
        } catch (InterruptedException ex) {
            LOG.severe("Error while waiting for polling task to terminate");
        }
        // Clearing both references makes isRunning false, so the next active state starts a fresh
        // executor.
        pollingExecutor = null;
        pollingTaskHandler = null;                            
        LOG.info("Devices polling task has been stopped");
    }
    
    /**
     * Maps a model parameter id to the descriptor the DPP client takes, built from the server
     * parameter's code and id. An unknown id logs a warning and yields null, which the caller
     * passes to the client read as is.
     */
    private DppParameterDescriptor getParameterDescriptor(String id) {
        ServerParameter sp = this.model.getServerModel().getServerParameterById(id);
        if (sp == null) {
            LOG.log(Level.WARNING, "No server parameter for id {0}", id);
            return null;
        }
        return new DppParameterDescriptor(
            sp.getCode(),
            sp.getId()
        );
    }
}
