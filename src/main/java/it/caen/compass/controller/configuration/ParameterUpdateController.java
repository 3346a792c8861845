/*
 * Reads one parameter's current values and constraints from the board through the DPP client, then
 * installs them into the parameter descriptor and the board model. call first checks the
 * descriptor and maps its id to a DPP descriptor through the server parameter table. It then reads
 * either one value or one value per group, channel or VGA, depending on the level and the
 * read-from-all flag. The read list goes to a type-specific update, which installs constraints
 * (valid values, or unit, range and step) from the first read and stores the board value. With
 * more than one read, the most frequent value becomes the board value, and each channel that
 * differs gets its own override.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.CompassApp;
import it.caen.compass.model.Board;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.parameters.ParameterDescriptor;
import it.caen.compass.model.parameters.udm.UnitOfMeasure;
import it.caen.compass.services.server.ServerParameter;
import it.caen.compass.services.server.ServerParameterValue;
import it.caen.spectroscopy.DppClient;
import it.caen.spectroscopy.DppParameter;
import it.caen.spectroscopy.DppParameterDescriptor;
import it.caen.spectroscopy.packets.DppException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This controller fetches parameters from server, and stores all parameters 
 * related information in the model.
 *
 */
public class ParameterUpdateController implements Callable<ParameterDescriptor> {

    /**
     * Board whose id addresses every read and whose model receives the values; its group, channel
     * and VGA counts bound the per-index reads.
     */
    private final Board board;
    /**
     * Descriptor that is both input and result: call changes it in place with the constraints and
     * values read from the board.
     */
    private final ParameterDescriptor parameter;

    private static final Logger LOG = Logger.getLogger(ParameterUpdateController.class.getName());

    /**
     * Builds a new parameter update controller.
     *
     * @param board The board.
     * @param parameter The parameter descriptor.
     */
    public ParameterUpdateController(Board board, ParameterDescriptor parameter) {
        this.board = board;
        this.parameter = parameter;
    }

