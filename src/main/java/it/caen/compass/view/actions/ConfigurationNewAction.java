/*
 * Begins creating a new project by switching the application state to PROJECT_CREATING. The action
 * is enabled only in READY. The icon is read from the classpath at construction and stays null if
 * reading fails. init sets the name, tooltip, icon and enabled states, and updateLocale reapplies
 * the two localized texts.
 */
package it.caen.compass.view.actions;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.I18n;

import java.awt.event.ActionEvent;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class ConfigurationNewAction extends FrontendAction {

    private final ImageIcon iiNew;
    
    public ConfigurationNewAction() {
        
        ImageIcon temp;
        
        try {
            temp = new ImageIcon(ImageIO.read(
                    ClassLoader.getSystemResourceAsStream("images/newconfiguration.png")));
        } catch (Exception ex) {
            Logger.getLogger(ConfigurationNewAction.class.getName())
                    .log(Level.WARNING, "missing icon", ex);
            temp = null;
        }
        
        this.iiNew = temp;
        
        init();
        
    }

    @Override
    public void call(ActionEvent e) {
        // Only the state change happens here; the action sets no model data of its own.
        getApp().getModel().getStateModel().setCurrentState(ApplicationState.PROJECT_CREATING);
    }
    
    private void init() {
        
        setName(I18n.getString("view.actions.configuration.new.name"));
        setToolTip(I18n.getString("view.actions.configuration.new.tooltip"));
        setIcon(iiNew);
        setEnabledStates(EnumSet.of(ApplicationState.READY));
        
    }

    public void updateLocale() {
        setName(I18n.getString("view.actions.configuration.new.name"));
        setToolTip(I18n.getString("view.actions.configuration.new.tooltip"));
    }
    
}
