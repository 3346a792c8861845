/*
 * Opens the look-and-feel change dialog through a controller built with the main view, and is
 * enabled only in READY. The class has no updateLocale method, so its name is set only once, at
 * construction.
 */
package it.caen.compass.view.actions;

import it.caen.compass.controller.LookAndFeelController;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.I18n;

import java.awt.event.ActionEvent;
import java.util.EnumSet;

public class LookAndFeelAction extends FrontendAction {
    
    public LookAndFeelAction() {
        init();        
    }

    private void init() {
        setName(I18n.getString("view.actions.lookandfeel.name","Skin"));        
        setEnabledStates(EnumSet.of(ApplicationState.READY));
    }

    public void call(ActionEvent e) {
        
        LookAndFeelController c = new LookAndFeelController(getView());
        c.openLookAndFeelChangeDialog();
    }  
}