    /**
     * Executes the parameter update.
     *
     * @return the parameter without constraints in case of error in reading a
     * parameter which is supposed to exist.
     * @throws LocalizedException in case of error in reading parameter
     * constraints.
     */
    @Override
    public ParameterDescriptor call()
            throws Exception {
        // A null descriptor is rejected up front because every later step reads its id, level and
        // type.
        if (parameter == null) {
            throw new LocalizedException(
                    "Invalid parameter type",
                    "controller.validation.error.parameter.invalidtype"
            );
        }

        final DppClient client = CompassApp.getInstance().getModel().getDppClient();
        // The lookup goes through the server parameter table; an id with no server entry yields
        // null, logged there, and is turned into a localized error here.
        final DppParameterDescriptor dppParameterDescriptor = getParameterDescriptor(parameter.getId());
        if(dppParameterDescriptor == null){
            throw new LocalizedException(
                    "Missing dpp parameter descriptor for id %s", 
                    "controller.validator.error.missingparameter",
                    parameter.getId()
                    );
        }
        
        //get from board -> parameter at different levels
        ArrayList<DppParameter> dppParameterList = new ArrayList<>();
        try {            
            // Collects the raw DPP values in index order: a single entry unless the parameter is
            // read from all channels, in which case one entry per group, channel or VGA index
            // starting from 0; a level matched by no case leaves the list empty.
            switch (parameter.getLevel()) {
                case BOARD:
                    dppParameterList.add(client.getParameter(board.getId(), dppParameterDescriptor));
                    break;
                case GROUP:
                    if(!parameter.isReadFromAllChannels()){
                        // Without the read-from-all flag only index 0 is queried, so the type
                        // updates see one value and take their single-value path.
                        dppParameterList.add(client.getParameter(board.getId(), 0, dppParameterDescriptor));
                    }else {
                        for (int group = 0; group < board.getGroupCount(); group++) {
                            dppParameterList.add(client.getParameter(board.getId(), group, dppParameterDescriptor));
                        }
                    }
                    break;
                case CHANNEL:
                    if(!parameter.isReadFromAllChannels()){
                        dppParameterList.add(client.getParameter(board.getId(), 0, dppParameterDescriptor));
                    }else {
                        for (int channel = 0; channel < board.getChannelCount(); channel++) {
                            dppParameterList.add(client.getParameter(board.getId(), channel, dppParameterDescriptor));
                        }
                    }
                    break;

                case VGA:
                    if(!parameter.isReadFromAllChannels()){
                        dppParameterList.add(client.getParameter(board.getId(), 0, dppParameterDescriptor));
                    }else {
                        for (int vga = 0; vga < board.getVgaCount(); vga++) {
                            dppParameterList.add(client.getParameter(board.getId(), vga, dppParameterDescriptor));
                        }
                    }
                    break;

            }
        } catch (DppException ex) {
            // A DPP error whose code is Parameter is not treated as a failure: the descriptor is
            // returned as it came in, with no constraints or board value installed.
            switch (ex.getCode()) {
                case Parameter:
                    return parameter;
                default:
                    final LocalizedException lex = new LocalizedException(
                            "Error reading parameter %s from board %s",
                            "controller.validator.error.io",
                            parameter.getId(), board.getId()
                    );
                    // initCause keeps the DPP error in the chain under the localized message.
                    lex.initCause(ex);
                    throw lex;
            }
        } catch (Exception ex) {
            // Any other exception from the reads, unchecked ones included, is wrapped into the
            // same localized I/O error with the original kept as cause.
            final LocalizedException lex = new LocalizedException(
                    "Error reading parameter %s from board %s",
                    "controller.validator.error.io",
                    parameter.getId(), board.getId()
            );
            lex.initCause(ex);
            throw lex;
        }

        //parameter specific settings
        parameter.setListParamsValuesTypeCode(dppParameterList.get(0).getListParamsValuesTypeCode());

        // extract and install parameter from the proper type of parameter
        switch (parameter.getType()) {
            // Each type update reads its constraints from the first list entry, so the list must
            // hold at least one value on reaching this dispatch.
            case BOOLEAN:
                runBooleanParameterUpdate(parameter, dppParameterList);
                break;
            case DOUBLE:
                runDoubleParameterUpdate(parameter, dppParameterList);
                break;
            case TEXT:
                runTextParameterUpdate(parameter, dppParameterList);
                break;
            // Types other than boolean, double and text are rejected with the same invalid-type
            // error used for a null descriptor.
            default:
                throw new LocalizedException(
                        "Invalid parameter type",
                        "controller.validation.error.parameter.invalidtype"
                );
        }
        // On success the same descriptor instance is returned, now carrying constraints and the
        // list type code taken from the first read.
        return parameter;
    }

    /**
     * Maps {@link ServerParameter#getId()} to {@link DppParameterDescriptor}
     * through {@link ServerParameter#getCode()}.
     *
     * @param id the identifier of the parameter to be extracted
     *
     */
    private DppParameterDescriptor getParameterDescriptor(String id) {
        // Resolves the server-side parameter by id; its code and id form the DPP descriptor used
        // for every read in call.
        final ServerParameter sp = CompassApp
                .getInstance()
                .getModel()
                .getServerModel()
                .getServerParameterById(id);
        // A missing entry returns null rather than throwing, which leaves call to raise the
        // localized missing-parameter error.
        if (sp == null) {
            LOG.log(Level.WARNING, "No server parameter for id {0}", id);
            return null;
        }
        return new DppParameterDescriptor(sp.getCode(), sp.getId());
    }

