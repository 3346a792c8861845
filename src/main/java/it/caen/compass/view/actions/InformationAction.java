/*
 * Opens the information panel through a new controller on each invocation, and stays enabled in
 * every application state except the four excluded in init.
 */
package it.caen.compass.view.actions;

import it.caen.compass.controller.ShowInformationPanelController;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.I18n;

import java.awt.event.ActionEvent;
import java.util.EnumSet;

public class InformationAction extends FrontendAction {
    
    public InformationAction() {   
        init();
    }

    public void call(ActionEvent e) {
        
        ShowInformationPanelController c = new ShowInformationPanelController();
        c.run();
    }

    private void init() {

        setName(I18n.getString("view.actions.information.name"));

        EnumSet<ApplicationState> unsupportedStates = EnumSet.of(
            ApplicationState.TERMINATED,
            ApplicationState.INITIALIZING,
            ApplicationState.SHUTDOWN,   
            ApplicationState.UNINITIALIZED);

        // complementOf yields every ApplicationState constant not listed, so any constant outside
        // those four, including any added to the enum, enables the action.
        setEnabledStates(EnumSet.complementOf(unsupportedStates));
    }

    public void updateLocale() {
        setName(I18n.getString("view.actions.information.name"));
    }
}
