/*
 * Requests the start of an acquisition by setting the state model to ACQUISITION_STARTING, and is
 * enabled only in ONLINE. Its icon is loaded from the class path before init assigns it.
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

public class StartAcquisitionAction extends FrontendAction {

    private static final Logger LOG = Logger.getLogger(StartAcquisitionAction.class.getName());

    private final ImageIcon icon;

    public StartAcquisitionAction() {

        ImageIcon loadedIcon;
        try {
            ImageIcon ic = new ImageIcon(ImageIO.read(ClassLoader.getSystemResourceAsStream("images/start.png")));
            loadedIcon = ic;
        }
        catch (Exception ex) {
            LOG.log(Level.WARNING, "missing icon", ex);
            // A failed load, including a missing resource whose null stream ImageIO rejects,
            // leaves the icon null.
            loadedIcon = null;
        }
        this.icon = loadedIcon;

        init();
    }

    public void call(ActionEvent e) {        
        // Only the state model is written here; nothing else is started from this method.
        getApp().getModel().getStateModel().setCurrentState(ApplicationState.ACQUISITION_STARTING);
    }

    private void init() {
         
        // localize title and tooltip
        setName(I18n.getString("view.actions.acquisition.start.name"));
        setToolTip(I18n.getString("view.actions.acquisition.start.tooltip"));
        
        setIcon(icon);
        
        EnumSet<ApplicationState> enabledStates = EnumSet.of(ApplicationState.ONLINE);
        // Because the base check uses contains, any state other than ONLINE disables the action
        // when a state change is delivered.
        setEnabledStates(enabledStates);
    }

    public void updateLocale() {
        setName(I18n.getString("view.actions.acquisition.start.name"));
        setToolTip(I18n.getString("view.actions.acquisition.start.tooltip"));
    }
}