    /**
     * Update and installs parameter constraints.
     *
     * @param parameterDescriptor
     * @param dppParameterList
     */
    private void runBooleanParameterUpdate(ParameterDescriptor parameterDescriptor, ArrayList<DppParameter> dppParameterList) {
        // install parameter constraints
        Boolean[] values = new Boolean[dppParameterList.get(0).getValidValues().length];
        // Valid values arrive as numbers; any non-zero one maps to true and zero to false, keeping
        // the order given by the first read.
        for (int i = 0; i < values.length; i++) {
            values[i] = dppParameterList.get(0).getValidValues()[i] == 0 ? false : true;
        }
        parameterDescriptor.setValues(values);

        // install board value
        if (dppParameterList.size() == 1) {
            // Single read: the value goes straight onto the board and no channel values are
            // touched.
            boolean value = dppParameterList.get(0).getValue() != 0;
            board.setValue(parameterDescriptor.getId(), value);
            LOG.log(Level.INFO, "Parameter {0} has been set to {1}", new Object[]{parameterDescriptor.getId(), value});
        } else {
            // Counts how many reads hold each value; with a boolean key the map has at most two
            // entries.
            HashMap<Boolean, Integer> occurrencies = new HashMap<>();
            for (int channel = 0; channel < dppParameterList.size(); channel++) {
                Boolean value = dppParameterList.get(channel).getValue() != 0;
                if (occurrencies.containsKey(value)) {
                    occurrencies.put(value, occurrencies.get(value) + 1);
                } else {
                    occurrencies.put(value, 1);
                }
            }

            // Picks the most frequent value; only a strictly greater count replaces the pick, so
            // on a tie the entry the HashMap iterates first wins. Example: reads 1,1,0,1 give
            // {true=3, false=1}, so the board value is true.
            int max = 0;
            boolean boardvalue = false;
            for (Map.Entry entry : occurrencies.entrySet()) {
                if ((int) entry.getValue() > max) {
                    max = (int) entry.getValue();
                    boardvalue = (boolean) entry.getKey();
                }
            }

            board.setValue(parameterDescriptor.getId(), boardvalue);
            LOG.log(Level.INFO, "Parameter {0} for board has been set to {1}", new Object[]{parameterDescriptor.getId(), boardvalue});

            // Each of the board's channels takes the read at the same index: a channel that
            // differs from the board value gets it as an explicit value, and a matching one is set
            // to null. In the example above only channel 2 gets false.
            for (int channel = 0; channel < board.getChannelCount(); channel++) {
                boolean value = dppParameterList.get(channel).getValue() != 0;
                if (value != boardvalue) {
                    board.getChannel(channel).setValue(parameterDescriptor.getId(), value);
                    LOG.log(Level.INFO, "Parameter {0} for channel {1} has been set to {2}",
                            new Object[]{parameterDescriptor.getId(), channel, value});
                } else {
                    board.getChannel(channel).setValue(parameterDescriptor.getId(), null);
                }
            }
        }
    }

