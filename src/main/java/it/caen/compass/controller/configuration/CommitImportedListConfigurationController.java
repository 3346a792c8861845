package it.caen.compass.controller.configuration;

import it.caen.compass.controller.CompassController;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.FileFormatSpectrum;
import it.caen.compass.model.SpectrumType;
import it.caen.compass.model.mementos.AcquisitionMemento;
import it.caen.compass.model.mementos.BoardMemento;
import it.caen.compass.model.mementos.ConfigurationMemento;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

/**
 * Commits an imported list configuration: the acquisition settings and the parameters
 * of each board that changed from the last committed configuration.
 */
public class CommitImportedListConfigurationController implements Callable<Boolean> {
	private static final Logger LOG = Logger.getLogger(CommitImportedListConfigurationController.class.getName());
	
	private final CompassModel model;
	private final CompassController controller;

	public CommitImportedListConfigurationController(CompassController controller) {
		this.controller = controller;
		this.model = controller.getModel();
	}

	@Override
	public Boolean call() throws Exception {
		LOG.finest("Imported list configuration commit started");
		
		boolean done;
		Configuration config = model.getConfiguration();
		ConfigurationMemento committed = config.getLastCommittedConfiguration();
		ConfigurationMemento pending=null;
		
		done = false;
		do {
			try {
				pending = config.saveToMemento();

				// Commit changed acquisition panel parameters
					commitAcquisitionConfiguration(pending.getAcquisitionMemento(), committed == null ? null : committed.getAcquisitionMemento());
						
				// Commit **all** parameters (including channels!) of each board
				commitAllParameters(pending, committed);
				
					// End task
				done = true;
			}
			catch( ConsistencyException | SetParameterException ex ) {
				// Commit failed
				return false;
			}
		}
		while( !done );
		
		config.setLastCommittedConfiguration(pending);
		LOG.finest("Configuration commit ended");
		return true;
	}

