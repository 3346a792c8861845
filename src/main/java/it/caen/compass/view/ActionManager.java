/*
 * Builds and holds the application's Swing actions, one per ActionKey, and keeps them in step with
 * the application state. The view creates the manager and calls init, which fills the map and
 * subscribes to the model's "currentState" property; after that, components fetch actions by key
 * or by key name. Every state change, and the state current when init runs, is handed to each
 * stored action that is a FrontendAction, so those actions can react to it.
 */
package it.caen.compass.view;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.view.actions.AddBoardAction;
import it.caen.compass.view.actions.ApplicationEventViewerAction;
import it.caen.compass.view.actions.ConfigFileLoadAction;
import it.caen.compass.view.actions.ConfigFileSaveAsAction;
import it.caen.compass.view.actions.ConfigurationCloseAction;
import it.caen.compass.view.actions.ConfigurationLoadAction;
import it.caen.compass.view.actions.ConfigurationNewAction;
import it.caen.compass.view.actions.ConfigurationSaveAction;
import it.caen.compass.view.actions.ConfigurationSaveAsAction;
import it.caen.compass.view.actions.CopyBoardConfigurationAction;
import it.caen.compass.view.actions.DcOffsetCalibrationWizardAction;
import it.caen.compass.view.actions.EnergyCutLoadAction;
import it.caen.compass.view.actions.EnergyCutSaveAction;
import it.caen.compass.view.actions.FrontendAction;
import it.caen.compass.view.actions.ImportListAction;
import it.caen.compass.view.actions.ImportSpectrumAction;
import it.caen.compass.view.actions.InformationAction;
import it.caen.compass.view.actions.LocaleChangeAction;
import it.caen.compass.view.actions.LookAndFeelAction;
import it.caen.compass.view.actions.PlotterVisibilityAction;
import it.caen.compass.view.actions.PreferencesAction;
import it.caen.compass.view.actions.PsdCutLoadAction;
import it.caen.compass.view.actions.PsdCutSaveAction;
import it.caen.compass.view.actions.ReadManualAction;
import it.caen.compass.view.actions.ReadQSGuideAction;
import it.caen.compass.view.actions.RelNotesAction;
import it.caen.compass.view.actions.ScanAction;
import it.caen.compass.view.actions.SelectInputFileAction;
import it.caen.compass.view.actions.SelectInputFolderAction;
import it.caen.compass.view.actions.ShutdownAction;
import it.caen.compass.view.actions.StartAcquisitionAction;
import it.caen.compass.view.actions.StopAcquisitionAction;
import it.caen.compass.view.actions.SumEnergySpectraAction;
import it.caen.compass.view.actions.SynchronizationWizardAction;
import it.caen.compass.view.actions.calibration.ExportBoardEnergyCalibrationAction;
import it.caen.compass.view.actions.calibration.ExportChannelEnergyCalibrationAction;
import it.caen.compass.view.actions.calibration.ImportBoardEnergyCalibrationAction;
import it.caen.compass.view.actions.calibration.ImportChannelEnergyCalibrationAction;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