    /**
     * Update and installs parameter constraints.
     *
     * @param parameterDescriptor
     * @param dppParameterList
     */
    private void runDoubleParameterUpdate(ParameterDescriptor parameterDescriptor, ArrayList<DppParameter> dppParameterList) {

        // install parameter constraints
        parameterDescriptor.setUdm(UnitOfMeasure.getByCode(dppParameterList.get(0).getUnitOfMeasure()).name());
        // Unit (stored by its UnitOfMeasure enum name), minimum, maximum and step all come from
        // the first read only.
        parameterDescriptor.setMinimum(dppParameterList.get(0).getMin());
        parameterDescriptor.setMaximum(dppParameterList.get(0).getMax());
        parameterDescriptor.setStep(dppParameterList.get(0).getIncrement());

        // install board value
        if (dppParameterList.size() == 1) {
            double doubleValue = dppParameterList.get(0).getValue();
            board.setValue(parameterDescriptor.getId(), doubleValue);
            LOG.log(Level.INFO, "Parameter {0} has been set to {1}", new Object[]{parameterDescriptor.getId(), doubleValue});
        } else {
            // Same majority vote as for booleans, but keys are compared by exact Double equality,
            // so 1.0 and 1.0000001 count as different values.
            HashMap<Double, Integer> occurrencies = new HashMap<>();
            for (int channel = 0; channel < dppParameterList.size(); channel++) {
                Double doubleValue = dppParameterList.get(channel).getValue();
                if (occurrencies.containsKey(doubleValue)) {
                    occurrencies.put(doubleValue, occurrencies.get(doubleValue) + 1);
                } else {
                    occurrencies.put(doubleValue, 1);
                }
            }

            // boardvalue is always overwritten here, since the map is non-empty and each entry has
            // a count of at least one.
            int max = 0;
            double boardvalue = 0;
            for (Map.Entry entry : occurrencies.entrySet()) {
                if ((int) entry.getValue() > max) {
                    max = (int) entry.getValue();
                    boardvalue = (double) entry.getKey();
                }
            }

            board.setValue(parameterDescriptor.getId(), boardvalue);
            LOG.log(Level.INFO, "Parameter {0} for board has been set to {1}", new Object[]{parameterDescriptor.getId(), boardvalue});

            for (int channel = 0; channel < board.getChannelCount(); channel++) {
                double doubleValue = dppParameterList.get(channel).getValue();
                // Exact comparison with the board value decides whether a channel gets its own
                // value or null.
                if (doubleValue != boardvalue) {
                    board.getChannel(channel).setValue(parameterDescriptor.getId(), doubleValue);
                    LOG.log(Level.INFO, "Parameter {0} for channel {1} has been set to {2}",
                            new Object[]{parameterDescriptor.getId(), channel, doubleValue});
                } else {
                    board.getChannel(channel).setValue(parameterDescriptor.getId(), null);
                }
            }
        }
    }

