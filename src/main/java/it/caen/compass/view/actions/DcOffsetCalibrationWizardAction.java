/*
 * Opens the DC offset calibration wizard by running a new DcOffsetWizardController built on the
 * application controller rather than on the model. The action is enabled only in ONLINE. If the
 * icon cannot be read, a placeholder icon is used, so the icon field is never null. init sets the
 * localized texts, icon and enabled state, and updateLocale reapplies the texts.
 */
package it.caen.compass.view.actions;

import it.caen.compass.controller.configuration.DcOffsetWizardController;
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
 * <p><strong>Title:</strong> DcOffsetCalibrationWizardAction</p>
 * <p><strong>Description:</strong><br>
 * The action to display the DC offset calibration wizard.
 * </p>
 */

public class DcOffsetCalibrationWizardAction extends FrontendAction {
    
    private static final Logger LOG = Logger.getLogger(DcOffsetCalibrationWizardAction.class.getName());
    private final Icon icon;

    public DcOffsetCalibrationWizardAction() {
        
        Icon temp;
        
        try {
            temp = new ImageIcon(ImageIO.read(
                    ClassLoader.getSystemResourceAsStream("images/wizard.dcoffsetcalibration.png")));
        } catch (Exception ex) {
            // Only the message is logged here; the caught exception is not attached to the record.
            LOG.log(Level.WARNING, "missing icon for dc offset calibration action");
            temp = new MissingIcon();
        }
        
        this.icon = temp;
        
        init();
        
    }

    @Override
    public void call(ActionEvent e) {
        // A new wizard controller is created for each invocation and run immediately.
        DcOffsetWizardController c = new DcOffsetWizardController(getController());
        c.run();
    }
    
    private void init() {
        
        setName(I18n.getString("view.actions.wizard.dcoffsetcalibration.name"));
        setToolTip(I18n.getString("view.actions.wizard.dcoffsetcalibration.tooltip"));
        setIcon(icon);
        setEnabledStates(EnumSet.of(ApplicationState.ONLINE));
        
    }

    public void updateLocale() {
        
        setName(I18n.getString("view.actions.wizard.dcoffsetcalibration.name"));
        setToolTip(I18n.getString("view.actions.wizard.dcoffsetcalibration.tooltip"));
    }
    
}
