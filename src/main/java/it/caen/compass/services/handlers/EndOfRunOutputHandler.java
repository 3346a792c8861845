/*
 * Reacts to an end-of-run message from a child process by moving the shared application state
 * toward stopping, or by adding an error event. The constructor fixes the expected token count at
 * one, so only the bare key is accepted. The branch depends on the runtime type of the parent
 * process. A server process is checked against several acquisition and reprocessing states, and a
 * plotter process only against reprocessing. Any other process type gives an error event without
 * reading the state.
 */
package it.caen.compass.services.handlers;

import it.caen.compass.CompassApp;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.services.AbstractProcess;
import it.caen.compass.services.plot.PlotterProcess;
import it.caen.compass.services.server.DPPServerProcess;

import java.util.logging.Logger;

public class EndOfRunOutputHandler extends AbstractProcessOutputHandler {

    public static final String KEY = "END_OF_RUN";
    private static final Logger LOG = Logger.getLogger(EndOfRunOutputHandler.class.getName());
    /**
     * The process whose output this handler reads. Its runtime type chooses the branch in parse,
     * and its command appears in the log line.
     */
    private final AbstractProcess parentProcess;

    public EndOfRunOutputHandler(AbstractProcess parent) {
        super(1);
        this.parentProcess = parent;
    }

    @Override
    public void parse(String... tokens) {
        super.parse(tokens);
        LOG.info(String.format("%s received from %s", KEY, parentProcess.getCommand()));
        CompassModel model = CompassApp.getInstance().getModel();
        
        if (parentProcess instanceof DPPServerProcess) {
            // The current state is cast to ApplicationState. The switch then decides whether the
            // run end cancels a pending task, moves to a stopping state, is ignored or is reported
            // as an error.
            ApplicationState state = (ApplicationState) model.getStateModel().getCurrentState();

            switch (state)
            {
                // While acquisition is still waiting, the current task is cancelled and the state
                // is left unchanged.
                case ACQUISITION_WAITING:
                    model.getTaskManager().cancelCurrentTask();
                    break;
                case ACQUISITION_FREE:
                case ACQUISITION_TIMED:
                    // acquisition stopped (free running mode, timed mode)
                    model.getStateModel().setCurrentState(ApplicationState.ACQUISITION_STOPPING);
                    break;
                case REPROCESSING:            
                    model.getStateModel().setCurrentState(ApplicationState.REPROCESS_STOPPING);
                    break;
                // These states accept the message with only an info log. Any state not listed
                // falls to the default case, which logs and records a localized error event.
                case ACQUISITION_STOPPING: // to avoid invalid state log
                case ONLINE:
                case ACQUISITION_RESTARTING:
                    LOG.info(String.format("Ignore %s received in %s state.", KEY, state.toString()));
                    break;
                default: {
                    LOG.info(String.format("Invalid %s received in %s state.", KEY, state.toString()));
                    LocalizedException lex = new LocalizedException("Invalid state, cannot receive End of Run", "services.handlers.endofrunoutputhandler.state");
                    model.getApplicationEventModel().addErrorEvent(lex);
                }
            }
        }
        else if (parentProcess instanceof PlotterProcess)
        {
            ApplicationState state = (ApplicationState) model.getStateModel().getCurrentState();

            switch (state)
            {
                // A plotter may end a reprocessing run only. In every other state its end-of-run
                // message is reported as an error.
                case REPROCESSING:
                    model.getStateModel().setCurrentState(ApplicationState.REPROCESS_STOPPING);
                    break;
                default: {
                    LOG.info(String.format("Invalid %s received in %s state.", KEY, state.toString()));
                    LocalizedException lex = new LocalizedException("Invalid state, cannot receive End of Run", "services.handlers.endofrunoutputhandler.state");
                    model.getApplicationEventModel().addErrorEvent(lex);
                }
            }
        }
        else {
            // unexpected process: report an error event
            LocalizedException lex = new LocalizedException("Invalid process, cannot receive End of Run", "services.handlers.endofrunoutputhandler.process");
            model.getApplicationEventModel().addErrorEvent(lex);
        }
    }
}