    /**
     * Update and installs parameter constraints.
     *
     * @param parameterDescriptor
     * @param dppParameterList
     */
    private void runTextParameterUpdate(ParameterDescriptor parameterDescriptor, ArrayList<DppParameter> dppParameterList) {

        // install parameter constraints
        if (!dppParameterList.get(0).isList()) {
            // A text parameter's numeric values must name server-side list entries, so a first
            // read that is not a list aborts with a localized error.
            throw new LocalizedException(
                    "Parameter %s should be a list parameter, but it isn't.",
                    "controller.validation.error.parameter.notlist",
                    parameterDescriptor.getId()
            );
        }

        // Sized from the first read's valid values and reused for every read; each slot receives
        // the server id matched to that position, so each read must have at least as many valid
        // values as the first.
        String[] boardValueIds = new String[dppParameterList.get(0).getValidValues().length];
        // install board value
        double currentParameterValue;
        String currentId;
        // Tolerance used when matching a valid value to a server value; the current reading itself
        // is matched by exact equality.
        double epsilon = 1E-9;

        // Number of reads per id, used for the majority vote.
        HashMap<String, Integer> occurrencies = new HashMap<>();
        // Id to numeric value, used only to add the number to log lines.
        HashMap<String, Double> idValue = new HashMap<>();
        // Id chosen for each read, in read order; filled only when there is more than one read.
        ArrayList<String> channelCurrentIds = new ArrayList<>();

        for (int channel = 0; channel < dppParameterList.size(); channel++) {
            // Server values for this read's list type code, each carrying an id and a numeric
            // value.
            List<ServerParameterValue> categoryValueList
                    = CompassApp
                    .getInstance()
                    .getModel()
                    .getServerModel()
                    .getParameterValueMap()
                    .get(dppParameterList.get(channel).getListParamsValuesTypeCode());

            currentParameterValue = dppParameterList.get(channel).getValue();
            currentId = null;
            double[] parameterValidValues = dppParameterList.get(channel).getValidValues();

            // For each valid-value position, the first server value within epsilon supplies the
            // id, and if the current reading equals that server value its id becomes the current
            // id. Example: valid values 0,1,2 matched to ids A,B,C with reading 1.0 give
            // boardValueIds [A,B,C] and currentId B.
            for (int i = 0; i < boardValueIds.length; i++) {
                double currentValidValue = parameterValidValues[i];
                for (ServerParameterValue spv : categoryValueList) {

                    if (Math.abs(spv.getValue() - currentValidValue) < epsilon) {
                        // write ids
                        boardValueIds[i] = spv.getId();
                        double value = spv.getValue();

                        if (currentParameterValue == value) {
                            // store current id, for updating parameter value
                            // for each channel
                            currentId = spv.getId();
                            idValue.put(currentId, value);
                        }
                        break;
                    }
                }
            }

            // store valid ids
            for (String element : boardValueIds) {

                // The descriptor's values are fetched again for each id because the previous
                // iteration may have replaced them; they must be null or a String array.
                String[] oldValues = (String[]) parameterDescriptor.getValues();
                // A null value list is treated as empty, so the first id checked is appended.
                if (oldValues == null) {
                    oldValues = new String[0];
                }

                boolean found = false;
                for (String v : oldValues) {
                    if (v.equals(element)) {
                        found = true;
                        break;
                    }
                }

                // install new values if not already present
                if (!found) {
                    // Appends by copying into an array one longer, so ids keep the order in which
                    // they first appear and duplicates are skipped.
                    String[] newValues = new String[oldValues.length + 1];
                    for (int i = 0; i < oldValues.length; i++) {
                        newValues[i] = oldValues[i];
                    }
                    newValues[oldValues.length] = element;
                    parameterDescriptor.setValues(newValues);
                }
            }
            
            // When no server value matched the current reading, the first valid id is used instead
            // and a warning lists the valid ids.
            if (currentId == null) {
                currentId = boardValueIds[0];
                LOG.log(Level.WARNING,
                        "Current value [{0}] for parameter {1} for channel {2} is invalid, valid values are {3}",
                        new Object[]{
                            currentParameterValue,
                            parameterDescriptor.getId(),
                            channel,
                            Arrays.toString(boardValueIds)
                        });
            }

            // A single read sets the board value directly; otherwise the id is counted and
            // remembered for the channel pass below.
            if (dppParameterList.size() == 1) {
                board.setValue(parameterDescriptor.getId(), currentId);
                LOG.log(Level.INFO, "Parameter {0} has been set to {1} [{2}]",
                        new Object[]{parameterDescriptor.getId(), currentId, currentParameterValue});
            } else {
                if (occurrencies.containsKey(currentId)) {
                    occurrencies.put(currentId, occurrencies.get(currentId) + 1);
                } else {
                    occurrencies.put(currentId, 1);
                }

                channelCurrentIds.add(currentId);
            }
        }

        // Majority vote over the counted ids with the same strictly-greater rule as the numeric
        // updates. Example: ids B,B,C give board value B, and channel 2 gets C.
        if (dppParameterList.size() > 1) {
            int max = 0;
            String boardvalue = "";

            for (Map.Entry entry : occurrencies.entrySet()) {
                if ((int) entry.getValue() > max) {
                    max = (int) entry.getValue();
                    boardvalue = (String) entry.getKey();
                }
            }

            board.setValue(parameterDescriptor.getId(), boardvalue);
            // The logged number comes from idValue and may be null for an id chosen by the
            // fallback.
            LOG.log(Level.INFO, "Parameter {0} for board has been set to {1} [{2}]",
                    new Object[]{parameterDescriptor.getId(), boardvalue, idValue.get(boardvalue)});

            // Channels are matched to reads by index, as in the numeric updates.
            for (int channel = 0; channel < board.getChannelCount(); channel++) {
                String value = channelCurrentIds.get(channel);
                if (!value.equals(boardvalue)) {
                    board.getChannel(channel).setValue(parameterDescriptor.getId(), value);
                    LOG.log(Level.INFO, "Parameter {0} for channel {1} has been set to {2} [{3}]",
                            new Object[]{parameterDescriptor.getId(), channel, value, idValue.get(value)});
                } else {
                    board.getChannel(channel).setValue(parameterDescriptor.getId(), null);
                }
            }
        }
    }

}
