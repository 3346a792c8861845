/*
 * Closes the DPP client connection. It always resets the global HV status to MISSING; only if the
 * client is connected does it clear the run save setting and disconnect, logging failures instead
 * of propagating them.
 */
package it.caen.compass.controller;

import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.GlobalHVStatus;
import it.caen.compass.model.I18n;
import it.caen.spectroscopy.DppClient;

import java.util.logging.Level;

public class DisconnectTask extends Task {
    
    private final CompassModel model;
    
    public DisconnectTask(CompassModel model) {
        super("Disconnect task");
        this.model = model;
        init();
    }
    
    private void init() {
        // Set defaults
        setDescription(I18n.getString("task.disconnect.description", "Disconnecting..."));
        // Timeout value 60 * 1000 = 60000.
        setTimeout(60 * 1000);
    }
    
    @Override
    public void run() {
        model.setGlobalHVStatus(GlobalHVStatus.MISSING);
        DppClient client = model.getDppClient();
        if (!client.isConnected())
            return;
        
        try {
            client.setRunSave(null);
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "Dpp client remove offline run error", ex);
        }
        
        // Still attempted when clearing the run save failed, because each step has its own catch.
        try {
            client.disconnect();
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "Dpp client disconnect error", ex);
        }
    }
    
}
