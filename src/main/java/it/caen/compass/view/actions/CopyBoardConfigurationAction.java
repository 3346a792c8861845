/*
 * Copies one board's configuration to others by creating a CopyBoardConfigurationController on the
 * shared model and running it on each invocation. The action is enabled only in ONLINE. The
 * constructor reads the icon and, if that throws, falls back to a placeholder built with explicit
 * size arguments. init then sets the localized name and tooltip, the icon and the enabled state,
 * and updateLocale reapplies the texts.
 */
package it.caen.compass.view.actions;

import it.caen.compass.controller.configuration.CopyBoardConfigurationController;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.I18n;
import it.caen.compass.view.utils.MissingIcon;

import java.awt.event.ActionEvent;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * <p><strong>Description:</strong><br>
 * Action to copy the configuration of a given board to other boards in the list;
 * the work is done by {@link CopyBoardConfigurationController}.
 * </p>
 */

public class CopyBoardConfigurationAction extends FrontendAction {

    private final Icon icon;
    
    public CopyBoardConfigurationAction() {
        
        Icon temp;
        
        try {
            temp = new ImageIcon(ImageIO.read(
                    ClassLoader.getSystemResourceAsStream("images/copyboardconfiguration.png")));
        } catch (Exception ex) {
            Logger.getLogger(ConfigurationCloseAction.class.getName())
                    .log(Level.WARNING, "missing icon", ex);
            
            temp = new MissingIcon(28, 28, 4f);
        }
        
        this.icon = temp;
        
        init();
        
    }

    @Override
    public void call(ActionEvent e) {
        
        // A fresh controller is created on every call, so no controller instance is reused between
        // invocations.
        CopyBoardConfigurationController cbcc = new CopyBoardConfigurationController(getModel());
        cbcc.run();
        
    }
    
    private void init() {
        
        setName(I18n.getString("view.actions.copyboardconfiguration.name"));
        
        setToolTip(I18n.getString("view.actions.copyboardconfiguration.tooltip"));
        
        setIcon(icon);
        
        setEnabledStates(
                EnumSet.of(ApplicationState.ONLINE));
        
    }

    public void updateLocale() {
        setName(I18n.getString("view.actions.copyboardconfiguration.name"));
        
        setToolTip(I18n.getString("view.actions.copyboardconfiguration.tooltip"));
        
    }
    
}
