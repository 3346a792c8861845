/*
 * Builds the Wizards menu from two ActionManager actions; updateResources renames the title and
 * both items.
 */
package it.caen.compass.view.menu;

import static it.caen.compass.view.ActionManager.ActionKey.*;

import it.caen.compass.view.CompassView;
import it.caen.compass.view.actions.DcOffsetCalibrationWizardAction;
import it.caen.compass.view.actions.SynchronizationWizardAction;

/**
 * The Wizards menu: board synchronization and DC offset calibration.
 */
public class WizardsMenu extends ActionMenu {

    public WizardsMenu(CompassView view) {
        super(view, "menu.wizards.title", "Wizards");
        item(WIZARD_SYNCHRONIZATION, SynchronizationWizardAction::updateLocale);
        item(WIZARD_DCOFFSETCALIBRATION, DcOffsetCalibrationWizardAction::updateLocale);
    }

    /**
     * Calls relabel, which runs the updateLocale both items registered.
     */
    public void updateResources() {
        relabel();
    }
}