public class ActionManager {
    /**
     * Keys under which actions are stored; getAction(String) resolves names against these exact
     * constant names, so renaming a constant changes which strings resolve. A key that init does
     * not fill maps to nothing, and getAction returns null for it.
     */
    public enum ActionKey { SYSTEM_LOG_MENU, SYSTEM_LOG_STATUSBAR,
        LOOKANDFEEL, LANGUAGE, PREFERENCES,
        CONFIGURATION_NEW, CONFIGURATION_LOAD, CONFIGURATION_CLOSE, CONFIGURATION_SAVE, CONFIGURATION_SAVEAS, COPY_BOARD_CONFIGURATION,
        WIZARD_SYNCHRONIZATION, WIZARD_DCOFFSETCALIBRATION,
        ADD_BOARD, SCAN,
        INFORMATION, RELEASE_NOTES, SHUTDOWN,
        SELECT_INPUT_FOLDER, SELECT_INPUT_FILE, SELECT_OUTPUT_FILE,
        START_ACQUISITION, STOP_ACQUISITION,
        ENERGY_CUT_SAVE, ENERGY_CUT_LOAD,
        PSD_CUT_SAVE, PSD_CUT_LOAD,
        PLOT_VISIBILITY,
        EXPORT_CHANNEL_ENERGY_CALIBRATION, IMPORT_CHANNEL_ENERGY_CALIBRATION,
        EXPORT_BOARD_ENERGY_CALIBRATION, IMPORT_BOARD_ENERGY_CALIBRATION,
        IMPORT_LIST, IMPORT_SPECTRUM, SUM_SPECTRA, CONFIGFILE_SAVEAS, CONFIGFILE_LOAD,
        READ_MANUAL, READ_QSGUIDE
    } ;
    
    /**
     * Owning view, used only to reach the model, both when subscribing in init and when reporting
     * errors from state updates.
     */
    private final CompassView view;
    /**
     * Filled only by init; a HashMap has no iteration order, so state updates reach the actions in
     * no fixed order.
     */
    private final Map<ActionKey, Action> actions =new HashMap<>();

    public ActionManager(CompassView view) {
        this.view = view;
    }

    /**
     * Enum.valueOf matches the constant name exactly and case-sensitively: "SCAN" finds the
     * ScanAction, while "scan" or an unknown name makes valueOf throw IllegalArgumentException,
     * and a null name throws NullPointerException.
     */
    public Action getAction(String name) {
        ActionKey key = ActionKey.valueOf(name);
        if (key == null) {
            throw new IllegalArgumentException();
        }
        return actions.get(key);
    }

    /**
     * Returns null for a key with no stored action, and for every key before init has run.
     */
    public Action getAction(ActionKey key) {
        return actions.get(key);
    }

