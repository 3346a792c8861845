/*
 * Starts a "save as" by switching the application state to PROJECT_SAVEAS, and nothing more. The
 * action is enabled only in ONLINE. Unlike the plain save action it queues no task itself. The
 * icon is null if reading it fails; init and updateLocale set the localized texts.
 */
package it.caen.compass.view.actions;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.I18n;

import java.awt.event.ActionEvent;
import java.util.EnumSet;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class ConfigurationSaveAsAction extends FrontendAction {

    private final ImageIcon icon;
    
    public ConfigurationSaveAsAction() {
        
        ImageIcon temp;
        
        try {
            temp = new ImageIcon(ImageIO.read(
                    ClassLoader.getSystemResourceAsStream("images/saveasconfiguration.png")));
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "missing icon", ex);
            temp = null;
        }
        
        this.icon = temp;
        
        init();
        
    }

    @Override
    public void call(ActionEvent e) {
        // The state model is reached through the application object rather than through getModel
        // as in the save action.
        getApp().getModel().getStateModel().setCurrentState(ApplicationState.PROJECT_SAVEAS);
    }
    
    private void init() {
        
        setName(I18n.getString("view.actions.configuration.saveas.name"));
        setToolTip(I18n.getString("view.actions.configuration.saveas.tooltip"));
        setIcon(icon);
        setEnabledStates(EnumSet.of(ApplicationState.ONLINE));
        
    }

    public void updateLocale() {
        setName(I18n.getString("view.actions.configuration.saveas.name"));
        setToolTip(I18n.getString("view.actions.configuration.saveas.tooltip"));
    }
    
}
