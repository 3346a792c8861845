/*
 * Requests loading of a configuration file by switching the application state to
 * CONFIGFILE_LOADING; the loading itself is left to whatever reacts to that state. The action is
 * enabled only in ONLINE. The constructor reads the icon and leaves it null if reading fails, then
 * init sets the texts, icon and enabled states.
 */
package it.caen.compass.view.actions;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.I18n;

import java.awt.event.ActionEvent;
import java.util.EnumSet;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * <p><strong>Title:</strong> ConfigFileLoadAction</p>
 */

public class ConfigFileLoadAction extends FrontendAction {

    private final ImageIcon icon;
    
    public ConfigFileLoadAction() {
        
        ImageIcon temp;
        
        try {
            temp = new ImageIcon(ImageIO.read(
                    ClassLoader.getSystemResourceAsStream("images/loadconfigfile.png")));
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "missing icon", ex);
            temp = null;
        }
        
        this.icon = temp;
        
        init();
        
    }
    
    private void init() {
        
        // Reusing updateLocale makes the initial texts and later locale refreshes come from the
        // same resource keys.
        updateLocale();
        
        setIcon(icon);
        
        setEnabledStates(EnumSet.of(ApplicationState.ONLINE));
        
    }

    public void updateLocale() {
        
        setName(I18n.getString("view.actions.configfile.load.name"));
        
        setToolTip(I18n.getString("view.actions.configfile.load.tooltip"));
        
    }

    @Override
    public void call(ActionEvent e) {
        
        getApp().getModel().getStateModel()
                .setCurrentState(ApplicationState.CONFIGFILE_LOADING);
        
    }

}
