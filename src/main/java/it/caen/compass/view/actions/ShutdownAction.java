/*
 * Moves the state model to SHUTDOWN_CHECKINGHV instead of exiting directly, and is enabled in
 * every application state.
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

public class ShutdownAction extends FrontendAction {
    
    private final ImageIcon icon;

    public ShutdownAction() {
        
        // Starts null so that a failed load leaves the action without an icon; the final field is
        // assigned once after the try in either case.
        ImageIcon loadedIcon = null;
        try {
            ImageIcon imgIcon =  new ImageIcon(ImageIO.read(
                    ClassLoader.getSystemResourceAsStream("images/quit.png")));
            loadedIcon = imgIcon;
        } catch (Exception ex) {
            Logger.getLogger(ConfigurationCloseAction.class.getName()).log(Level.WARNING, "missing icon", ex);
        }
        this.icon = loadedIcon;
        init();
    }
    
    public void call(ActionEvent e) {        
        getApp().getModel().getStateModel().setCurrentState(ApplicationState.SHUTDOWN_CHECKINGHV);
    }

    private void init() {
         
        // localize title and tooltip
        setName(I18n.getString("view.actions.shutdown.name"));
        setToolTip(I18n.getString("view.actions.shutdown.tooltip"));
        
        setIcon(icon);
        
        // allOf covers every ApplicationState constant, so the base state check always enables
        // this action.
        EnumSet<ApplicationState> enabledStates = EnumSet.allOf(ApplicationState.class);        
        setEnabledStates(enabledStates);
    }

    public void updateLocale() {
        setName(I18n.getString("view.actions.shutdown.name"));
        setToolTip(I18n.getString("view.actions.shutdown.tooltip"));
    }
}
