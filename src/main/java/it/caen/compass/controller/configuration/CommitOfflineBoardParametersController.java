/*
 * Writes the software parameters of one active board memento, one parameter at a time in ascending
 * priority order. For each parameter, call builds a log line and commitParameter resolves the
 * value by level. Board parameters use the board value. Group, channel and VGA parameters use each
 * element's own value and fall back to the group or board value when it is missing. Each resolved
 * value goes through a CommitParameterController and is then sent to the plotter for that board
 * and index, and the first failure ends the commit, leaving later parameters unwritten.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.controller.CompassController;
import it.caen.compass.model.I18n;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.mementos.BoardMemento;
import it.caen.compass.model.mementos.ChannelMemento;
import it.caen.compass.model.mementos.GroupMemento;
import it.caen.compass.model.mementos.ParameterMemento;
import it.caen.compass.model.mementos.VgaMemento;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class CommitOfflineBoardParametersController implements Callable<Void>
{
    private static final Logger LOG = Logger.getLogger(CommitOfflineBoardParametersController.class.getName());
    
    private final CompassController controller;
    /**
     * The board whose parameters are committed; it also supplies the group, channel and VGA lists
     * and the board-level fallback values.
     */
    private final BoardMemento      pending;
    
    
    public CommitOfflineBoardParametersController(final CompassController controller, final BoardMemento pending)
    {
        this.controller = controller;
        this.pending    = pending;
    }
    
    
    @Override
    public Void call() throws Exception
    {
        // Inactive boards are skipped entirely: no parameter is written or logged.
        if (!pending.isActive()) return null;
        
        // Only software parameters are committed; getPrioritySortedParameterList does the
        // filtering and ordering.
        final var parameters    = getPrioritySortedParameterList(pending.getParameters());
        // Reused for every parameter's log line, which is why it is cleared at the start of each
        // iteration.
        final var sb            = new StringBuilder();
        
        // Logs at INFO how many parameters passed the filter, before any of them is written.
        LOG.log(Level.INFO, "Committing {0} parameters of board {1}:", new Object[] {Integer.valueOf(parameters.size()), pending.getId()});
        for (final var parameter : parameters)
        {
            sb.setLength(0);
            sb.append("\tParameter ").append(parameter.getDescriptor().getName()).append("...");
            
            try
            {
                // Read-only parameters are logged but never written.
                if (parameter.getDescriptor().isReadOnly())
                {
                    sb.append("READONLY");
                }
                else
                {
                    // Monitor parameters are still committed; the tag only marks the log line,
                    // which for a group parameter on a board with two groups reads
                    // "MONITOR[OK,OK]".
                    if (parameter.getDescriptor().isMonitor()) sb.append("MONITOR");
                    
                    sb.append(commitParameter(parameter));
                }
            }
            catch (Exception ex)
            {
                sb.append("ERROR");
                // Rethrown unchanged, so one failing parameter stops the loop and the parameters
                // after it in priority order are not committed.
                throw ex;
            }
            finally
            {
                // Runs on success and failure alike, so the failing parameter's line ending in
                // ERROR is logged before the exception leaves call.
                LOG.fine(sb.toString());
            }
        }
        
        return null;
    }
    
    
    /**
     * Returns the log text for one parameter. A board parameter gives "OK". Group, channel and VGA
     * parameters give a bracketed list with one OK per element, such as "[OK,OK,OK,OK]" for four
     * groups or "[]" for none. Any other level gives an empty string, and a null value with no
     * fallback throws a LocalizedException.
     */
    private String commitParameter(final ParameterMemento parameter) throws Exception
    {
        // The board-level value, used directly for BOARD parameters and as the last fallback for
        // the other levels.
        final var pendingBoardValue = parameter.getValue();
        
        switch (parameter.getDescriptor().getLevel())
        {
            case BOARD:
            {
                // A board parameter has no fallback, so a null value is an error naming the
                // parameter and the board.
                if (pendingBoardValue == null)
                {
                    throw new LocalizedException(String.format(I18n.getString("configuration.commit.error.board.parameter.invalid.null"), parameter.getDescriptor().getLocalizedName(), pending.getId()));
                }
                
                var cpc = new CommitParameterController(controller, pending, parameter.getDescriptor(), pendingBoardValue);
                try
                {
                    cpc.call();
                    // The plotter is updated only after the commit call returned without throwing.
                    controller.getModel().getPlotter().sendValue(parameter.getDescriptor(), pending.getId());
                    return "OK";
                }
                catch (ConsistencyException | SetParameterException ex)
                {
                    // These two exception types pass through unwrapped so callers can tell them
                    // apart from other failures, which are wrapped below.
                    throw ex;
                }
                catch (Exception ex)
                {
                    // Wraps any other failure with the localized value, parameter name and board
                    // id, keeping the original exception as the cause.
                    throw new LocalizedException("Error committing value '%s' for parameter '%s' on board %s",
                                                 "configuration.commit.error.board.parameter.commit",
                                                 ex,
                                                 parameter.getDescriptor().getLocalizedValue(pendingBoardValue),
                                                 parameter.getDescriptor().getLocalizedName(),
                                                 pending.getId());
                }
            }
            
            case GROUP:
            {
                final var sb = new StringBuilder();
                sb.append("[");
                
                // Groups are visited by list position; the memento's own index is used only in
                // error messages and for the plotter.
                for (int i=0; i<pending.getGroupCount(); i++)
                {
                    final var groupMemento      = (GroupMemento) pending.getGroupList().get(i);
                    var defaultValue            = false;
                    // Looked up by descriptor id; an absent entry means the group has no value of
                    // its own.
                    var pendingGroupValue       = groupMemento.getValues().get(parameter.getDescriptor().getId());
                    if (pendingGroupValue == null)
                    {
                        pendingGroupValue = pendingBoardValue;
                        // Records that the board value stands in for the group, and the flag is
                        // passed on to CommitParameterController.
                        defaultValue      = true;
                    }
                    
                    if (pendingGroupValue == null)
                    {
                        throw new LocalizedException(String.format(I18n.getString("configuration.commit.error.group.parameter.invalid.null"), parameter.getDescriptor().getLocalizedName(), groupMemento.getIndex(), pending.getId()));
                    }
                    
                    try
                    {
                        // Only the group memento is given; the channel and VGA slots are null.
                        var cpc = new CommitParameterController(controller, pending, groupMemento, null, null, parameter.getDescriptor(), pendingGroupValue, defaultValue, false);
                        cpc.call();
                        controller.getModel().getPlotter().sendValue(parameter.getDescriptor(), pending.getId(), groupMemento.getIndex());
                        // A comma goes before every element after the first, so the list has no
                        // leading or trailing comma.
                        if (i > 0) sb.append(",");
                        sb.append("OK");
                    }
                    catch (ConsistencyException | SetParameterException ex)
                    {
                        throw ex;
                    }
                    catch (Exception ex)
                    {
                        throw new LocalizedException("Error committing value '%s' for parameter '%s' on group #%d board %s",
                                                     "configuration.commit.error.group.parameter.commit",
                                                     ex,
                                                     parameter.getDescriptor().getLocalizedValue(pendingGroupValue),
                                                     parameter.getDescriptor().getLocalizedName(),
                                                     groupMemento.getIndex(),
                                                     pending.getId());
                    }
                }
                
                sb.append("]");
                return sb.toString();
            }
            
            case CHANNEL:
            {
                final var sb = new StringBuilder();
                sb.append("[");
                
                for (int i=0; i<pending.getChannelCount(); i++)
                {
                    final var channelMemento       = (ChannelMemento) pending.getChannelList().get(i);
                    // each group holds eight consecutive channels
                    final var groupMemento         = pending.getGroup(i/8);
                    
                    // defaultBValue is set when the board value is used and defaultGValue when the
                    // group value is used; both stay false when the channel has its own value.
                    var defaultBValue         = false;
                    var defaultGValue         = false;
                    var pendingChannelValue   = channelMemento.getValues().get(parameter.getDescriptor().getId());
                    if (pendingChannelValue == null)
                    {
                        // A missing group memento is treated like a group with no value, so the
                        // lookup falls straight through to the board value.
                        var pendingGroupValue = (groupMemento != null) ? groupMemento.getValues().get(parameter.getDescriptor().getId()) : null;
                        defaultGValue             = true;
                        
                        pendingChannelValue       = pendingGroupValue;
                        if (pendingChannelValue == null)
                        {
                            pendingChannelValue     = pendingBoardValue;
                            defaultBValue               = true;
                            // Cleared because the group had no value either, so at most one of the
                            // two flags ends up true.
                            defaultGValue               = false;
                        }
                    }
                    
                    if (pendingChannelValue == null)
                    {
                        throw new LocalizedException(String.format(I18n.getString("configuration.commit.error.channel.parameter.invalid.null"), parameter.getDescriptor().getLocalizedName(), channelMemento.getIndex(), pending.getId()));
                    }
                    
                    try
                    {
                         // The group memento is passed even when the channel has its own value,
                         // alongside the channel memento.
                         var cpc = new CommitParameterController(controller, pending, groupMemento, channelMemento, null, parameter.getDescriptor(), pendingChannelValue, defaultBValue, defaultGValue);
                         cpc.call();
                         controller.getModel().getPlotter().sendValue(parameter.getDescriptor(), pending.getId(), channelMemento.getIndex());
                         if (i > 0) sb.append(",");
                         sb.append("OK");
                    }
                    catch (ConsistencyException | SetParameterException ex)
                    {
                        throw ex;
                    }
                    catch (Exception ex)
                    {
                        throw new LocalizedException("Error committing value '%s' for parameter '%s' on channel #%d board %s",
                                                     "configuration.commit.error.channel.parameter.commit",
                                                     ex,
                                                     parameter.getDescriptor().getLocalizedValue(pendingChannelValue),
                                                     parameter.getDescriptor().getLocalizedName(),
                                                     channelMemento.getIndex(),
                                                     pending.getId());
                    }
                }
                
                sb.append("]");
                return sb.toString();
            }
            
            case VGA:
            {
                final var sb = new StringBuilder();
                sb.append("[");
                
                for (int i=0; i<pending.getVgaCount(); i++)
                {
                    final var vgaMemento        = (VgaMemento) pending.getVgaList().get(i);
                    var defaultValue            = false;
                    // VGA elements fall back directly to the board value; no group level lies in
                    // between.
                    var pendingVgaValue         = vgaMemento.getValues().get(parameter.getDescriptor().getId());
                    if (pendingVgaValue == null)
                    {
                        pendingVgaValue         = pendingBoardValue;
                        defaultValue            = true;
                    }
                    
                    if (pendingVgaValue == null)
                    {
                        throw new LocalizedException(String.format(I18n.getString("configuration.commit.error.vga.parameter.invalid.null"), parameter.getDescriptor().getLocalizedName(), vgaMemento.getIndex(), pending.getId()));
                    }
                    
                    try
                    {
                        // Only the VGA memento is passed; the group and channel slots are null.
                        var cpc = new CommitParameterController(controller, pending, null, null, vgaMemento, parameter.getDescriptor(), pendingVgaValue, defaultValue, false);
                        cpc.call();
                        controller.getModel().getPlotter().sendValue(parameter.getDescriptor(), pending.getId(), vgaMemento.getIndex());
                        if (i > 0) sb.append(",");
                        sb.append("OK");
                    }
                    catch (ConsistencyException | SetParameterException ex)
                    {
                        throw ex;
                    }
                    catch (Exception ex)
                    {
                        throw new LocalizedException("Error committing value '%s' for parameter '%s' on vga #%d board %s",
                                                     "configuration.commit.error.vga.parameter.commit",
                                                     ex,
                                                     parameter.getDescriptor().getLocalizedValue(pendingVgaValue),
                                                     parameter.getDescriptor().getLocalizedName(),
                                                     vgaMemento.getIndex(),
                                                     pending.getId());
                    }
                }
                
                sb.append("]");
                return sb.toString();
            }
            
            default:
            {
                // Levels other than these four are not written, and their log line shows no
                // result.
                return "";
            }
        }
    }
    
    
    /**
     * Drops null entries and parameters whose descriptor is null or not a software parameter. It
     * then sorts by ascending priority, so a parameter with priority 1 is committed before one
     * with priority 5.
     */
    private List<ParameterMemento> getPrioritySortedParameterList(final Map<String, ParameterMemento> map)
    {
        return map.values().stream()
                           .filter(Objects::nonNull)
                           .filter(x -> x.getDescriptor() != null && x.getDescriptor().isSoftware())
                           .sorted(Comparator.comparingInt(x -> x.getDescriptor().getPriority()))
                           .collect(Collectors.toList());
    }
}
