package it.caen.compass.controller.configuration;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.filters.ReferenceChannelMarshaller;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.I18n;
import it.caen.compass.view.OptionPane;
import it.caen.spectroscopy.BoardFamily;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CorrelatedParametersController implements Callable<Boolean> {

    private final CompassController controller;
    PropertyChangeEvent evt;
    Board board;
    Channel channel;

    public CorrelatedParametersController(CompassController ctrl,
            PropertyChangeEvent e) {
        super();
        controller = ctrl;
        evt = e;

        if (evt.getSource() instanceof Board) {
            board = (Board) evt.getSource();
            channel = null;
        } else if (evt.getSource() instanceof Channel) {
            channel = (Channel) evt.getSource();
            board = null;
            List<Board> bList = controller.getModel().getConfiguration().getBoardList();
            for (Board b : bList) {
                int ch_idx = b.getChannelIndex(channel);
                if (ch_idx >= 0) {
                    board = b;
                    break;
                }
            }
        } else { /* If the event is not properly instantiated */
            board = null;
            channel = null;
        }
    }

    @Override
    public Boolean call() {
        Boolean b;
        switch (evt.getPropertyName()) {
            case "SRV_PARAM_COINC_MODE":
                b = runCoincidenceModeController();
                break;
            case "SRV_PARAM_COINC_MODE_DIG2":
                b = runCoincidenceModeDig2Controller();
                break;
            case "SRV_PARAM_CH_ENABLED":
                b = runChEnabledController();
                break;
            case "SRV_PARAM_CH_CH64_TRG_ENABLE":
                b = runChTriggerMaskController();
                break;
            case "SRV_PARAM_VETO_SRC":
                b = runVetoSrcController();
                break;
            case "SRV_PARAM_GPO_SELECTION":
                b = runGPOSelectionController();
                break;
            default:
                b = true;
                break;
        }
        return b;
    }

    /**
     * Performs the following corrections when the value of the parameter
     * COINC_MODE is changed:
     *
     * SRV_PARAM_COINC_MODE = COINC_MODE_AND_ONETOALL forces channel 1
     * SRV_PARAM_CH_ENABLED to be disabled on x725/x730 boards, only if channel 1
     * was enabled (board value used when the channel has none) and the operator
     * confirms; otherwise the previous coincidence mode is restored
     */
    private Boolean runCoincidenceModeController() {
        if (((String) evt.getNewValue()).compareTo("COINC_MODE_AND_ONETOALL") == 0) {

            ReferenceChannelMarshaller rcm = new ReferenceChannelMarshaller();
            List<Channel> channels = board.getChannelList();
            String ch0Label;
            ch0Label = rcm.marshall(channels.get(0));
            controller.getModel().getApplicationEventModel().addInformationEvent(
                    "controller.configuration.coincmode.ch0andany",
                    "For the correct functioning of this option, '%s' from '%s' tab MUST be enabled too, choosing '%s = %s' and setting the same coincidence window",
                    I18n.getString("parameters.coincidence.mode.ONE2ALL"), 
                    I18n.getString("mainpanel.coincidences"),
                    I18n.getString("view.softwarefilters.referencechannel.label"),
                    ch0Label
            );

            if (board.getFamily() == BoardFamily.XX725 || board.getFamily() == BoardFamily.XX730) {/* The channel 1 restriction applies only to x725/x730 */

                Boolean ch1Enabled = (Boolean) board.getChannelList().get(1).getValue("SRV_PARAM_CH_ENABLED");
                if (ch1Enabled == null) {
                    ch1Enabled = (Boolean) board.getValue("SRV_PARAM_CH_ENABLED");
                }

                if (ch1Enabled) {
                    String ch1Label = (String) board.getChannelList().get(1).getValue("SW_PARAMETER_CH_LABEL");
                    if (ch1Label == null) {
                        ch1Label = (String) board.getValue("SW_PARAMETER_CH_LABEL") + "1";
                    }
                    if (!OptionPane.ask(String.format(I18n.getString("controller.configuration.coincmode.chdisable"), ch1Label))) {
                        board.setValue("SRV_PARAM_COINC_MODE", evt.getOldValue());
                        return false;
                    }
                    board.getChannelList().get(1).setValue("SRV_PARAM_CH_ENABLED", false);
                }
            }
        }
        return true;
    }

    /**
     * Resets the trigger mask parameters of the board and its channels to their
     * default values, after the operator's confirmation, when
     * SRV_PARAM_COINC_MODE_DIG2 is different from COINC_MODE_DISABLED
     */
    private Boolean runCoincidenceModeDig2Controller() {
        if (((String) evt.getNewValue()).compareTo("COINC_MODE_DISABLED") == 0) {
            return true;
        }

        List<Channel> channels = board.getChannelList();
        /**
         * The following lines check if either the channels or the board had a
         * modified value for the specified parameters.
         */
        List<String> pChangedIds = new ArrayList<>();
        List<String> pIds = new ArrayList<>();
        pIds.add("SRV_PARAM_CH_CH64_TRG_ENABLE");
        pIds.add("SRV_PARAM_CH_CH64_TRG_MASK_HIGH");
        pIds.add("SRV_PARAM_CH_CH64_TRG_MASK_LOW");
        pIds.add("SRV_PARAM_CH_CH32_TRG_MASK");

        for (String pId : pIds) {
            if (!board.isSupported(pId)) {
                continue;
            }
            Object pDefaultValue = board.getParameter(pId).getDefaultValue();
            if (!board.getValue(pId).equals(pDefaultValue)) {
                pChangedIds.add(pId);
            } else {
                for (Channel ch : channels) {
                    if (!ch.hasParameter(pId) || ch.getValue(pId).equals(pDefaultValue)) {
                        continue;
                    }
                    pChangedIds.add(pId);
                    break;
                }
            }
        }

        if (pChangedIds.isEmpty()) {
            return true;
        }

        /* The parameters have been changed somewhere. Ask the operator to confirm
         * the changes.
         */
        if (!OptionPane.ask(
                I18n.getString("controller.configuration.coincmode.overridechtrgmask")
        )) {
            board.setValue(
                    "SRV_PARAM_COINC_MODE_DIG2",
                    evt.getOldValue()
            );
            return false;
        }

        /* Applying default values */
        for (String pId : pChangedIds) {
            Object pDefaultValue = board.getParameter(pId).getDefaultValue();
            board.setValue(pId, pDefaultValue);
            for (Channel ch : channels) {
                if (!ch.hasParameter(pId)) {
                    continue;
                }
                ch.setValue(pId, pDefaultValue);
            }
        }

        return true;
    }

    /**
     * Prevents CH1 of x725/x730 boards from being enabled when
     * SRV_PARAM_COINC_MODE = "COINC_MODE_AND_ONETOALL"
     */
    private Boolean runChEnabledController() {
        if (channel != null) {
            Boolean newValue = (Boolean) evt.getNewValue();
            if (newValue == null) {
                newValue = (Boolean) this.board.getBooleanValue("SRV_PARAM_CH_ENABLED");
            }
            if (newValue
                    && channel.getIndex() == 1
                    && (board.getFamily() == BoardFamily.XX725 || board.getFamily() == BoardFamily.XX730)
                    && ((String) board.getValue("SRV_PARAM_COINC_MODE")).compareTo("COINC_MODE_AND_ONETOALL") == 0) {
                String ch1Label = (String) channel.getValue("SW_PARAMETER_CH_LABEL");
                if (ch1Label == null) {
                    ch1Label = (String) board.getValue("SW_PARAMETER_CH_LABEL") + "1";
                }
                controller.getModel().getApplicationEventModel().addInformationEvent(
                        "controller.configuration.coincmode.chenable",
                        "Channel '%s' cannot be enabled in this onboard coincidence mode",
                        ch1Label);
                channel.setValue("SRV_PARAM_CH_ENABLED", false);
                return false;
            }
        }

        return true;
    }

    /**
     * Sets the Self-Trigger Enable parameter (SRV_PARAM_CH_SELF_TRG_ENABLE) to
     * the negation of SRV_PARAM_CH_CH64_TRG_ENABLE
     */
    private Boolean runChTriggerMaskController() {
        Boolean newValue = (Boolean) evt.getNewValue();
        if (newValue == null) {
            return true;
        }
        if (channel != null) {
            channel.setValue("SRV_PARAM_CH_SELF_TRG_ENABLE", !newValue);
        } else if (board != null) {
            board.setValue("SRV_PARAM_CH_SELF_TRG_ENABLE", !newValue);
        }
        return true;
    }

    /**
     * Checks compatibility between SRV_PARAM_VETO_SRC and SRV_PARAM_GPO_SELECTION
     * parameters, in particular:
     *     if we're trying to set SRV_PARAM_VETO_SRC to BOARDVETO_SOURCE_GPIO and
     *     SRV_PARAM_GPO_SELECTION is different from "OUT_PROPAGATION_DISABLED",
     *     this controller:
     *         - reports the operation as not allowed
     *         - restores the previous VETO source
     *     Then SRV_PARAM_CH_VETO_SRC is set to VETO_SRC_DISABLED or
     *     VETO_SRC_COMMON depending on the requested VETO source.
     */
    private Boolean runVetoSrcController() {
        String newValue = (String) evt.getNewValue();        
        String gpoValue = (String) this.board.getValue("SRV_PARAM_GPO_SELECTION");
        
        if (newValue == null) {
            return true;
        }
        if (newValue.compareTo("BOARDVETO_SOURCE_GPIO") == 0) {
            if (gpoValue.compareTo("OUT_PROPAGATION_DISABLED") != 0) {
                 controller.getModel().getApplicationEventModel().addInformationEvent(
                        "controller.configuration.coincmode.vetosrc",
                        "GPIO is already set to output. VETO source is set to %s",
                        I18n.getString("parameter.value." + evt.getOldValue()));
                 board.setValue("SRV_PARAM_VETO_SRC", evt.getOldValue());
            }
        }
        
        if (newValue.compareTo("BOARDVETO_SOURCE_DISABLED") == 0) {
            board.setValue("SRV_PARAM_CH_VETO_SRC", "VETO_SRC_DISABLED");
        } else {
            board.setValue("SRV_PARAM_CH_VETO_SRC", "VETO_SRC_COMMON");
        }
        
        return true;
    }
    
     /**
     * Checks compatibility between SRV_PARAM_VETO_SRC and SRV_PARAM_GPO_SELECTION
     * parameters, in particular:
     *     if SRV_PARAM_VETO_SRC is set to BOARDVETO_SOURCE_GPIO and we're trying to 
     *     set SRV_PARAM_GPO_SELECTION to an option different from 
     *     "OUT_PROPAGATION_DISABLED", this controller:
     *         - reports the operation as not allowed
     *         - leaves the GPO value to "OUT_PROPAGATION_DISABLED", erasing
     *              the value the operator was trying to set
     */
    private Boolean runGPOSelectionController() {
        String newValue = (String) evt.getNewValue();
        String vetoValue = (String) this.board.getValue("SRV_PARAM_VETO_SRC");
        
        if (newValue == null) {
            return true;
        }
        
        if (newValue.compareTo("OUT_PROPAGATION_DISABLED") != 0) {
            if (vetoValue.compareTo("BOARDVETO_SOURCE_GPIO") == 0) {
                controller.getModel().getApplicationEventModel().addInformationEvent(
                        "controller.configuration.coincmode.gposelcetion",
                        "GPO is alredy set to input as VETO source. GPO is set to DISABLED");
                board.setValue("SRV_PARAM_GPO_SELECTION", "OUT_PROPAGATION_DISABLED");
            }
        }
        
        return true;
    }

}