    /**
     * Needs the view's model to be ready, since it subscribes to its state model. Each call
     * creates fresh actions for every registered key and adds one more listener, so a second call
     * would replace all actions and deliver each later change twice.
     */
    public void init() {
        // System log
        actions.put(ActionKey.SYSTEM_LOG_MENU,new ApplicationEventViewerAction(true));
        // The menu and status-bar entries are two separate instances built with different
        // constructors, so each can be placed on its own.
        actions.put(ActionKey.SYSTEM_LOG_STATUSBAR,new ApplicationEventViewerAction());
        // Style e language
        actions.put(ActionKey.LOOKANDFEEL, new LookAndFeelAction());
        actions.put(ActionKey.LANGUAGE, new LocaleChangeAction());
        // Preferences
        actions.put(ActionKey.PREFERENCES, new PreferencesAction());
        // Imposta configurazione
        actions.put(ActionKey.CONFIGURATION_NEW, new ConfigurationNewAction());
        actions.put(ActionKey.CONFIGURATION_LOAD, new ConfigurationLoadAction());
        actions.put(ActionKey.CONFIGURATION_CLOSE, new ConfigurationCloseAction());
        actions.put(ActionKey.CONFIGURATION_SAVE, new ConfigurationSaveAction());
        actions.put(ActionKey.CONFIGURATION_SAVEAS, new ConfigurationSaveAsAction());
        actions.put(ActionKey.COPY_BOARD_CONFIGURATION, new CopyBoardConfigurationAction());
        actions.put(ActionKey.CONFIGFILE_SAVEAS, new ConfigFileSaveAsAction());
        actions.put(ActionKey.CONFIGFILE_LOAD, new ConfigFileLoadAction());
        // Each put replaces any earlier entry for the same key, so every key must be used by
        // exactly one action here.
        actions.put(ActionKey.ADD_BOARD, new AddBoardAction());
        actions.put(ActionKey.SCAN, new ScanAction());
        // Help
        actions.put(ActionKey.INFORMATION, new InformationAction());
        actions.put(ActionKey.RELEASE_NOTES, new RelNotesAction());
        actions.put(ActionKey.READ_MANUAL,new ReadManualAction());
        actions.put(ActionKey.READ_QSGUIDE,new ReadQSGuideAction());
        actions.put(ActionKey.SHUTDOWN, new ShutdownAction());
        actions.put(ActionKey.SELECT_INPUT_FOLDER,new SelectInputFolderAction());
        actions.put(ActionKey.SELECT_INPUT_FILE,new SelectInputFileAction());
        // Avvia e ferma l'acquisizione
        actions.put(ActionKey.START_ACQUISITION, new StartAcquisitionAction());
        actions.put(ActionKey.STOP_ACQUISITION, new StopAcquisitionAction());
        // Salva e recupera energy cuts
        actions.put(ActionKey.ENERGY_CUT_LOAD, new EnergyCutLoadAction());
        actions.put(ActionKey.ENERGY_CUT_SAVE, new EnergyCutSaveAction());
        // Salva e recupera psd cuts
        actions.put(ActionKey.PSD_CUT_LOAD, new PsdCutLoadAction());
        actions.put(ActionKey.PSD_CUT_SAVE, new PsdCutSaveAction());
        // Nasconde/mostra il pannello dei grafici
        actions.put(ActionKey.PLOT_VISIBILITY, new PlotterVisibilityAction());
        // Avvia il wizard di sincronizzazione delle schede
        actions.put(ActionKey.WIZARD_SYNCHRONIZATION, new SynchronizationWizardAction());
        // Avvia il wizard di calibrazione dell'offset dc
        actions.put(ActionKey.WIZARD_DCOFFSETCALIBRATION, new DcOffsetCalibrationWizardAction());
        // Esporta e importa la calibrazione dell'energia
        actions.put(ActionKey.EXPORT_CHANNEL_ENERGY_CALIBRATION, new ExportChannelEnergyCalibrationAction());
        actions.put(ActionKey.IMPORT_CHANNEL_ENERGY_CALIBRATION, new ImportChannelEnergyCalibrationAction());
        actions.put(ActionKey.EXPORT_BOARD_ENERGY_CALIBRATION, new ExportBoardEnergyCalibrationAction());
        actions.put(ActionKey.IMPORT_BOARD_ENERGY_CALIBRATION, new ImportBoardEnergyCalibrationAction());
        // Import list e spectrum
        actions.put(ActionKey.IMPORT_LIST, new ImportListAction());
        actions.put(ActionKey.IMPORT_SPECTRUM, new ImportSpectrumAction());
        // Sum spectra
        actions.put(ActionKey.SUM_SPECTRA, new SumEnergySpectraAction());
        // Aggiorna le azioni ad ogni cambio di stato e con lo stato corrente
        view.getModel().getStateModel().addPropertyChangeListener("currentState",
                event -> onApplicationStateChange((ApplicationState)event.getNewValue()));
        // The listener fires only on later changes, so this direct call hands the already current
        // state to every action; without it, actions keep their constructed state until the first
        // transition. The cast expects getCurrentState to yield an ApplicationState.
        onApplicationStateChange((ApplicationState)view.getModel().getStateModel().getCurrentState());
    }

    /**
     * Attiva o disattiva un'azione sulla base dello stato dell'applicazione
     */
    private void onApplicationStateChange(ApplicationState current) {
        // mostra un messaggio di errore eventuale...
        for(Action action : actions.values() ) {
            // Actions that are not FrontendAction are skipped, since only that type takes state
            // updates.
            if (action instanceof FrontendAction) {
                // Each action is updated in its own try, so an exception from one is recorded as
                // an error event in the model and the loop still reaches the rest.
                try {
                    ((FrontendAction)action).onApplicationStateChange(current);
                } catch(Exception ex) {
                    view.getModel().getApplicationEventModel().addErrorEvent(ex);
                }
            }
        }
    }
}
