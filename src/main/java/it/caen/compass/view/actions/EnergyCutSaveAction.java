package it.caen.compass.view.actions;

import it.caen.compass.controller.filters.EnergyCutSaveController;
import it.caen.compass.model.I18n;

import java.awt.event.ActionEvent;

/**
 * <p><strong>Description:</strong><br>
 * The action to store an energy cut on a file.
 * </p>
 */

public class EnergyCutSaveAction extends FrontendAction {

    public EnergyCutSaveAction() {
        init();
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        
        EnergyCutSaveController c = new EnergyCutSaveController();
        c.run();
        
    }

    private void init() {
        setName(I18n.getString("generic.save"));
    }
    
}
