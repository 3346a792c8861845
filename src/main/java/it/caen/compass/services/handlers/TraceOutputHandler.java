/*
 * Handles a colon-split server output line that selects which probe a board's virtual trace shows.
 * parse reads the board id, trace code and probe code from tokens 1 to 3, finds the board in the
 * application model's configuration and passes them to setVirtualTrace. That method finds the
 * matching Trace on the board and records the probe code on it. It then sends the code to the DPP
 * client under the parameter described by server parameter SRV_PARAM_VTRACE_PROBE, reads it back,
 * and reports any mismatch as an application error event. All model access goes through the
 * CompassApp singleton.
 */
package it.caen.compass.services.handlers;

import it.caen.compass.CompassApp;
import it.caen.compass.model.Board;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.Trace;
import it.caen.compass.services.server.ServerParameter;
import it.caen.spectroscopy.DppClient;
import it.caen.spectroscopy.DppParameter;
import it.caen.spectroscopy.DppParameterDescriptor;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TraceOutputHandler extends AbstractProcessOutputHandler {

    private static final Logger LOG = Logger.getLogger(TraceOutputHandler.class.getName());

    public TraceOutputHandler() {
        super(4);
    }

    @Override
    public void parse(String... tokens) {
        super.parse(tokens);
        CompassModel model = CompassApp.getInstance().getModel();
        List<Board> list = model.getConfiguration().getBoardList();
        // Without a board list no lookup is possible, so the line is dropped with a warning before
        // getBoard is reached.
        if (list == null) {
            LOG.warning("board list is null");
            return;
        }
        // Expected layout is key, board id, trace code, probe code; for example tokens {key, "0",
        // "2", "5"} set probe 5 on trace 2 of board "0".
        String bid = tokens[1];
        Board board = getBoard(bid);
        if (board == null) {
            LOG.warning("Cannot set trace, no board with index " + bid + " in command " + Arrays.toString(tokens));
            return;
        }
        // Integer.parseInt throws NumberFormatException on a non-numeric token; it is not caught
        // here, so parse ends before any trace is touched.
        int tid = Integer.parseInt(tokens[2]);
        int probe = Integer.parseInt(tokens[3]);
        setVirtualTrace(board, tid, probe);
    }

    private void setVirtualTrace(Board board, int traceCode, int probeCode) {
        CompassModel model = CompassApp.getInstance().getModel();
        Set<Trace> traces = board.getTraces();
        Trace trace = null;
        // There is no break, so if several traces share the code the last one iterated wins.
        for (Trace t : traces) {
            if (t.getTraceCode() == traceCode) {
                trace = t;
            }
        }
        if (trace == null) {
            LocalizedException lex = new LocalizedException("Invalid trace code %d", "services.handlers.traceoutputhandler.state", traceCode);
            model.getApplicationEventModel().addErrorEvent(lex);
            return;
        }
        try {
            // The model's trace takes the requested code before the server call, so it keeps that
            // code even if the server stores another value or the call throws.
            trace.setProbeCode(probeCode);
            DppParameterDescriptor pd = getParameterDescriptor("SRV_PARAM_VTRACE_PROBE");
            DppClient client = model.getDppClient();
            client.setParameter(board.getId(), traceCode, pd, probeCode);
            // Reading the value back is how a rejected code is detected; on mismatch the error
            // lists the parameter's valid values.
            DppParameter parameter = client.getParameter(board.getId(), traceCode, pd);
            long actual = (long) parameter.getValue();
            if (probeCode != actual) {
                LocalizedException lex = new LocalizedException("Cannot set probe code %d on trace %d, actual value is %d from possible values %s",
                        "services.handlers.traceoutputhandler.actual",
                        probeCode, traceCode, actual, Arrays.toString(parameter.getValidValues()));
                model.getApplicationEventModel().addErrorEvent(lex);
            } else {
                String str = "ProbeCode on trace #" + traceCode + " has been set to " + actual;
                LOG.log(Level.INFO, str);
            }

        } catch (Exception ex) {
            // Failures in the server exchange are only logged, not turned into application error
            // events.
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    private DppParameterDescriptor getParameterDescriptor(String id) {
        CompassModel model = CompassApp.getInstance().getModel();
        ServerParameter sp = model.getServerModel().getServerParameterById(id);
        // Returns null when the server model has no parameter with this id.
        if (sp == null) {
            LOG.log(Level.WARNING, "No server parameter for id {0}", id);
            return null;
        }
        // The descriptor is built from the parameter's code (its value truncated by getCode) and
        // its id.
        return new DppParameterDescriptor(sp.getCode(), sp.getId());
    }

    private Board getBoard(String bid) {
        CompassModel model = CompassApp.getInstance().getModel();
        return model.getConfiguration().getBoardById(bid);
    }
}
