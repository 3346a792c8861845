/*
 * On entering OFFLINE_RUNLOADING, finds the DAQ folder of the selected offline run, points the
 * acquisition input file at OFFLINE/run.cae inside it, and queues a task that loads the offline
 * configuration from that folder. The next state depends on the project data source. For buffers,
 * a successful load queues an OfflineTask whose success leads to COMMITTING; list and spectra go
 * straight to COMMITTING. A failed load records its error and clears the run name, and both
 * failure and cancellation return to the offline state that matches the data source.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.OfflineTask;
import it.caen.compass.controller.PathController;
import it.caen.compass.controller.configuration.OfflineConfigurationLoadTask;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.State;

import java.nio.file.Path;
import java.util.EnumSet;

public class OfflineRunLoadingStateStrategy extends AbstractStateStrategy {

    public OfflineRunLoadingStateStrategy(CompassController controller) {
        super(controller, EnumSet.of(ApplicationState.OFFLINE_RUNLOADING));
    }

    @Override
    protected void onEnter(State current) {
        LOG.info("loading offline configuration");
        PathController pc = new PathController();
        // The offline run name is used as the id for the DAQ folder lookup.
        Path selectedPath = pc.getDaqFolderPathForId(this.getController().getModel().getOfflineModel().getOfflineRunName());
        // For a run folder R, the input file is R/OFFLINE/run.cae. It is set before the load task
        // runs, so it stays set even when loading fails or is cancelled.
        Path inputDataFile = selectedPath.resolve("OFFLINE").resolve("run.cae");
        this.getController().getModel().getConfiguration().getAcquisitionModel().setInputDataFile(inputDataFile);
        Task clc = new OfflineConfigurationLoadTask(selectedPath).done((tm, t) -> {
            // Only the three offline sources are handled; for any other data source the load
            // completes without a state change.
            switch (this.getController().getModel().getProjectDataSource()) {
                case OFFLINE_BUFFERS:
                    // Buffers need an OfflineTask to run before committing. If it fails, the error
                    // is recorded, the run name is cleared and the state goes back to
                    // OFFLINE_BUFFERS. If it is cancelled, the state goes back there too, but the
                    // run name is kept.
                    Task connectionTask = new OfflineTask(this.getController());
                    connectionTask.done((tm1, t1)
                            -> this.getController().getModel().getStateModel().
                            setCurrentState(ApplicationState.COMMITTING)).fail((tm1, t1) -> {
                                this.getController().getModel().getApplicationEventModel().addErrorEvent(t1.getError());
                                this.getController().getModel().getOfflineModel().setOfflineRunName(null);
                                this.getController().getModel().getStateModel().
                                        setCurrentState(ApplicationState.OFFLINE_BUFFERS);
                            }).cancel((tm1, t1) -> {
                                this.getController().getModel().getStateModel().
                                        setCurrentState(ApplicationState.OFFLINE_BUFFERS);
                            });
                    this.getController().getModel().getTaskManager().addTask(connectionTask);
                    break;
                case OFFLINE_LIST:
                    // List and spectra skip the extra task; only the last committed configuration
                    // is cleared before COMMITTING.
                    this.getController().getModel().getConfiguration().setLastCommittedConfiguration(null);
                    this.getController().getModel().getStateModel().
                            setCurrentState(ApplicationState.COMMITTING);
                    break;
                case OFFLINE_SPECTRA:
                    this.getController().getModel().getConfiguration().setLastCommittedConfiguration(null);
                    this.getController().getModel().getStateModel().
                            setCurrentState(ApplicationState.COMMITTING);
                    break;
            }
        }).fail((tm, t)
                -> {
                    this.getController().getModel().getApplicationEventModel().addErrorEvent(t.getError());
                    // Clearing the run name on failure means the offline state returned to below
                    // will not attach its settings listener, since each offline strategy adds that
                    // listener only when a run name is set.
                    this.getController().getModel().getOfflineModel().setOfflineRunName(null);
                    switch (this.getController().getModel().getProjectDataSource()) {
                        case OFFLINE_BUFFERS:
                            this.getController().getModel().getStateModel().
                                    setCurrentState(ApplicationState.OFFLINE_BUFFERS);
                            break;
                        case OFFLINE_LIST:
                            this.getController().getModel().getStateModel().
                                    setCurrentState(ApplicationState.OFFLINE_LIST);
                            break;
                        case OFFLINE_SPECTRA:
                            this.getController().getModel().getStateModel().
                                    setCurrentState(ApplicationState.OFFLINE_SPECTRA);
                            break;
                    }
                }).cancel((tm, t) -> {
            // Cancellation, unlike failure, records no error and keeps the run name, so the
            // settings listener is attached again on return.
            switch (this.getController().getModel().getProjectDataSource()) {
                case OFFLINE_BUFFERS:
                    this.getController().getModel().getStateModel().
                            setCurrentState(ApplicationState.OFFLINE_BUFFERS);
                    break;
                case OFFLINE_LIST:
                    this.getController().getModel().getStateModel().
                            setCurrentState(ApplicationState.OFFLINE_LIST);
                    break;
                case OFFLINE_SPECTRA:
                    this.getController().getModel().getStateModel().
                            setCurrentState(ApplicationState.OFFLINE_SPECTRA);
                    break;
            }
        });

        this.getController().getModel().getTaskManager().addTask(clc);
    }

    @Override
    protected void onExit(State current) {
    }

}
