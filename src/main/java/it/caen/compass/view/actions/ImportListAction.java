/*
 * Switches the application into the list-importing state, and is enabled only while the
 * application is READY.
 */
package it.caen.compass.view.actions;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.I18n;

import java.awt.event.ActionEvent;
import java.util.EnumSet;

public class ImportListAction extends FrontendAction {
    
    public ImportListAction() {        
        init();
    }
    
    public void call(ActionEvent e) {
        // Only the state model's current state is written; no import work runs in this method.
        getApp().getModel().getStateModel().setCurrentState(ApplicationState.LIST_IMPORTING);
    }

    private void init() {
         
        // localize title and tooltip
        updateLocale();
        
        // enabled only when ready
        setEnabledStates(EnumSet.of(ApplicationState.READY));
    }

    public void updateLocale() {
        setName(I18n.getString("view.actions.import.list.name"));
        setToolTip(I18n.getString("view.actions.import.list.tooltip"));
    }
}
