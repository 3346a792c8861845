package it.caen.compass.controller;

import it.caen.compass.controller.acquisition.TimeBombController;
import it.caen.compass.controller.configuration.ConfigurationSaveTask;
import it.caen.compass.controller.configuration.listeners.PlotterSettingsChangeListener;
import it.caen.compass.controller.events.ApplicationEventController;
import it.caen.compass.controller.strategies.*;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.State;
import it.caen.compass.model.StateModel;
import it.caen.compass.view.CompassView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application controller. It creates the sub-controllers, the device
 * services and one instance of every state strategy, and dispatches each
 * application state change to the strategies.
 */
public class CompassController {

    private final CompassModel model;
    private final CompassView view;
    private final PreferencesController preferencesController;
    private final PortSelectionController portSelectionController;
    private final TimedRunController timedRunController;

    /**
     * Filled by the acquisition start task thread, read on the EDT.
     */
    private final List<TimeBombController> timeBombControllers = new CopyOnWriteArrayList<>();

    /**
     * Builds the controller and joins it to the model and the view.
     *
     * @param model the application model
     * @param view the application view
     */
    public CompassController(CompassModel model, CompassView view) {
        this.model = model;
        this.view = view;
        new LookAndFeelController(view).loadLookAndFeelFromPreferences();
        this.preferencesController = new PreferencesController(model);
        this.portSelectionController = new PortSelectionController(model);
        this.portSelectionController.loadPreferences();
        this.timedRunController = new TimedRunController(model);
        new ApplicationEventController(model.getApplicationEventModel()).add();
        new PlotterSettingsChangeListener(model);

        List<StateStrategy> strategies = List.of(
                new InitializeStateStrategy(this), new ProjectClosingStateStrategy(this),
                new ProjectOpeningStateStrategy(this), new ProjectCreatingStateStrategy(this),
                new ProjectOpenStateStrategy(this), new ProjectSaveasStateStrategy(this),
                new ConfigFileLoadingStateStrategy(this), new ScanningStateStrategy(this),
                new SettingSourceStateStrategy(this), new ConnectingStateStrategy(this),
                new ConnectedOnlineStateStrategy(this), new OnlineLoadingStateStrategy(this),
                new OfflineBuffersStateStrategy(this), new OfflineListStateStrategy(this),
                new OfflineSpectraStateStrategy(this), new OfflineRunLoadingStateStrategy(this),
                new ConnectionLostStateStrategy(this), new UpdateConfigurationStateStrategy(this),
                new DisconnectingStateStrategy(this), new CheckingHVStateStrategy(this),
                new ShutdownCheckingHVStateStrategy(this), new WaitingHVStateStrategy(this),
                new ShutdownWaitingHVStateStrategy(this), new ReconnectingStateStrategy(this),
                new CommittingStateStrategy(this), new StartingAcquisitionStateStrategy(this),
                new WaitingAcquisitionStateStrategy(this), new StoppingAcquisitionStateStrategy(this),
                new RestartingAcquisitionStateStrategy(this), new AcquisitionStateStrategy(this),
                new StartingReprocessStateStrategy(this), new ReprocessingStateStrategy(this),
                new StoppingReprocessStateStrategy(this), new SpectrumImportingStateStrategy(this),
                new SpectrumOpenStateStrategy(this), new SpectraSumImportingStateStrategy(this),
                new SpectraSumOpenStateStrategy(this), new ListImportingStateStrategy(this),
                new ListOpenStateStrategy(this), new ShutdownStateStrategy(this));

        // Every strategy leaves the old state before any enters the new one
        StateModel<ApplicationState> stateModel = model.getStateModel();
        stateModel.addCurrentStateListener(evt -> {
            setStateText((ApplicationState) evt.getNewValue());
            strategies.forEach(s -> s.exit((State) evt.getOldValue()));
            strategies.forEach(s -> s.enter((State) evt.getNewValue()));
        });
        stateModel.addCurrentStateListener(new DevicePollingService(model));
        stateModel.addCurrentStateListener(new DeviceReconnectionService(model));
        stateModel.addCurrentStateListener(model.getPlotter());
        setStateText(stateModel.getCurrentState());
    }

    public CompassModel getModel() {
        return model;
    }

    public CompassView getView() {
        return view;
    }

    public PreferencesController getPreferencesController() {
        return preferencesController;
    }

    public PortSelectionController getPortSelectionController() {
        return portSelectionController;
    }

    public TimedRunController getTimedRunController() {
        return timedRunController;
    }

    public List<TimeBombController> getTimeBombControllers() {
        return timeBombControllers;
    }

    /**
     * Tells whether the project configuration differs from the last saved one.
     *
     * @return true if an open project has unsaved modifications
     */
    public boolean hasToSaveModifications() {
        return model.getProjectFolder() != null
                && !model.getConfiguration().saveToMemento().equals(model.getLastSavedConfiguration());
    }

    /**
     * Saves the project settings synchronously; errors become error events.
     */
    public void saveProject() {
        try {
            new ConfigurationSaveTask(this).run();
        } catch (LocalizedException ex) {
            model.getApplicationEventModel().addErrorEvent(ex);
        }
    }

    /**
     * Shows the localized name of the given state in the status bar.
     *
     * @param state the application state
     */
    public void setStateText(ApplicationState state) {
        model.getStateModel().setStateText(state.getLocalizedName());
    }
}
