/*
 * Opens the preferences dialog through the application controller, and is enabled in every
 * application state. The constructor reuses updateLocale to set the first name and tooltip, so
 * construction and a locale change produce the same labels.
 */
package it.caen.compass.view.actions;

import it.caen.compass.CompassApp;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.I18n;

import java.awt.event.ActionEvent;
import java.util.EnumSet;

public class PreferencesAction extends FrontendAction {
    
    public PreferencesAction() {
        
        updateLocale();
        setEnabledStates(EnumSet.allOf(ApplicationState.class));
    }
    
    public void updateLocale() {
        
        setName(I18n.getString("view.actions.preferences.name"));
        setToolTip(I18n.getString("view.actions.preferences.tooltip"));
    }

    public void call(ActionEvent e) {
        
        CompassApp.getInstance().getController().getPreferencesController().showPreferencesDialog();
    }
}
