/*
 * Swing action that asks the application to stop an acquisition by setting the state model to
 * ACQUISITION_STOPPING. It loads its icon once at construction, then sets a localized name,
 * tooltip and icon, and enables itself only in the free-running and timed acquisition states.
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

public class StopAcquisitionAction extends FrontendAction {
    
    private static final Logger LOG = Logger.getLogger(StopAcquisitionAction.class.getName());

    
    private final ImageIcon icon;

    
    public StopAcquisitionAction() {
        ImageIcon ii;
        try {
            // A missing resource makes getSystemResourceAsStream return null and ImageIO.read
            // throw, so the catch leaves the icon null instead of failing construction.
            ii = new ImageIcon(ImageIO.read(ClassLoader.getSystemResourceAsStream("images/stop.png")));
        } catch(Exception ex) {
            LOG.log(Level.WARNING, "missing icon", ex);
            ii = null;
        }
        icon = ii;
        
        // init reads the icon field, so it must run after the field is assigned.
        init();
    }
    
    
    @Override
    public void call(ActionEvent e) {
        getApp().getModel().getStateModel().setCurrentState(ApplicationState.ACQUISITION_STOPPING);
    }
    
    
    private void init() {
        setName(I18n.getString("view.actions.acquisition.stop.name"));
        setToolTip(I18n.getString("view.actions.acquisition.stop.tooltip"));
        setIcon(icon);
        
        setEnabledStates(EnumSet.of(ApplicationState.ACQUISITION_FREE, ApplicationState.ACQUISITION_TIMED));
    }
    
    
    /**
     * Refreshes only the texts after a language change; the icon and enabled states stay as init
     * set them.
     */
    public void updateLocale() {
        setName(I18n.getString("view.actions.acquisition.stop.name"));
        setToolTip(I18n.getString("view.actions.acquisition.stop.tooltip"));
    }

}
