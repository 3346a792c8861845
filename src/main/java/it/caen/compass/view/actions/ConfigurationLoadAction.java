/*
 * Starts opening a project by setting the application state to PROJECT_OPENING, and does nothing
 * else. The action is enabled only in READY. The constructor reads the icon from the classpath and
 * substitutes a placeholder icon if reading throws, so the icon field is never null. init then
 * applies the localized name, tooltip, icon and enabled states, and updateLocale repeats the text
 * part after a language change.
 */
package it.caen.compass.view.actions;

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

public class ConfigurationLoadAction extends FrontendAction {
    
    /**
     * Class-specific logger, used only for the missing-icon warning in the constructor.
     */
    private static final Logger LOG = Logger.getLogger(ConfigurationLoadAction.class.getName());
    private final Icon icon;
    
    public ConfigurationLoadAction() {
        
        Icon temp;
        
        try {
            temp = new ImageIcon(ImageIO.read(
                    ClassLoader.getSystemResourceAsStream("images/openconfiguration.png")));
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "missing icon", ex);
            temp = new MissingIcon();
        }
        
        this.icon = temp;
        
        init();
        
    }

    @Override
    public void call(ActionEvent e) {
        getApp().getModel().getStateModel().setCurrentState(ApplicationState.PROJECT_OPENING);
    }

    private void init() {
        
        setName(I18n.getString("view.actions.configuration.load.name"));
        
        setToolTip(I18n.getString("view.actions.configuration.load.tooltip"));
        
        setIcon(icon);
        
        setEnabledStates(EnumSet.of(ApplicationState.READY));
        
    }

    public void updateLocale() {
        setName(I18n.getString("view.actions.configuration.load.name"));
        
        setToolTip(I18n.getString("view.actions.configuration.load.tooltip"));
        
    }
    
}
