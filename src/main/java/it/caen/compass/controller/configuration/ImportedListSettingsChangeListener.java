/*
 * Watches the acquisition, board and channel settings of the current configuration and puts the
 * application into the COMMITTING state as soon as any watched value changes. add() attaches this
 * single instance to named properties of the acquisition model, to named software parameters of
 * every board and to every property of each board's channels; remove() detaches the same set.
 * propertyChange does not look at which property changed or at its values, so any delivered event
 * has the same effect. add() and remove() both walk the board list as it is when they are called,
 * so they must be paired against the same list.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.CompassModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

/**
 * This property change listener monitors ListMode related values of the
 * Configuration model (acquisition settings, board parameters and channels)
 * and moves the application to the COMMITTING state whenever one of them
 * changes, so modifications are shown and the new values can be saved.
 */
public class ImportedListSettingsChangeListener implements
        PropertyChangeListener {

    /**
     * Logs each registration, each removal and every received event at INFO level.
     */
    private static final Logger LOG = Logger
            .getLogger(ImportedListSettingsChangeListener.class.getName());
    /**
     * Source of the configuration whose models are watched and of the state model that is switched
     * to COMMITTING.
     */
    private final CompassModel model;

    public ImportedListSettingsChangeListener(CompassModel model) {
        this.model = model;
    }

    /**
     * Registers this listener; once it returns, a change to any watched value triggers
     * propertyChange. Registration is by exact property name, so a value the model fires under a
     * name not listed here causes no state change.
     */
    public void add() {
        // Acquisition-level settings for raw, filtered and unfiltered saving, list file format and
        // size limit, and spectrum saving options. Each name is registered separately, so watching
        // another setting means adding one call here and a matching call in remove().
        model.getConfiguration().getAcquisitionModel().addPropertyChangeListener("saveRaw",
                this);
        model.getConfiguration().getAcquisitionModel().addPropertyChangeListener("saveUnfiltered",
                this);
        model.getConfiguration().getAcquisitionModel().addPropertyChangeListener("saveFiltered",
                this);
        model.getConfiguration().getAcquisitionModel().addPropertyChangeListener("fileFormatList",
                this);
        model.getConfiguration().getAcquisitionModel().addPropertyChangeListener("limitedFileSize",
                this);
        model.getConfiguration().getAcquisitionModel().addPropertyChangeListener("fileSize",
                this);
        model.getConfiguration().getAcquisitionModel().addPropertyChangeListener("savingOptionList",
                this);
        model.getConfiguration().getAcquisitionModel().addPropertyChangeListener("energyFormatList",
                this);
        model.getConfiguration().getAcquisitionModel().addPropertyChangeListener("saveSpectraOnStop",
                this);
        model.getConfiguration().getAcquisitionModel().addPropertyChangeListener("periodicSpectraSaving",
                this);
        model.getConfiguration().getAcquisitionModel().addPropertyChangeListener("spectraAutomaticSavePeriod",
                this);
        model.getConfiguration().getAcquisitionModel().addPropertyChangeListener("fileFormatSpectrum",
                this);
        model.getConfiguration().getAcquisitionModel().addPropertyChangeListener("spectrumTypeEventSavingEnabled",
                this);

        // Only boards present in the list at this moment are covered; a board added later gets no
        // listener until add() runs again.
        for(Board brd : model.getConfiguration().getBoardList()) {
           // Board-wide bin counts and time distribution settings, followed by the two enable
           // flags on the saturation and PUR parameters.
           brd.addPropertyChangeListener("SW_PARAMETER_ENERGYIMPORTBINCOUNT", this);
           brd.addPropertyChangeListener("SW_PARAMETER_PSDBINCOUNT", this);
           brd.addPropertyChangeListener("SW_PARAMETER_DISTRIBUTION_BINCOUNT", this);
           brd.addPropertyChangeListener("SW_PARAMETER_TIME_DISTRIBUTION_CH_T0", this);
           brd.addPropertyChangeListener("SW_PARAMETER_TIME_DISTRIBUTION_CH_T1", this);
           brd.addPropertyChangeListener("SW_PARAMETER_E2D_BINCOUNT", this);
           brd.addPropertyChangeListener("SW_PARAMETER_PSD2D_BINCOUNT", this);
           brd.addPropertyChangeListener("SW_PARAM_CH_SATURATION_REJECTION_ENABLE", this);
           brd.addPropertyChangeListener("SW_PARAM_CH_PUR_ENABLE", this);
        
           // Low cut, high cut and enable flag for each of the energy, PSD and time cut groups.
           brd.addPropertyChangeListener("SW_PARAMETER_CH_ENERGYLOWCUT", this);
           brd.addPropertyChangeListener("SW_PARAMETER_CH_ENERGYHIGHCUT", this);
           brd.addPropertyChangeListener("SW_PARAMETER_CH_ENERGYCUTENABLE", this);
           brd.addPropertyChangeListener("SW_PARAMETER_CH_PSDLOWCUT", this);
           brd.addPropertyChangeListener("SW_PARAMETER_CH_PSDHIGHCUT", this);
           brd.addPropertyChangeListener("SW_PARAMETER_CH_PSDCUTENABLE", this);
           brd.addPropertyChangeListener("SW_PARAMETER_CH_TIMELOWCUT", this);
           brd.addPropertyChangeListener("SW_PARAMETER_CH_TIMEHIGHCUT", this);
           brd.addPropertyChangeListener("SW_PARAMETER_CH_TIMECUTENABLE", this);

           // Energy calibration parameters and the UDM setting; the spectrum settings listener
           // watches the same four.
           brd.addPropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P0", this);
           brd.addPropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P1", this);
           brd.addPropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P2", this);
           brd.addPropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_UDM", this);
           
           brd.addPropertyChangeListener("SW_PARAMETER_CH_LABEL", this);

           // Particle discrimination value and the labels for events above and below it.
           brd.addPropertyChangeListener("SW_PARAMETER_PARTICLE_DISC", this);
           brd.addPropertyChangeListener("SW_PARAMETER_PARTICLE_ABOVE_DISC_LABEL", this);
           brd.addPropertyChangeListener("SW_PARAMETER_PARTICLE_BELOW_DISC_LABEL", this);

           // Channels are read by index from 0 to getChannelCount() - 1, so getChannelList() must
           // hold at least that many entries; for example, a board reporting 2 channels gets the
           // listener on entries 0 and 1.
           int count = brd.getChannelCount();
           for(int cid = 0; cid < count; cid++) {
                Channel channel = brd.getChannelList().get(cid);
                // Unlike the boards, each channel is registered without a property name, so every
                // property change it fires moves the application to COMMITTING.
                channel.addPropertyChangeListener(this);
            }
        }
        LOG.info("Import list settings edit listener added");
    }
    
    /**
     * Detaches everything add() attached, using the same property names; any name added to add()
     * needs its counterpart here, or the listener keeps firing after removal.
     */
    public void remove() {
        model.getConfiguration().getAcquisitionModel().removePropertyChangeListener("saveRaw",
                this);
        model.getConfiguration().getAcquisitionModel().removePropertyChangeListener("saveUnfiltered",
                this);
        model.getConfiguration().getAcquisitionModel().removePropertyChangeListener("saveFiltered",
                this);
        model.getConfiguration().getAcquisitionModel().removePropertyChangeListener("fileFormatList",
                this);
        model.getConfiguration().getAcquisitionModel().removePropertyChangeListener("limitedFileSize",
                this);
        model.getConfiguration().getAcquisitionModel().removePropertyChangeListener("fileSize",
                this);
        model.getConfiguration().getAcquisitionModel().removePropertyChangeListener("savingOptionList",
                this);
        model.getConfiguration().getAcquisitionModel().removePropertyChangeListener("energyFormatList",
                this);
        model.getConfiguration().getAcquisitionModel().removePropertyChangeListener("saveSpectraOnStop",
                this);
        model.getConfiguration().getAcquisitionModel().removePropertyChangeListener("periodicSpectraSaving",
                this);
        model.getConfiguration().getAcquisitionModel().removePropertyChangeListener("spectraAutomaticSavePeriod",
                this);
        model.getConfiguration().getAcquisitionModel().removePropertyChangeListener("fileFormatSpectrum",
                this);
        model.getConfiguration().getAcquisitionModel().removePropertyChangeListener("spectrumTypeEventSavingEnabled",
                this);

        // Only boards and channels in the list at this moment are detached, so remove() must run
        // before the board list is changed.
        for(Board brd : model.getConfiguration().getBoardList()) {
           brd.removePropertyChangeListener("SW_PARAMETER_ENERGYIMPORTBINCOUNT", this);
           brd.removePropertyChangeListener("SW_PARAMETER_PSDBINCOUNT", this);
           brd.removePropertyChangeListener("SW_PARAMETER_DISTRIBUTION_BINCOUNT", this);
           brd.removePropertyChangeListener("SW_PARAMETER_TIME_DISTRIBUTION_CH_T0", this);
           brd.removePropertyChangeListener("SW_PARAMETER_TIME_DISTRIBUTION_CH_T1", this);
           brd.removePropertyChangeListener("SW_PARAMETER_E2D_BINCOUNT", this);
           brd.removePropertyChangeListener("SW_PARAMETER_PSD2D_BINCOUNT", this);
           brd.removePropertyChangeListener("SW_PARAM_CH_SATURATION_REJECTION_ENABLE", this);
           brd.removePropertyChangeListener("SW_PARAM_CH_PUR_ENABLE", this);
        
           brd.removePropertyChangeListener("SW_PARAMETER_CH_ENERGYLOWCUT", this);
           brd.removePropertyChangeListener("SW_PARAMETER_CH_ENERGYHIGHCUT", this);
           brd.removePropertyChangeListener("SW_PARAMETER_CH_ENERGYCUTENABLE", this);
           brd.removePropertyChangeListener("SW_PARAMETER_CH_PSDLOWCUT", this);
           brd.removePropertyChangeListener("SW_PARAMETER_CH_PSDHIGHCUT", this);
           brd.removePropertyChangeListener("SW_PARAMETER_CH_PSDCUTENABLE", this);
           brd.removePropertyChangeListener("SW_PARAMETER_CH_TIMELOWCUT", this);
           brd.removePropertyChangeListener("SW_PARAMETER_CH_TIMEHIGHCUT", this);
           brd.removePropertyChangeListener("SW_PARAMETER_CH_TIMECUTENABLE", this);

           brd.removePropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P0", this);
           brd.removePropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P1", this);
           brd.removePropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P2", this);
           brd.removePropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_UDM", this);

           brd.removePropertyChangeListener("SW_PARAMETER_CH_LABEL", this);

           brd.removePropertyChangeListener("SW_PARAMETER_PARTICLE_DISC", this);
           brd.removePropertyChangeListener("SW_PARAMETER_PARTICLE_ABOVE_DISC_LABEL", this);
           brd.removePropertyChangeListener("SW_PARAMETER_PARTICLE_BELOW_DISC_LABEL", this);

           // Mirrors the channel loop in add(), removing the unnamed registration from each
           // channel by index.
           int count = brd.getChannelCount();
           for(int cid = 0; cid < count; cid++) {
                Channel channel = brd.getChannelList().get(cid);
                channel.removePropertyChangeListener(this);
            }
        }
        LOG.info("Import list settings edit listener removed");
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
       // Logs the whole event, whose text carries the property name and its old and new values.
       LOG.info(evt.toString());
        // Any watched change sets COMMITTING, whatever its values; repeated events call
        // setCurrentState with the same value again.
        model.getStateModel().setCurrentState(ApplicationState.COMMITTING);
    }
    
}
