/*
 * Builds the Tools menu from ActionManager actions in six groups divided by separators. Every item
 * except the last passes a rename method, and updateResources runs these methods after refreshing
 * the title. The order of the item calls is both the menu order and the order in which the items
 * are renamed.
 */
package it.caen.compass.view.menu;

import static it.caen.compass.view.ActionManager.ActionKey.*;

import it.caen.compass.view.CompassView;
import it.caen.compass.view.actions.ApplicationEventViewerAction;
import it.caen.compass.view.actions.CopyBoardConfigurationAction;
import it.caen.compass.view.actions.LocaleChangeAction;
import it.caen.compass.view.actions.PlotterVisibilityAction;
import it.caen.compass.view.actions.PreferencesAction;
import it.caen.compass.view.actions.StartAcquisitionAction;
import it.caen.compass.view.actions.StopAcquisitionAction;
import it.caen.compass.view.actions.calibration.ExportBoardEnergyCalibrationAction;
import it.caen.compass.view.actions.calibration.ExportChannelEnergyCalibrationAction;
import it.caen.compass.view.actions.calibration.ImportBoardEnergyCalibrationAction;
import it.caen.compass.view.actions.calibration.ImportChannelEnergyCalibrationAction;

/**
 * The Tools menu: acquisition, board configuration, energy calibrations, plot window, system log and
 * application settings.
 */
public class ToolsMenu extends ActionMenu {

    public ToolsMenu(CompassView view) {
        super(view, "menu.tools.title", "Tools");
        // The two acquisition items form the first group; the next group holds a single item
        // between two separators.
        item(START_ACQUISITION, StartAcquisitionAction::updateLocale);
        item(STOP_ACQUISITION, StopAcquisitionAction::updateLocale);
        addSeparator();
        item(COPY_BOARD_CONFIGURATION, CopyBoardConfigurationAction::updateLocale);
        addSeparator();
        item(EXPORT_CHANNEL_ENERGY_CALIBRATION, ExportChannelEnergyCalibrationAction::updateLocale);
        item(IMPORT_CHANNEL_ENERGY_CALIBRATION, ImportChannelEnergyCalibrationAction::updateLocale);
        item(EXPORT_BOARD_ENERGY_CALIBRATION, ExportBoardEnergyCalibrationAction::updateLocale);
        item(IMPORT_BOARD_ENERGY_CALIBRATION, ImportBoardEnergyCalibrationAction::updateLocale);
        addSeparator();
        item(PLOT_VISIBILITY, PlotterVisibilityAction::updateLocale);
        // This action's rename method is updateResources rather than updateLocale; relabel runs it
        // the same way.
        item(SYSTEM_LOG_MENU, ApplicationEventViewerAction::updateResources);
        addSeparator();
        item(PREFERENCES, PreferencesAction::updateLocale);
        item(LANGUAGE, LocaleChangeAction::updateLocale);
        // With no rename method, relabel leaves this item's name as it is.
        item(LOOKANDFEEL, null);
    }

    /**
     * Named like WizardsMenu's method rather than the updateLocale of FileMenu and HelpMenu, but
     * it also just calls relabel.
     */
    public void updateResources() {
        relabel();
    }
}
