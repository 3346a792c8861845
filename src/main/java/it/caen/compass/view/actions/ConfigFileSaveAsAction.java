/*
 * Saves the configuration file under a new name by queuing a ConfigFileSaveAsTask, built from the
 * controller, on the model's task manager instead of saving here. The action is enabled only in
 * ONLINE. A failed task is reported as an error event in the application event model. The icon is
 * null if reading it fails.
 */
package it.caen.compass.view.actions;

import it.caen.compass.controller.configuration.ConfigFileSaveAsTask;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.I18n;

import java.awt.event.ActionEvent;
import java.util.EnumSet;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * <p><strong>Title:</strong> ConfigFileSaveAsAction</p>
 */

public class ConfigFileSaveAsAction extends FrontendAction {

    private final ImageIcon icon;
    
    public ConfigFileSaveAsAction() {
        
        ImageIcon temp;
        
        try {
            temp = new ImageIcon(ImageIO.read(
                    ClassLoader.getSystemResourceAsStream("images/saveasconfigfile.png")));
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "missing icon", ex);
            temp = null;
        }
        this.icon = temp;
        init();
        
    }
    
    @Override
    public void call(ActionEvent e) {
        
        // The failure callback forwards the error read from its second argument to the event model
        // as an error event; its first argument is unused.
        getModel().getTaskManager().addTask(new ConfigFileSaveAsTask(getController())
                .fail((tm,t) -> getModel().getApplicationEventModel().addErrorEvent(t.getError()) ));
        
    }

    private void init() {
        
        updateLocale();
        
        setIcon(icon);
        
        setEnabledStates(EnumSet.of(ApplicationState.ONLINE));
        
    }

    public void updateLocale() {
        
        setName(I18n.getString("view.actions.configfile.saveas.name"));
        
        setToolTip(I18n.getString("view.actions.configfile.saveas.tooltip"));
        
    }

}
