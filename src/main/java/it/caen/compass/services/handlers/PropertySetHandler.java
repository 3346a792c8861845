/*
 * Applies a property assignment carried as board id, channel, parameter id and value in tokens 1
 * to 4. Ids with a descriptor in the configuration are routed by descriptor type to one of three
 * setValue overloads, which write to the named board or to one of its channels. The double and
 * string overloads instead write to the virtual channels model when the board id is "-1". Ids
 * without a descriptor are matched by name and written to the acquisition, time-correlation or
 * virtual-channel models. For the four acquisition settings, the plotter is sent a commit-complete
 * notice when the incoming value equals the current one.
 */
package it.caen.compass.services.handlers;

import it.caen.compass.CompassApp;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.filters.CoincidenceMode;
import it.caen.compass.model.filters.EvtBldMode;
import it.caen.compass.model.parameters.ParameterDescriptor;
import it.caen.compass.services.plot.PlotterProcess;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PropertySetHandler extends AbstractProcessOutputHandler {

    private static final Logger LOG = Logger.getLogger(PropertySetHandler.class.getName());

    public PropertySetHandler() {
        super(5);
    }

    @Override
    public void parse(String... string) {
        super.parse(string);

        String parameterId = string[3];
        ParameterDescriptor parameter;

        // An empty id is logged and nothing is changed.
        if (parameterId.isEmpty()) {
            LOG.warning("Parameter name is missing");
            return;
        }

        Configuration config = CompassApp.getInstance().getModel().getConfiguration();
        // The energy import bin count takes its descriptor from board 0's own parameter rather
        // than from config.getParameter, which serves every other id.
        if (parameterId.compareTo("SW_PARAMETER_ENERGYIMPORTBINCOUNT") == 0) {
            parameter = config.getBoard(0).getParameter(parameterId).getDescriptor();
        } else {
            parameter = config.getParameter(parameterId);
        }

        if (parameter == null) {

            // Parameters without a descriptor are matched by name and set on their own models.
            PlotterProcess pp = CompassApp.getInstance().getModel().getPlotter();
            // Names are compared ignoring case; a name that matches none of these branches is
            // ignored without any log.
            if (parameterId.equalsIgnoreCase("runId")) {
                // An unchanged run id triggers sendCommitComplete, and the setter is still called
                // with the same value; the next three settings follow this pattern.
                if (config.getAcquisitionModel().getRunId().compareTo(string[4]) == 0) {
                    pp.sendCommitComplete();
                }
                config.getAcquisitionModel().setRunId(string[4]);
            } else if (parameterId.equalsIgnoreCase("autoIncrementRunId")) {
                if (config.getAcquisitionModel().isAutoIncrementRunId() == Boolean.parseBoolean(string[4])) {
                    pp.sendCommitComplete();
                }
                config.getAcquisitionModel().setAutoIncrementRunId(Boolean.parseBoolean(string[4]));
            } else if (parameterId.equalsIgnoreCase("timedRunEnabled")) {
                if (config.getAcquisitionModel().isTimedRunEnabled() == Boolean.parseBoolean(string[4])) {
                    pp.sendCommitComplete();
                }
                config.getAcquisitionModel().setTimedRunEnabled(Boolean.parseBoolean(string[4]));
            } else if (parameterId.equalsIgnoreCase("timedRunDuration")) {
                // The incoming value is multiplied by 1000L both for the comparison and for
                // storing, so "5" becomes 5000; the long operand makes the product long, so it
                // cannot overflow int.
                if (config.getAcquisitionModel().getTimedRunDuration() == Integer.parseInt(string[4]) * 1000L) {
                    pp.sendCommitComplete();
                }
                config.getAcquisitionModel().setTimedRunDuration(Integer.parseInt(string[4]) * 1000L);
            } else if (parameterId.equalsIgnoreCase("coincidenceMode")) {
                // valueOf needs the exact constant name and throws IllegalArgumentException for
                // anything else; this and the settings below send no commit-complete notice.
                config.getTimeCorrelationsModel().setCoincidenceMode(CoincidenceMode.valueOf(string[4]));
            } else if (parameterId.equalsIgnoreCase("evtBldMode")) {
                config.getVirtualChannelsModel().setEvtBldMode(EvtBldMode.valueOf(string[4]));
            } else if (parameterId.equalsIgnoreCase("virtualChannelEbin")) {
                config.getVirtualChannelsModel().setVirtualChannelEbin(Integer.parseInt(string[4]));
            } else if (parameterId.equalsIgnoreCase("virtualChannelPSDbin")) {
                config.getVirtualChannelsModel().setVirtualChannelPSDbin(Integer.parseInt(string[4]));
            } else if (parameterId.equalsIgnoreCase("virtualChannelTbin")) {
                config.getVirtualChannelsModel().setVirtualChannelTbin(Integer.parseInt(string[4]));
            } else if (parameterId.equalsIgnoreCase("virtualChannelTOFbin")) {
                config.getVirtualChannelsModel().setVirtualChannelTOFbin(Integer.parseInt(string[4]));
            } else if (parameterId.equalsIgnoreCase("virtualChannelE2dbin")) {
                config.getVirtualChannelsModel().setVirtualChannelE2dbin(Integer.parseInt(string[4]));
            } else if (parameterId.equalsIgnoreCase("virtualChannelPSD2dbin")) {
                config.getVirtualChannelsModel().setVirtualChannelPSD2dbin(Integer.parseInt(string[4]));
            }

        } else {

            String board = string[1];
            // An empty channel token leaves channel at -1, which every setValue overload treats as
            // a board-level setting.
            int channel = -1;
            if (!string[2].isEmpty()) {
                channel = Integer.parseInt(string[2]);
            }

            String value = string[4];

            // Some particular parameters have to be handled in particular way.
            if (parameterId.compareTo("SW_PARAMETER_ENERGYIMPORTBINCOUNT") == 0) {
                // These seven ids also set a maximum bin count on board 0 whatever board token 1
                // names, and still fall through to the typed set below; Double.valueOf throws on a
                // non-numeric value before that set runs.
                config.getBoard(0).setMaxImportedEbin(Double.valueOf(value));
            } else if (parameterId.compareTo("SW_PARAMETER_PSDBINCOUNT") == 0) {
                config.getBoard(0).setMaxPSDbin(Double.valueOf(value));
            } else if (parameterId.compareTo("SW_PARAMETER_DISTRIBUTION_BINCOUNT") == 0) {
                config.getBoard(0).setMaxTbin(Double.valueOf(value));
            } else if (parameterId.compareTo("SW_PARAMETER_DIFFERENCE_BINCOUNT") == 0) {
                config.getBoard(0).setMaxTOFbin(Double.valueOf(value));
            } else if (parameterId.compareTo("SW_PARAMETER_E2D_BINCOUNT") == 0) {
                config.getBoard(0).setMaxE2Dbin(Double.valueOf(value));
           } else if (parameterId.compareTo("SW_PARAMETER_PSD2D_BINCOUNT") == 0) {
                config.getBoard(0).setMaxPSD2Dbin(Double.valueOf(value));
            } else if (parameterId.compareTo("SW_PARAMETER_TOF2D_BINCOUNT") == 0) {
                config.getBoard(0).setMaxTOF2Dbin(Double.valueOf(value));
            }

            // The descriptor type picks the overload: BOOLEAN uses parseBoolean, which gives true
            // only for "true" ignoring case, DOUBLE uses parseDouble, and every other type passes
            // the raw string.
            switch (parameter.getType()) {
                case BOOLEAN:
                    setValue(parameter, board, channel, Boolean.parseBoolean(value));
                    break;
                case DOUBLE:
                    setValue(parameter, board, channel, Double.parseDouble(value));
                    break;
                default:
                    setValue(parameter, board, channel, value);
                    break;
            }
        }

    }

    /**
     * This overload has no "-1" virtual-channel branch, so every board id goes to getBoardById;
     * channel is used as a position in the board's channel list.
     */
    private void setValue(ParameterDescriptor param, String bid, int channel, boolean b) {

        Board board = getBoard(bid);

        if (channel < 0) {
            board.setValue(param.getId(), b);
            return;
        }

        board.getChannelList().get(channel).setValue(param.getId(), b);
    }

    private void setValue(ParameterDescriptor param, String bid, int channel, double b) {

        // Board id "-1" addresses the virtual channels model; an exception from its setter is
        // logged at SEVERE and swallowed, and no board is touched.
        if (bid.compareTo("-1") == 0) {
            try {
                CompassApp.getInstance().getModel().getConfiguration().getVirtualChannelsModel().setValue(param.getId(), b);
            } catch (Exception ex) {
                Logger.getLogger(PropertySetHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
            return;
        }

        Board board = getBoard(bid);

        if (channel < 0) {
            board.setValue(param.getId(), b);
            return;
        }

        board.getChannelList().get(channel).setValue(param.getId(), b);
    }

    /**
     * Same routing as the double overload, for values kept as text.
     */
    private void setValue(ParameterDescriptor param, String bid, int channel, String b) {

        if (bid.compareTo("-1") == 0) {
            try {
                CompassApp.getInstance().getModel().getConfiguration().getVirtualChannelsModel().setValue(param.getId(), b);
            } catch (Exception ex) {
                Logger.getLogger(PropertySetHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
            return;
        }
        Board board = getBoard(bid);

        if (channel < 0) {
            board.setValue(param.getId(), b);
            return;
        }

        board.getChannelList().get(channel).setValue(param.getId(), b);
    }

    /**
     * Resolves the board by its id string, unlike the bin count updates above, which always use
     * board 0.
     */
    private Board getBoard(String bid) {
        return CompassApp.getInstance().getModel().getConfiguration().getBoardById(bid);
    }
}
