/*
 * Action that imports a board energy calibration by calling importEnergyCalibration on a new
 * ExportBoardEnergyCalibrationController. It sets only a localized name and recomputes its enabled
 * flag on every application state change from the state and the loaded offline run.
 */
package it.caen.compass.view.actions.calibration;

import it.caen.compass.controller.persistence.calibration.ExportBoardEnergyCalibrationController;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.I18n;
import it.caen.compass.view.actions.FrontendAction;

import java.awt.event.ActionEvent;

public class ImportBoardEnergyCalibrationAction extends FrontendAction {

    
    public ImportBoardEnergyCalibrationAction() {
        init();
    }
    
    
    private void init() {
        setName(I18n.getString("view.actions.calibration.energy.board.import.name"));
    }
    
    
    @Override
    public void call(ActionEvent e) {
        ExportBoardEnergyCalibrationController cc = new ExportBoardEnergyCalibrationController();
        cc.importEnergyCalibration();
    }
    
    
    /**
     * Only the name is refreshed, since init sets no tooltip or icon.
     */
    public void updateLocale() {
        setName(I18n.getString("view.actions.calibration.energy.board.import.name"));
    }


    @Override
    public void onApplicationStateChange(ApplicationState currentState) {
        // ONLINE always enables; OFFLINE_BUFFERS, OFFLINE_LIST and OFFLINE_SPECTRA enable only
        // once an offline run name is set; any other state disables.
        setEnabled(
            currentState == ApplicationState.ONLINE 
            || (currentState == ApplicationState.OFFLINE_BUFFERS && getModel().getOfflineModel().getOfflineRunName() != null)
            || (currentState == ApplicationState.OFFLINE_LIST && getModel().getOfflineModel().getOfflineRunName() != null)
            || (currentState == ApplicationState.OFFLINE_SPECTRA && getModel().getOfflineModel().getOfflineRunName() != null));
    }
    
}
