/*
 * Fires a new EnergyCutLoadController and runs it whenever the action is performed; construction
 * only sets the action's name from the localized "generic.load" string.
 */
package it.caen.compass.view.actions;

import it.caen.compass.controller.filters.EnergyCutLoadController;
import it.caen.compass.model.I18n;

import java.awt.event.ActionEvent;

/**
 * <p><strong>Description:</strong><br>
 * The action to load an energy cut from a file.
 * </p>
 */

public class EnergyCutLoadAction extends FrontendAction {

    public EnergyCutLoadAction() {
        init();
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        
        // A fresh controller is created on each trigger and held only in this local, so nothing
        // carries over between invocations.
        EnergyCutLoadController c = new EnergyCutLoadController();
        c.run();
        
    }
    
    private void init() {
        setName(I18n.getString("generic.load"));
    }
    
}
