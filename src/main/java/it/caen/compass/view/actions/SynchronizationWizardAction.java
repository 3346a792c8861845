/*
 * Action that opens the synchronization set-up wizard by wrapping the application controller in a
 * SynchronizationWizardController and running it. Its icon is loaded once at construction, and it
 * is enabled only in the ONLINE state.
 */
package it.caen.compass.view.actions;

import it.caen.compass.controller.configuration.SynchronizationWizardController;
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
 * {@link javax.swing.Action} implementation to show the synchronization set-up generation wizard to user.
 * 
 */
public class SynchronizationWizardAction extends FrontendAction {
    
    private static final Logger LOG = Logger.getLogger(SynchronizationWizardAction.class.getName());

    
    private final Icon icon;

    
    public SynchronizationWizardAction() {
        Icon ii;
        try {
            ii = new ImageIcon(ImageIO.read(ClassLoader.getSystemResourceAsStream("images/wizard.synchronization.png")));
        } catch(Exception ex) {
            LOG.log(Level.WARNING, "missing icon for synchronization wizard action");
            // A failed load gives a MissingIcon placeholder, so the icon field is never null; the
            // exception is not passed to the logger, so only the message is recorded.
            ii = new MissingIcon();
        }
        icon = ii;
        
        init();
    }

    @Override
    public void call(ActionEvent e) {
        // A fresh controller is built on each call, and this action keeps no reference to it
        // afterwards.
        SynchronizationWizardController c = new SynchronizationWizardController(getController());
        c.run();
    }

    
    private void init() {
        setName(I18n.getString("view.actions.wizard.synchronization.name"));
        setToolTip(I18n.getString("view.actions.wizard.synchronization.tooltip"));
        setIcon(icon);

        setEnabledStates(EnumSet.of(ApplicationState.ONLINE));
    }


    /**
     * Only name and tooltip are refreshed; icon and enabled states stay as init set them.
     */
    public void updateLocale() {
        setName(I18n.getString("view.actions.wizard.synchronization.name"));
        setToolTip(I18n.getString("view.actions.wizard.synchronization.tooltip"));
    }
}
