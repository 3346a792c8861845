/*
 * Commits the model's current configuration by snapshotting it to a memento and comparing it with
 * the last committed snapshot. Spectrum file formats that changed are sent to the plotter first.
 * Then each board's parameters go to a per-board commit controller, together with the committed
 * memento of the board that has the same id. The snapshot becomes the new last committed
 * configuration only after both steps succeed, so returning false leaves the previous one in
 * place.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.controller.CompassController;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.SpectrumType;
import it.caen.compass.model.mementos.AcquisitionMemento;
import it.caen.compass.model.mementos.BoardMemento;
import it.caen.compass.model.mementos.ConfigurationMemento;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

public class CommitImportedSpectrumConfigurationController implements Callable<Boolean>
{
    private static final Logger LOG = Logger.getLogger(CommitImportedSpectrumConfigurationController.class.getName());
    
    private final CompassModel model;
    private final CompassController controller;
    
    
    public CommitImportedSpectrumConfigurationController(final CompassController controller)
    {
        this.controller = controller;
        model           = controller.getModel();
    }
    
    
    @Override
    public Boolean call() throws Exception
    {
        LOG.finest("Imported spectrum configuration commit started");
        
        final var config    = model.getConfiguration();
        final var committed = config.getLastCommittedConfiguration();
        // Declared outside the loop so the snapshot taken in the successful pass can be stored
        // after it.
        var pending         = (ConfigurationMemento) null;
        
        // Runs a single pass in practice: success sets done, the two caught exception types return
        // false at once, and any other exception propagates out of call.
        for (boolean done=false; !done; /*nothing*/)
        {
            try
            {
                pending = config.saveToMemento();
                // With no earlier commit, null is passed so every spectrum format is sent.
                commitAcquisitionConfiguration(pending.getAcquisitionMemento(), (committed == null) ? null : committed.getAcquisitionMemento());
                commitAllParameters(pending, committed);
                done = true;
            }
            catch (ConsistencyException | SetParameterException ex)
            {
                return false;
            }
        }
        
        // Reached only when every board committed, so a failed commit never overwrites the last
        // stored snapshot.
        config.setLastCommittedConfiguration(pending);
        
        LOG.finest("Configuration commit ended");
        return true;
    }
    
    
    private void commitAcquisitionConfiguration(final AcquisitionMemento pending, final AcquisitionMemento committed)
    {
        // Objects.equals also treats two nulls as equal, and skips sending anything when nothing
        // changed.
        if (Objects.equals(pending, committed)) return;
        
        if (committed == null)
        {
            for (final var type : SpectrumType.values())
            {
                final var fileFormatSpectrum = pending.getFileFormatSpectrum(type);
                // The key joins a fixed prefix with the enum constant name, so a constant named X
                // is sent under "fileFormatSpectrum_X".
                model.getPlotter().sendValue("fileFormatSpectrum_"+type.name(), null, -1, fileFormatSpectrum.name());
            }
        }
        else
        {
            for (final var type : SpectrumType.values())
            {
                final var fileFormatSpectrum = pending.getFileFormatSpectrum(type);
                // Only formats that differ from the committed one are resent.
                if (!Objects.equals(fileFormatSpectrum, committed.getFileFormatSpectrum(type)))
                {
                    model.getPlotter().sendValue("fileFormatSpectrum_"+type.name(), null, -1, fileFormatSpectrum.name());
                }
            }
        }
    }
    
    
    private void commitAllParameters(final ConfigurationMemento pending, final ConfigurationMemento committed) throws Exception
    {
        for (final var boardPending : pending.getBoards())
        {
            // Null when there is no committed configuration or no committed board with this id,
            // and the board controller receives that null as its committed state.
            final var boardCommitted = getBoardMemento(committed, boardPending);
            
            var c = new CommitBoardParametersController(controller, boardPending, boardCommitted);
            c.call();
        }
    }
    
    
    private BoardMemento getBoardMemento(final ConfigurationMemento memento, final BoardMemento board)
    {
        if (memento == null) return null;
        
        for (final var bm : memento.getBoards())
        {
            // Boards are matched by id rather than by list position, so a reordered board list
            // still pairs each board with its own committed memento.
            if (Objects.equals(bm.getId(), board.getId())) return bm;
        }
        
        return null;
    }
}
