/*
 * Watches the spectrum-related settings of the current configuration, namely the spectrum file
 * format and each board's bin counts and energy calibration, and puts the application into the
 * COMMITTING state when any of them changes. add() registers this instance by exact property name
 * on the acquisition model and on every board in the list at call time, and remove() detaches it
 * again. propertyChange treats every event alike.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.CompassModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

/**
 * This property change listener monitors Spectrum related values of the
 * Configuration model (spectrum file format, bin counts and energy
 * calibration) and moves the application to the COMMITTING state whenever
 * one of them changes.
 */
public class ImportedSpectrumSettingsChangeListener implements
        PropertyChangeListener {

    private static final Logger LOG = Logger
            .getLogger(ImportedSpectrumSettingsChangeListener.class.getName());
    private final CompassModel model;

    public ImportedSpectrumSettingsChangeListener(CompassModel model) {
        this.model = model;
    }

    /**
     * Unlike the list settings listener, no channel properties are watched here; only the named
     * acquisition and board properties trigger a state change.
     */
    public void add() {
        model.getConfiguration().getAcquisitionModel().addPropertyChangeListener("fileFormatSpectrum",
                this);

        // Only boards in the list at this moment are covered; boards added later need another call
        // to add().
        for(Board brd : model.getConfiguration().getBoardList()) {
           brd.addPropertyChangeListener("SW_PARAMETER_ENERGYIMPORTBINCOUNT", this);
           brd.addPropertyChangeListener("SW_PARAMETER_PSDBINCOUNT", this);

           brd.addPropertyChangeListener("SW_PARAMETER_DISTRIBUTION_BINCOUNT", this);
           // The DIFFERENCE and TOF2D bin counts are watched only by this listener, not by the
           // list settings one.
           brd.addPropertyChangeListener("SW_PARAMETER_DIFFERENCE_BINCOUNT", this);
           brd.addPropertyChangeListener("SW_PARAMETER_E2D_BINCOUNT", this);
           brd.addPropertyChangeListener("SW_PARAMETER_PSD2D_BINCOUNT", this);
           brd.addPropertyChangeListener("SW_PARAMETER_TOF2D_BINCOUNT", this);

           brd.addPropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P0", this);
           brd.addPropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P1", this);
           brd.addPropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P2", this);
           brd.addPropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_UDM", this);

        }        
        LOG.info("Import spectrum settings edit listener added");
    }
    
    /**
     * Detaches the same names from the acquisition model and from the boards currently in the
     * list, so it must run before that list changes.
     */
    public void remove() {
        model.getConfiguration().getAcquisitionModel().removePropertyChangeListener("fileFormatSpectrum",
                this);

        for(Board brd : model.getConfiguration().getBoardList()) {
           brd.removePropertyChangeListener("SW_PARAMETER_ENERGYIMPORTBINCOUNT", this);
           brd.removePropertyChangeListener("SW_PARAMETER_PSDBINCOUNT", this);

           brd.removePropertyChangeListener("SW_PARAMETER_DISTRIBUTION_BINCOUNT", this);
           brd.removePropertyChangeListener("SW_PARAMETER_DIFFERENCE_BINCOUNT", this);
           brd.removePropertyChangeListener("SW_PARAMETER_E2D_BINCOUNT", this);
           brd.removePropertyChangeListener("SW_PARAMETER_PSD2D_BINCOUNT", this);
           brd.removePropertyChangeListener("SW_PARAMETER_TOF2D_BINCOUNT", this);

           brd.removePropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P0", this);
           brd.removePropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P1", this);
           brd.removePropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P2", this);
           brd.removePropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_UDM", this);

        }
        model.getConfiguration().getTimeCorrelationsModel().removePropertyChangeListener(this);
        model.getConfiguration().getVirtualChannelsModel().removePropertyChangeListener(this);
        LOG.info("Import spectrum settings edit listener removed");
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
       // Logs the whole event, including the property name and its old and new values.
       LOG.info(evt.toString());
        // The event's source and values are not inspected; any delivered change sets COMMITTING.
        model.getStateModel().setCurrentState(ApplicationState.COMMITTING);
    }
    
}
