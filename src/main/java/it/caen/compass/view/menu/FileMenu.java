/*
 * Fills the File menu with ActionManager actions in a fixed order. Each item passes the action's
 * updateLocale, so updateLocale on this menu renames the title and every item.
 */
package it.caen.compass.view.menu;

import static it.caen.compass.view.ActionManager.ActionKey.*;

import it.caen.compass.view.CompassView;
import it.caen.compass.view.actions.ConfigFileLoadAction;
import it.caen.compass.view.actions.ConfigFileSaveAsAction;
import it.caen.compass.view.actions.ConfigurationCloseAction;
import it.caen.compass.view.actions.ConfigurationLoadAction;
import it.caen.compass.view.actions.ConfigurationNewAction;
import it.caen.compass.view.actions.ConfigurationSaveAction;
import it.caen.compass.view.actions.ConfigurationSaveAsAction;
import it.caen.compass.view.actions.ImportListAction;
import it.caen.compass.view.actions.ImportSpectrumAction;
import it.caen.compass.view.actions.ShutdownAction;
import it.caen.compass.view.actions.SumEnergySpectraAction;

/**
 * The File menu: project and configuration file handling, data import and exit.
 */
public class FileMenu extends ActionMenu {

    public FileMenu(CompassView view) {
        super(view, "menu.file.title", "File");
        // The method reference is stored and later run on each relabel, with the same action
        // object that was added here.
        item(CONFIGURATION_NEW, ConfigurationNewAction::updateLocale);
        item(CONFIGURATION_LOAD, ConfigurationLoadAction::updateLocale);
        // Items appear in the order of these calls, and the four separators split them into five
        // groups.
        addSeparator();
        item(CONFIGURATION_CLOSE, ConfigurationCloseAction::updateLocale);
        item(CONFIGURATION_SAVE, ConfigurationSaveAction::updateLocale);
        item(CONFIGURATION_SAVEAS, ConfigurationSaveAsAction::updateLocale);
        addSeparator();
        item(CONFIGFILE_SAVEAS, ConfigFileSaveAsAction::updateLocale);
        item(CONFIGFILE_LOAD, ConfigFileLoadAction::updateLocale);
        addSeparator();
        item(IMPORT_LIST, ImportListAction::updateLocale);
        item(IMPORT_SPECTRUM, ImportSpectrumAction::updateLocale);
        item(SUM_SPECTRA, SumEnergySpectraAction::updateLocale);
        addSeparator();
        item(SHUTDOWN, ShutdownAction::updateLocale);
    }

    /**
     * Delegates to relabel, which runs the updateLocale passed with each item.
     */
    public void updateLocale() {
        relabel();
    }
}
