/*
 * Decides which of the given parameter descriptors a board supports and installs them on the board
 * as parameters. call first filters the descriptors: hardware ones are probed through the
 * application's DPP client, and software-PSD ones are kept only for DPP_PSD boards. Each kept
 * descriptor is cloned, wrapped in a Parameter and added to the board, and non-software ones then
 * go through ParameterUpdateController. Finally a PSD board gets a default bin count.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.CompassApp;
import it.caen.compass.model.Board;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.DppType;
import it.caen.compass.model.I18n;
import it.caen.compass.model.parameters.Parameter;
import it.caen.compass.model.parameters.ParameterDescriptor;
import it.caen.compass.services.server.ServerParameter;
import it.caen.spectroscopy.DppClient;
import it.caen.spectroscopy.DppParameterDescriptor;
import it.caen.spectroscopy.packets.DppException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to validate parameters
 */

public class BoardValidationController implements Callable<Void> {

    private static final Logger LOG = Logger.getLogger(BoardValidationController.class.getName());
    
    public static final String PROBE_PARAMETER_ID = "SRV_PARAM_VTRACE_PROBE";

    private final CompassModel model;
    private final List<ParameterDescriptor> descriptors;
    private final Board board;
    /**
     * Messages about unsupported parameters are logged at INFO when the system property
     * debug.board.validation is "true", and at FINE otherwise.
     */
    private final Level logLevel;

    /**
     * This constructor creates a new parameter validation task
     *
     * @param model application model
     * @param baord board to validate parameters for
     * @param parameters parameters list
     */
    public BoardValidationController(CompassModel model, Board baord, List<ParameterDescriptor> parameters) {
        this.model = model;
        if (baord == null)
            throw new NullPointerException(I18n.getString("controller.validator.error.board.null",
                    "Board is null"));
        this.board = baord;
        if (parameters == null)
            throw new NullPointerException(I18n.getString("controller.validator.error.parameter.list.null",
                    "Parameter list is null"));
        this.descriptors = parameters;
        logLevel = Boolean.getBoolean("debug.board.validation") ? Level.INFO : Level.FINE;
    }

    /**
     * Validates parameters and adds the supported ones to the board.
     */
    @Override
    public Void call() throws Exception {
        List<ParameterDescriptor> supportedParameterList = new ArrayList<>();
            for (ParameterDescriptor descriptor : descriptors) {
                LOG.info("Validating descriptor " + descriptor.getId());
                // Software descriptors skip the hardware probe. A probe error other than an
                // unsupported-parameter code propagates out of call and stops validation of the
                // remaining descriptors.
                if (!descriptor.isSoftware() && !isSupportedByHardware(descriptor)) {
                    LOG.log(logLevel, "Board {0} doesn't support parameter {1}.", new Object[]{board.getId(), descriptor.getId()});
                    continue;
                }
                // Descriptors flagged software-PSD are kept only when the board's DPP type is
                // DPP_PSD, and never reach the generic add below.
                if (descriptor.isSoftwarePsd()) {
                    if(board.getDppType() == DppType.DPP_PSD){
                        supportedParameterList.add(descriptor.clone());
                    } else {
                        LOG.log(logLevel, "Board {0} doesn't support parameter {1}.", new Object[]{board.getId(),descriptor.getId()});
                    }
                    continue;
                }
                // The board receives a clone rather than the descriptor object from the input
                // list.
                supportedParameterList.add(descriptor.clone());
            }

        for (ParameterDescriptor descriptor : supportedParameterList) {
            StringBuilder sb = new StringBuilder();
            sb.append("Validating parameter ").append(descriptor).append("...");
            Parameter parameter = new Parameter(descriptor);
            // The parameter is added before its update, so it stays on the board even if
            // ParameterUpdateController then throws.
            board.addParameter(parameter);

            if (descriptor.isSoftware()) {
                sb.append("SOFTWARE");
                LOG.info(sb.toString());
                continue;
            }
            // Non-software parameters go through ParameterUpdateController; an exception here ends
            // call, and later parameters are not added.
            descriptor = new ParameterUpdateController(board, descriptor).call();

            sb.append("OK");
            LOG.info(sb.toString());
        }
        SetSWparametersCustomInitialValues();
        return null;
    }

    private void SetSWparametersCustomInitialValues() {
        // The DPP type here comes from the AMC firmware, not from getDppType used above. For a PSD
        // board, the bin count is set to entry index 2 of PSDBINVALUES.
        if(DppType.byAmcFirmware(board.getAmcFirmware()) == DppType.DPP_PSD)
            board.setValue("SW_PARAMETER_PSDBINCOUNT", Board.PSDBINVALUES[2]);
    }

    /**
     * Checks if a parameter is supported by hardware
     *
     * @param parameter parameter descriptor
     * @return {@code true} if parameter is supported
     * @throws Exception if an error occurs during check
     */
    private boolean isSupportedByHardware(ParameterDescriptor parameter) throws Exception {
        if (parameter == null)
            throw new NullPointerException(I18n.getString("controller.validator.error.parameter.null",
                    "Parameter can't be null"));
        // The client comes from the application-wide model, not from the model passed to the
        // constructor.
        DppClient client = CompassApp.getInstance().getModel().getDppClient();
        DppParameterDescriptor parameterDescriptor = getParameterDescriptor(parameter.getId());
        if (parameterDescriptor == null) {
            LOG.log(Level.WARNING, "{0} has no descriptor", parameter.getId());
            return false;
        }

        try {
            // The read only tests support, and its value is discarded. Board-level parameters are
            // read per board, while channel, group and VGA levels are read for index 0. Any other
            // level does no read and counts as supported.
            switch (parameter.getLevel()) {
                case BOARD:
                    client.getParameter(board.getId(), parameterDescriptor);
                    break;
                case CHANNEL:
                case GROUP:
                case VGA:
                    client.getParameter(board.getId(), 0, parameterDescriptor);
                    break;
            }
        } catch (DppException ex) {
            // Only the Parameter error code means unsupported; any other DPP error is rethrown.
            switch (ex.getCode()) {
                case Parameter:
                    LOG.log(Level.INFO, "{0} isn't supported by board {1}", new Object[]{parameter.getId(),board.getId()});
                    return false;
                default:
                    throw ex;
            }
        }
        LOG.log(Level.INFO, "{0} is supported by board {1}", new Object[]{parameter.getId(),board.getId()});
        return true;        
    }

    /**
     * Builds the server descriptor for a parameter
     *
     * @param id parameter identifier
     * @return the descriptor, or {@code null} if the server has no such parameter
     */
    private DppParameterDescriptor getParameterDescriptor(String id) {
        // A parameter unknown to the server model gives null, which isSupportedByHardware treats
        // as unsupported.
        ServerParameter sp = model.getServerModel().getServerParameterById(id);
        if (sp == null) {
            LOG.log(Level.WARNING, "No server parameter for id {0}", id);
            return null;
        }
        // The client descriptor is built from the server parameter's code and id.
        return new DppParameterDescriptor(sp.getCode(), sp.getId());
    }

}
