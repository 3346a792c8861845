/*
 * Action that exports the channel energy calibration through a new
 * ExportEnergyCalibrationController, with a localized name but no icon or tooltip. Instead of a
 * fixed set of enabled states it overrides onApplicationStateChange, so enabling depends on both
 * the state and whether an offline run is loaded.
 */
package it.caen.compass.view.actions.calibration;

import it.caen.compass.controller.persistence.calibration.ExportEnergyCalibrationController;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.I18n;
import it.caen.compass.view.actions.FrontendAction;

import java.awt.event.ActionEvent;

public class ExportChannelEnergyCalibrationAction extends FrontendAction {

    
    public ExportChannelEnergyCalibrationAction() {
        init();
    }
    
    
    private void init() {
        setName(I18n.getString("view.actions.calibration.energy.channel.export.name"));
    }
    
    
    @Override
    public void call(ActionEvent e) {
        // A new controller is created on each click and is not kept between clicks.
        ExportEnergyCalibrationController eecc = new ExportEnergyCalibrationController();
        eecc.exportEnergyCalibration();
    }
    
    
    public void updateLocale() {
        setName(I18n.getString("view.actions.calibration.energy.channel.export.name"));
    }


    @Override
    public void onApplicationStateChange(ApplicationState currentState) {
        // ONLINE always enables; the three offline states enable only with a non-null offline run
        // name, e.g. OFFLINE_LIST with no run name disables it; every other state disables it.
        setEnabled(
            currentState == ApplicationState.ONLINE 
            || (currentState == ApplicationState.OFFLINE_BUFFERS && getModel().getOfflineModel().getOfflineRunName() != null)
            || (currentState == ApplicationState.OFFLINE_LIST && getModel().getOfflineModel().getOfflineRunName() != null)
            || (currentState == ApplicationState.OFFLINE_SPECTRA && getModel().getOfflineModel().getOfflineRunName() != null));
    }
    
}
