/*
 * Registers this one listener on the acquisition model's spectrum file format and on the bin-count
 * and energy-calibration properties of every board, group and channel in the configuration, so
 * that any edit to them sets the application state to COMMITTING. add() walks the boards present
 * when it is called, so boards added later are not watched until add() runs again. remove() walks
 * the current board list to unregister. The listener keeps no state of its own besides the model,
 * and the same instance is attached to every source.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.Group;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

/**
 * This class listens for all the parameters changed for an opened project in
 * OFFLINE_SPECTRA mode so that the application can automatically set the state
 * {@link ApplicationState#COMMITTING}.
 */
public class OfflineSpectraSettingsChangeListener implements PropertyChangeListener {

  /**
   * Records every event received and each add or remove call at info level.
   */
  private static final Logger LOG = Logger.getLogger(OfflineSpectraSettingsChangeListener.class.getName());
  /**
   * Supplies both the configuration whose objects are watched and the state model that receives
   * the COMMITTING transition.
   */
  private final CompassModel model;

  public OfflineSpectraSettingsChangeListener(CompassModel model) {
    this.model = model;
  }

  /**
   * Add the listeners to all the spectra-related parameters
   */
  public void add() {
    // Only the fileFormatSpectrum property of the acquisition model is watched, so other
    // acquisition edits do not move the state.
    model.getConfiguration().getAcquisitionModel().addPropertyChangeListener("fileFormatSpectrum", this);

    for (Board brd : model.getConfiguration().getBoardList()) {
      // Bin counts for the PSD, distribution, difference and 2D spectra are registered only on the
      // board, not on groups or channels.
      brd.addPropertyChangeListener("SW_PARAMETER_PSDBINCOUNT", this);
      brd.addPropertyChangeListener("SW_PARAMETER_DISTRIBUTION_BINCOUNT", this);
      brd.addPropertyChangeListener("SW_PARAMETER_DIFFERENCE_BINCOUNT", this);
      brd.addPropertyChangeListener("SW_PARAMETER_E2D_BINCOUNT", this);
      brd.addPropertyChangeListener("SW_PARAMETER_PSD2D_BINCOUNT", this);
      brd.addPropertyChangeListener("SW_PARAMETER_TOF2D_BINCOUNT", this);
      // The spectrum bin count and the four calibration properties use the same five names on the
      // board, on each group and on each channel, so an edit at any of these levels triggers the
      // commit.
      brd.addPropertyChangeListener("SRV_PARAM_CH_SPECTRUM_NBINS", this);
      brd.addPropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P0", this);
      brd.addPropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P1", this);
      brd.addPropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P2", this);
      brd.addPropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_UDM", this);

      // Boards that report zero groups skip the group list entirely.
      if (brd.getGroupCount() > 0) {
        for (Group gr : brd.getGroupList()) {
          gr.addPropertyChangeListener("SRV_PARAM_CH_SPECTRUM_NBINS", this);
          gr.addPropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P0", this);
          gr.addPropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P1", this);
          gr.addPropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P2", this);
          gr.addPropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_UDM", this);
        }
      }

      // Each channel of the board is registered directly, whether or not the board also has
      // groups.
      for (Channel ch : brd.getChannelList()) {
        ch.addPropertyChangeListener("SRV_PARAM_CH_SPECTRUM_NBINS", this);
        ch.addPropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P0", this);
        ch.addPropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P1", this);
        ch.addPropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P2", this);
        ch.addPropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_UDM", this);
      }
    }

    // Logged once per call, after every board has been processed.
    LOG.info("Offline spectra settings edit listener added");
  }

  /**
   * Remove all the listeners
   */
  public void remove() {
    model.getConfiguration().getAcquisitionModel().removePropertyChangeListener("fileFormatSpectrum", this);
    // Uses the board list as it is now, so boards replaced since add() keep their registrations.
    for (Board brd : model.getConfiguration().getBoardList()) {
      brd.removePropertyChangeListener("SW_PARAMETER_PSDBINCOUNT", this);
      brd.removePropertyChangeListener("SW_PARAMETER_DISTRIBUTION_BINCOUNT", this);
      brd.removePropertyChangeListener("SW_PARAMETER_DIFFERENCE_BINCOUNT", this);
      brd.removePropertyChangeListener("SW_PARAMETER_E2D_BINCOUNT", this);
      brd.removePropertyChangeListener("SW_PARAMETER_PSD2D_BINCOUNT", this);
      brd.removePropertyChangeListener("SW_PARAMETER_TOF2D_BINCOUNT", this);
      brd.removePropertyChangeListener("SRV_PARAM_CH_SPECTRUM_NBINS", this);
      brd.removePropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P0", this);
      brd.removePropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P1", this);
      brd.removePropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P2", this);
      brd.removePropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_UDM", this);

      if (brd.getGroupCount() > 0) {
        for (Group gr : brd.getGroupList()) {
          gr.removePropertyChangeListener("SRV_PARAM_CH_SPECTRUM_NBINS", this);
          gr.removePropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P0", this);
          gr.removePropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P1", this);
          gr.removePropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P2", this);
          gr.removePropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_UDM", this);
        }
      }

      for (Channel ch : brd.getChannelList()) {
        ch.removePropertyChangeListener("SRV_PARAM_CH_SPECTRUM_NBINS", this);
        ch.removePropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P0", this);
        ch.removePropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P1", this);
        ch.removePropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_P2", this);
        ch.removePropertyChangeListener("SW_PARAMETER_CH_ENERGY_CALIBRATION_UDM", this);
      }
    }
    model.getConfiguration().getTimeCorrelationsModel().removePropertyChangeListener(this);
    model.getConfiguration().getVirtualChannelsModel().removePropertyChangeListener(this);

    LOG.info("Offline spectra settings edit listener removed");
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // PropertyChangeEvent.toString includes the property name and the old and new values, so the
    // log shows which setting caused the commit.
    LOG.info(evt.toString());
    // The new value is not inspected: any notification from any watched source sets COMMITTING.
    model.getStateModel().setCurrentState(ApplicationState.COMMITTING);
  }
}
