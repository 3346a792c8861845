/*
 * Saves the configuration by queuing a ConfigurationSaveTask, built from the controller, on the
 * model's task manager. The action is enabled in PROJECT_OPEN and ONLINE. A failed task is
 * reported as an error event in the application event model. The icon is loaded at construction
 * and is null if loading fails. init and updateLocale read the texts from the same resource keys.
 */
package it.caen.compass.view.actions;

import it.caen.compass.controller.configuration.ConfigurationSaveTask;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.I18n;

import java.awt.event.ActionEvent;
import java.util.EnumSet;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class ConfigurationSaveAction extends FrontendAction {

    private final ImageIcon icon;
    
    public ConfigurationSaveAction() {
        
        ImageIcon temp;
        
        try {
            temp = new ImageIcon(ImageIO.read(
                    ClassLoader.getSystemResourceAsStream("images/saveconfiguration.png")));
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "missing icon", ex);
            temp = null;
        }
        
        this.icon = temp;
        
        init();
        
    }

    @Override
    public void call(ActionEvent e) {
        
        // On failure, the error read from the callback's second argument is added as an error
        // event; the first argument is unused.
        getModel().getTaskManager().addTask(new ConfigurationSaveTask(getController())
                .fail((tm,t) -> getModel().getApplicationEventModel().addErrorEvent(t.getError()) ));
        
    }
    
    private void init() {
        
        setName(I18n.getString("view.actions.configuration.save.name"));
        setToolTip(I18n.getString("view.actions.configuration.save.tooltip"));
        setIcon(icon);
        setEnabledStates(EnumSet.of(ApplicationState.PROJECT_OPEN, ApplicationState.ONLINE));
        
    }

    public void updateLocale() {
        setName(I18n.getString("view.actions.configuration.save.name"));
        setToolTip(I18n.getString("view.actions.configuration.save.tooltip"));
    }
    
}
