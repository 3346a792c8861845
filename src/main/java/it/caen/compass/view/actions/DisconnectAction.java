/*
 * Disconnects by setting the application state to CHECKINGHV rather than disconnecting directly;
 * ConfigurationCloseAction makes the same transition from ONLINE. The action is enabled only in
 * ONLINE. The icon stays null if reading it fails.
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

public class DisconnectAction extends FrontendAction {

    private final ImageIcon icon;
    
    public DisconnectAction() {
        
        ImageIcon temp;
        
        try {
            temp = new ImageIcon(ImageIO.read(
                    ClassLoader.getSystemResourceAsStream("images/disconnect.png")));
        } catch (Exception ex) {
            Logger.getLogger(ConfigurationCloseAction.class.getName())
                    .log(Level.WARNING, "missing icon", ex);
            
            temp = null;
        }
        
        this.icon = temp;
        
        init();
        
    }

    @Override
    public void call(ActionEvent e) {
        // The action performs only this state change; any hardware check and the actual
        // disconnection are left to whatever reacts to CHECKINGHV.
        getApp().getModel().getStateModel().setCurrentState(ApplicationState.CHECKINGHV);
    }

    private void init() {
        
        setName(I18n.getString("view.actions.disconnect.name"));
        
        setToolTip(I18n.getString("view.actions.disconnect.tooltip"));
        
        setIcon(icon);
        
        setEnabledStates(EnumSet.of(ApplicationState.ONLINE));
        
    }

    public void updateLocale() {
        setName(I18n.getString("view.actions.disconnect.name"));
        
        setToolTip(I18n.getString("view.actions.disconnect.tooltip"));
        
    }
    
}
