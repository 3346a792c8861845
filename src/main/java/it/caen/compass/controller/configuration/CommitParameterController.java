/*
 * Writes one configuration parameter value to a board through the DPP client. call() skips
 * offline, software and read-only parameters, resolves the hardware descriptor from the server
 * parameter model and reads the hardware's metadata for the target. For doubles it copies the step
 * and limits into the board's parameter descriptor, then dispatches by type; text values are first
 * mapped to a numeric server value. Every client call picks its target with the same precedence:
 * channel, then group, then vga, else the board. Double values are checked against a list or a
 * range and increment, adjusted with a warning, and compared with the value read back.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.controller.CompassController;
import it.caen.compass.model.DataSource;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.mementos.BoardMemento;
import it.caen.compass.model.mementos.ChannelMemento;
import it.caen.compass.model.mementos.GroupMemento;
import it.caen.compass.model.mementos.ParameterMemento;
import it.caen.compass.model.mementos.VgaMemento;
import it.caen.compass.model.parameters.ParameterDescriptor;
import it.caen.compass.model.parameters.ParameterType;
import it.caen.compass.services.server.ServerParameter;
import it.caen.compass.services.server.ServerParameterValue;
import it.caen.spectroscopy.DppClient;
import it.caen.spectroscopy.DppParameter;
import it.caen.spectroscopy.DppParameterDescriptor;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommitParameterController implements Callable<Void> {

    private static final Logger LOG = Logger.getLogger(CommitParameterController.class.getName());
    private final CompassController controller;
    private final BoardMemento board;
    /**
     * Target of every read and write: a non-null channel wins over group, group over vga, and with
     * all three null the parameter is set at board level.
     */
    private final ChannelMemento channel;
    private final GroupMemento group;
    private final VgaMemento vga;
    private final ParameterDescriptor descriptor;
    /**
     * Requested value, whose class must match the descriptor type because call() casts it: Boolean
     * for BOOLEAN, a value id String for TEXT, Double for DOUBLE.
     */
    private final Object value;
    /**
     * These two flags reach SetParameterException and ConsistencyException only when a channel,
     * group or vga is targeted; board-level failures pass false for both or use the constructor
     * without flags.
     */
    private final boolean defaultBValue;
    private final boolean defaultGValue;

    public CommitParameterController(CompassController controller,
            BoardMemento board,
            GroupMemento group,
            ChannelMemento channel,
            VgaMemento vga,
            ParameterDescriptor parameter,
            Object value,
            boolean defaultBValue, boolean defaultGvalue) {
        this.controller = controller;
        this.board = board;
        this.channel = channel;
        this.group = group;
        this.vga = vga;
        this.descriptor = parameter;
        this.value = value;
        this.defaultBValue = defaultBValue;
        defaultGValue = defaultGvalue;
    }

    /**
     * Board-level shortcut: group, channel and vga are null, so every client call addresses the
     * board itself; defaultBValue is true and defaultGValue false, though board-level failures
     * report false for both.
     */
    public CommitParameterController(CompassController controller,
            BoardMemento board,
            ParameterDescriptor parameter,
            Object value) {
        this(controller, board, null, null, null, parameter, value, true, false);
    }

    /**
     * Always returns null; a skipped parameter returns early without error, while a failed or
     * inconsistent write surfaces as an exception.
     */
    @Override
    public Void call() throws Exception {
        
        //Check for online data source (HV channel switch is allowed offline when no run is loaded)
        if (controller.getModel().getProjectDataSource() != DataSource.ONLINE && 
                (descriptor.getId().compareTo("SRV_PARAM_HVCH_ON") != 0 || 
                 controller.getModel().getOfflineModel().getOfflineRunName() != null)) {
            // Reached when the source is not ONLINE and either the parameter is not
            // SRV_PARAM_HVCH_ON or an offline run name is set.
            return null; //Operation is performed only online
        }
                
        if (descriptor.isSoftware()) {
            return null; //Operation is performed only for hardware parameters
        }
        
        if (descriptor.isReadOnly()) {
            return null; //Read only values cannot be set
        }

        // The hardware descriptor is keyed by the same id as the configuration descriptor and
        // comes from the server parameter model.
        DppParameterDescriptor dp = getParameterDescriptor(descriptor.getId());
        DppClient client = controller.getModel().getDppClient();
        
        
        DppParameter dppParameter;

        // The metadata read here (minimum, maximum, increment, list of valid values, list type
        // code) drives both the descriptor update and the validation in doSetParameterDouble.
        if (channel != null) {
            dppParameter = client.getParameterInfo(board.getId(), channel.getIndex(), dp);
        } else if (group != null) {
            dppParameter = client.getParameterInfo(board.getId(), group.getIndex(), dp);
        } else if (vga != null) {
            dppParameter = client.getParameterInfo(board.getId(), vga.getIndex(), dp);
        } else {
            dppParameter = client.getParameterInfo(board.getId(), dp);
        }
        
       
        if (descriptor.getType() == ParameterType.DOUBLE) {
        	// The descriptor updated is the one in the board's own parameter map under the same
        	// id, even when a channel, group or vga is targeted; the cast requires that entry to
        	// be a ParameterMemento.
        	ParameterDescriptor boardParam = ((ParameterMemento) board.getParameters().get(descriptor.getId())).getDescriptor();
        	boardParam.setStep(dppParameter.getIncrement());
        	boardParam.setMinimum(dppParameter.getMin());
        	boardParam.setMaximum(dppParameter.getMax());
              
        }

        switch (descriptor.getType()) {
            case BOOLEAN:
                doSetParameterBoolean(dppParameter, (Boolean)value);
                break;
            case TEXT:
                // A text value is the id of an entry in a server-side value list; the list is
                // selected by the hardware's type code, and the entry's numeric value is what gets
                // written.
                String valueId = (String)value;
                ServerParameterValue serverParameterValue = controller.getModel().getServerModel().getServerParameterValue(dppParameter.getListParamsValuesTypeCode(), valueId);
                if (serverParameterValue == null) {
                    // An id missing from that list is a hard failure, unlike the double checks,
                    // which only warn.
                    throw new RuntimeException("category #" + dppParameter.getListParamsValuesTypeCode() + " has no value with id " + valueId);
                }
                
                double doubleValue = serverParameterValue.getValue();
                doSetParameterDouble(dppParameter, doubleValue);
                break;
            case DOUBLE:
                doSetParameterDouble(dppParameter, (Double)value);
                break;
            default:
                throw new LocalizedException("Invalid parameter type", "controller.configuration.error.parameter.invalidtype");
        }

        
        return null;
    }


    /**
     * Validates and adjusts the value, writes it to the target, then compares the value returned
     * by the write with the original request. List parameters are only warned about; ranged ones
     * are clamped or rounded before the write.
     */
    private void doSetParameterDouble(DppParameter parameter, Double value) throws Exception {
        double commitValue = value;
        if (parameter.isList()) {
            double[] valids = parameter.getValidValues();
            boolean valid = false;
            // Exact double equality is used; when the list of valid values is null the loop never
            // runs and the value is reported as invalid.
            for (int i = 0; valids != null && i < valids.length; i++) {
                if (commitValue == valids[i]) {
                    valid = true;
                    break;
                }
            }

            if (!valid) {
                String msg;
                if (channel != null) {
                    msg = String.format("Invalid value %s for parameter [%s] of channel %d of board %s; valid values are %s",
                            value, parameter.getName(), channel.getIndex(), board.getId(), Arrays.toString(valids));
                } else if (group != null) {
                    msg = String.format("Invalid value %s for parameter [%s] of group %d of board %s; valid values are %s",
                            value, parameter.getName(), group.getIndex(), board.getId(), Arrays.toString(valids));
                } else if (vga != null) {
                    msg = String.format("Invalid value %s for parameter [%s] of vga %d of board %s; valid values are %s",
                            value, parameter.getName(), vga.getIndex(), board.getId(), Arrays.toString(valids));
                } else {
                    msg = String.format("Invalid value %s for parameter [%s] of board %s; valid values are %s",
                            value, parameter.getName(), board.getId(), Arrays.toString(valids));
                }
                // An invalid list value is only logged; commitValue stays unchanged and is still
                // written.
                LOG.warning(msg);
            }
        } else {
            // Only one of the three checks applies per call, in this order: below the minimum,
            // above the maximum, off the increment.
            if (commitValue < parameter.getMin()) {
                String msg;
                if (channel != null) {
                    msg = String.format("Invalid value %s for parameter [%s] of channel %d of board %s; valid range is [%s,%s]",
                            value, parameter.getName(), channel.getIndex(), board.getId(), parameter.getMin(), parameter.getMax());
                } else if (group != null) {
                    msg = String.format("Invalid value %s for parameter [%s] of group %d of board %s; valid range is [%s,%s]",
                            value, parameter.getName(), group.getIndex(), board.getId(), parameter.getMin(), parameter.getMax());
                } else if (vga != null) {
                    msg = String.format("Invalid value %s for parameter [%s] of vga %d of board %s; valid range is [%s,%s]",
                            value, parameter.getName(), vga.getIndex(), board.getId(), parameter.getMin(), parameter.getMax());
                } else {
                    msg = String.format("Invalid value %s for parameter [%s] of board %s; valid range is [%s,%s]",
                            value, parameter.getName(), board.getId(), parameter.getMin(), parameter.getMax());
                }
                LOG.warning(msg);
                // Clamped to the violated limit; with range [0,100] a request of -5 commits 0 and
                // a request of 150 commits 100.
                commitValue = parameter.getMin();
            } else if (commitValue > parameter.getMax()) {
                String msg;
                if (channel != null) {
                    msg = String.format("Invalid value %s for parameter [%s] of channel %d of board %s; valid range is [%s,%s]",
                            value, parameter.getName(), channel.getIndex(), board.getId(), parameter.getMin(), parameter.getMax());
                } else if (group != null) {
                    msg = String.format("Invalid value %s for parameter [%s] of group %d of board %s; valid range is [%s,%s]",
                            value, parameter.getName(), group.getIndex(), board.getId(), parameter.getMin(), parameter.getMax());
                } else if (vga != null) {
                    msg = String.format("Invalid value %s for parameter [%s] of vga %d of board %s; valid range is [%s,%s]",
                            value, parameter.getName(), vga.getIndex(), board.getId(), parameter.getMin(), parameter.getMax());
                } else {
                    msg = String.format("Invalid value %s for parameter [%s] of board %s; valid range is [%s,%s]",
                            value, parameter.getName(), board.getId(), parameter.getMin(), parameter.getMax());
                }
                LOG.warning(msg);
                commitValue = parameter.getMax();
            } else if (Math.abs(commitValue % parameter.getIncrement()) > 1E-10
                    && parameter.getIncrement() - Math.abs(commitValue % parameter.getIncrement()) > 1E-10) {
                // Reached only when the remainder is more than 1E-10 away from both 0 and the
                // increment, so floating error does not flag aligned values: 0.3 with increment
                // 0.1 leaves a remainder just under 0.1 and passes. With an increment of 0 the
                // remainder is NaN, both tests are false and nothing is rounded.
                String msg;
                if (channel != null) {
                    msg = String.format("Invalid value %s for parameter [%s] of channel %d of board %s; must be divisible by %s",
                            value, parameter.getName(), channel.getIndex(), board.getId(), parameter.getIncrement());
                } else if (group != null) {
                    msg = String.format("Invalid value %s for parameter [%s] of group %d of board %s; must be divisible by %s",
                            value, parameter.getName(), group.getIndex(), board.getId(), parameter.getIncrement());
                } else if (vga != null) {
                    msg = String.format("Invalid value %s for parameter [%s] of vga %d of board %s; must be divisible by %s",
                            value, parameter.getName(), vga.getIndex(), board.getId(), parameter.getIncrement());
                } else {
                    msg = String.format("Invalid value %s for parameter [%s] of board %s; must be divisible by %s",
                            value, parameter.getName(), board.getId(), parameter.getIncrement());
                }
                LOG.warning(msg);
                // Drops the remainder, rounding toward zero: with increment 0.5, 3.7 becomes 3.5
                // and -3.7 becomes -3.5, since Java's remainder keeps the sign of the dividend.
                // The result is then raised to the minimum if it fell below it.
                commitValue = commitValue - (commitValue % parameter.getIncrement());
                commitValue = commitValue < parameter.getMin() ? parameter.getMin() : commitValue;
            }
        }
        
        DppClient client = controller.getModel().getDppClient();
        
        double actualValue;
        
        // The value returned by setParameter is kept as actualValue for the consistency check
        // after the write.
        try {
            if (channel != null) {
                actualValue = client.setParameter(board.getId(), channel.getIndex(), 
                        parameter.getDescriptor(), commitValue);
            } else if (group != null) {
                actualValue = client.setParameter(board.getId(), group.getIndex(), 
                        parameter.getDescriptor(), commitValue);
            } else if (vga != null) {
                actualValue = client.setParameter(board.getId(), vga.getIndex(), 
                        parameter.getDescriptor(), commitValue);
            } else {
                actualValue = client.setParameter(board.getId(), parameter.getDescriptor(), commitValue);
            }
            
        } catch (Exception ex) { //Dpp exception
            //get the actual dpp parameter state
            DppParameter adp = getActualDppParameter(parameter.getDescriptor());
            
            //store the parameter name and values
            String   name   = parameter.getName();
            Object objExpected;
            Object objActual;
             
            // Expected is the request before any clamping or rounding, and actual is the value
            // read from the same target after the failure.
            Double expected = value;
            Double actual   = adp.getValue();
            
            if (descriptor.getType() == ParameterType.TEXT) {
                // Text parameters are reported by value id: both numbers are mapped back through
                // the server value list for the hardware's type code.
                objExpected = controller.getModel().getServerModel().getServerParameterValue( adp.getListParamsValuesTypeCode(), expected.doubleValue() ).getId();
                objActual   = controller.getModel().getServerModel().getServerParameterValue( adp.getListParamsValuesTypeCode(), actual.doubleValue() ).getId();
            } else {
                objExpected = expected;
                objActual = actual;
            }
                    
            
            // Channel, group and vga failures carry the caller's default flags; board-level
            // failures pass false for both.
            if (channel != null || group != null || vga != null) {
                throw new SetParameterException(board, group, channel, vga, name, objExpected, objActual, defaultBValue, defaultGValue);
            } else {
                throw new SetParameterException(board, group, channel, vga, name, objExpected, objActual, false, false);
            }
                    
        }
        
        // Double.equals compares the original request, not commitValue, with the returned value,
        // so a clamped or rounded write also ends in ConsistencyException: requesting 3.7 with
        // increment 0.5 commits 3.5, and a returned 3.5 differs from 3.7. Text writes pass through
        // this method but skip the check.
        if (descriptor.getType() == ParameterType.DOUBLE && !value.equals(actualValue)) {
            //check consistency of value
            String name   = parameter.getName();
            if (channel != null || group != null || vga != null) {
                throw new ConsistencyException(board, group, channel, vga, name, value, actualValue, defaultBValue, defaultGValue);
            } else {
                // Board-level mismatches use the constructor without default flags.
                throw new ConsistencyException(board, group, channel, vga, name, value, actualValue);
            }
        }
        
    }

    /**
     * Writes 1.0 for true and 0.0 for false to the target; no read-back comparison is made on
     * success.
     */
    private void doSetParameterBoolean(DppParameter parameter, Boolean value) throws Exception {
        
        DppClient client = controller.getModel().getDppClient();
        
        double doubleValue = value ? 1.0 : 0.0;
        
        try {
            if (channel != null) {
                client.setParameter(board.getId(), channel.getIndex(), 
                        parameter.getDescriptor(), doubleValue);
            } else if (group != null) {
                client.setParameter(board.getId(), group.getIndex(), 
                        parameter.getDescriptor(), doubleValue);
            } else if (vga != null) {
                client.setParameter(board.getId(), vga.getIndex(), 
                        parameter.getDescriptor(), doubleValue);
            } else {
                client.setParameter(board.getId(), parameter.getDescriptor(), doubleValue);
            }
            
        } catch (Exception ex) { //Dpp exception
            //query the actual dpp parameter state
            getActualDppParameter(parameter.getDescriptor());
            
            //store the parameter name and value
            String   name   = parameter.getName();
            // The actual state in the report is taken as the negation of the requested value.
            Boolean actual   = ! (boolean) value;
            
            if (channel != null || group != null || vga != null) {
                throw new SetParameterException(board, group, channel, vga, name, value, actual, defaultBValue, defaultGValue);
            } else {
                throw new SetParameterException(board, group, channel, vga, name, value, actual, false, false);
            }
        }
    
    }
    
    /**
     * Returns null after a warning when the server model has no parameter with this id; otherwise
     * builds a hardware descriptor from the server parameter's code and id.
     */
    private DppParameterDescriptor getParameterDescriptor(String id) {
        ServerParameter sp = controller.getModel().getServerModel().getServerParameterById(id);
        if (sp == null) {
            LOG.log(Level.WARNING, "No server parameter for id {0}", id);
            return null;
        }
        return new DppParameterDescriptor(sp.getCode(), sp.getId());
    }

    /**
     * Reads the current parameter value from the same target the write used, following the same
     * channel, group, vga, board precedence.
     */
    private DppParameter getActualDppParameter(DppParameterDescriptor descriptor) throws Exception {
        DppClient client = controller.getModel().getDppClient();
        
        if (channel != null) {
            return client.getParameter(board.getId(), channel.getIndex(), descriptor);
        } else if (group != null) {
            return client.getParameter(board.getId(), group.getIndex(), descriptor);
        } else if (vga != null) {
            return client.getParameter(board.getId(), vga.getIndex(), descriptor);
        } else {
            return client.getParameter(board.getId(), descriptor);
        }
        
    }
}