	/**
	 * Commit all acquisition parameters which have changed from last committed.
	 * @param pending the acquisition memento to be committed
	 * @param committed the last committed acquisition memento (can be null)
	 * @see Objects#equals(java.lang.Object, java.lang.Object)
	 */
	private void commitAcquisitionConfiguration(AcquisitionMemento pending, AcquisitionMemento committed) {
		// Nothing to do when the configurations are equals
		if( Objects.equals(pending, committed) ) return;
		
		// Save Raw Events
		if( committed == null || !Objects.equals(pending.isSaveRaw(), committed.isSaveRaw()) ) {
			final boolean b = pending.isSaveRaw();
			controller.getModel().getPlotter().sendValue("saveRaw", null, -1, Boolean.toString(b).toUpperCase() );
		}
		
		// Save Unfiltered Events
		if( committed == null || !Objects.equals(pending.isSaveUnfiltered(), committed.isSaveUnfiltered()) ) {
			final boolean b = pending.isSaveUnfiltered();
			controller.getModel().getPlotter().sendValue("saveUnfiltered", null, -1, Boolean.toString(b).toUpperCase() );	
		}
		
		// Save Filtered Events
		if( committed == null || !Objects.equals(pending.isSaveFiltered(), committed.isSaveFiltered()) ) {
			final boolean b = pending.isSaveFiltered();
			controller.getModel().getPlotter().sendValue("saveFiltered", null, -1, Boolean.toString(b).toUpperCase() );
		}
		
		// File Format List
		if( committed == null || !Objects.equals(pending.getFileFormatList(), committed.getFileFormatList()) ) {
			controller.getModel().getPlotter().sendValue("fileFormatList", null, -1, pending.getFileFormatList().toString() );
		}
		
		// Energy Format List
		if( committed == null || !Objects.equals(pending.getEnergyFormatList(), committed.getEnergyFormatList()) ) {
			controller.getModel().getPlotter().sendValue("energyFormatList", null, -1, pending.getEnergyFormatList().toString() );
		}
				
		// Tstamp Saving Options List
		if( committed == null || !Objects.equals(pending.getSavingOptionList(), committed.getSavingOptionList()) ) {
			controller.getModel().getPlotter().sendValue("savingOptionList", null, -1, pending.getSavingOptionList().toString() );
		}
		
		// Limited File Size
		if( committed == null || !Objects.equals(pending.isLimitedFileSize(), committed.isLimitedFileSize()) ) {
			final boolean b = pending.isLimitedFileSize();
			controller.getModel().getPlotter().sendValue("limitedFileSize", null, -1, Boolean.toString(b).toUpperCase() );
		}
		
		// File Size limit Value
		if( committed == null || !Objects.equals(pending.getFileSize(), committed.getFileSize()) ) {
			final double size = pending.getFileSize();
			controller.getModel().getPlotter().sendValue("fileSize", null, -1, Double.toString(size) );
		}
		
		// Save Spectra on Acquisition Stop
		if( committed == null || !Objects.equals(pending.isSaveSpectraOnStop(), committed.isSaveSpectraOnStop()) ) {
			final boolean b = pending.isSaveSpectraOnStop();
			controller.getModel().getPlotter().sendValue("saveSpectraOnStop", null, -1, Boolean.toString(b).toUpperCase() );
		}
		
		// Automatic Spectra Saving
		if( committed == null || !Objects.equals(pending.isPeriodicSpectraSaving(), committed.isPeriodicSpectraSaving()) ) {
			final boolean b = pending.isPeriodicSpectraSaving();
			controller.getModel().getPlotter().sendValue("periodicSpectraSaving", null, -1, Boolean.toString(b).toUpperCase() );
		}
		
		// Automatic Spectra Saving period
		if( committed == null || !Objects.equals(pending.getSpectraAutomaticSavePeriod(), committed.getSpectraAutomaticSavePeriod()) ) {
			final double period = pending.getSpectraAutomaticSavePeriod();
			controller.getModel().getPlotter().sendValue("spectraAutomaticSavePeriod", null, -1, Double.toString(period) );
		}
		
		// Spectra File List
		if( committed == null ) {
                    for( SpectrumType type : SpectrumType.values() ) {
                        final FileFormatSpectrum fileFormatSpectrum = pending.getFileFormatSpectrum(type);
                        controller.getModel().getPlotter().sendValue("fileFormatSpectrum_" + type.name(), null, -1, fileFormatSpectrum.name() );
                    }
		}
		else  {
                    for( SpectrumType type : SpectrumType.values() ) {
			final FileFormatSpectrum fileFormatSpectrum = pending.getFileFormatSpectrum(type);
			if( fileFormatSpectrum != committed.getFileFormatSpectrum(type) ) {
                            controller.getModel().getPlotter().sendValue("fileFormatSpectrum_" + type.name(), null, -1, fileFormatSpectrum.name() );
                        }
                    }
		}
		
		// Event Saving option
		if( committed == null ) {
                    for( SpectrumType type : SpectrumType.values() ) {
                        final boolean b = pending.isSpectrumTypeSavingEnabled(type);
                        controller.getModel().getPlotter().sendValue("spectrumTypeEventSavingEnabled_" + type.name(), null, -1, Boolean.toString(b).toUpperCase() );
                    }
		}
		else  {
                    for( SpectrumType type : SpectrumType.values() ) {
			final boolean b = pending.isSpectrumTypeSavingEnabled(type);
			if( b != committed.isSpectrumTypeSavingEnabled(type) ) {
                            controller.getModel().getPlotter().sendValue("spectrumTypeEventSavingEnabled_" + type.name(), null, -1, Boolean.toString(b).toUpperCase() );
                        }
			}
                }
    }

	/**
	 * Send to the digitizer the parameters of each board of a configuration memento,
	 * compared with the matching board of the previous configuration.
	 * @param pending the configuration memento applied from the GUI
	 * @param committed a previous configuration for comparison
	 * @throws Exception if a parameter fails to be committed
	 */
	private void commitAllParameters(final ConfigurationMemento pending, final ConfigurationMemento committed) throws Exception {
		for( final BoardMemento boardPending : pending.getBoards() ) {
			final BoardMemento boardCommitted = getBoardMemento(committed, boardPending);
			CommitBoardParametersController c = new CommitBoardParametersController(controller, boardPending, boardCommitted);
			c.call();
		}
	}
	
	private BoardMemento getBoardMemento(final ConfigurationMemento memento, final BoardMemento board) {
		if( memento == null ) return null;
		for( BoardMemento bm : memento.getBoards() ) {
			if( Objects.equals(bm.getId(),board.getId()) ) {
				return bm;
			}
		}
		return null;
	}
}
