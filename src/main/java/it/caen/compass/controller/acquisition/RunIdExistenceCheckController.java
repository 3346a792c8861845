/*
 * Reports whether the DAQ folder for a run id already exists on disk. It uses either the
 * configuration's current run id or one given explicitly.
 */
package it.caen.compass.controller.acquisition;

import it.caen.compass.controller.PathController;
import it.caen.compass.model.Configuration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

public class RunIdExistenceCheckController extends RunIdController implements Callable<Boolean> {

    private final Configuration config;

    /**
     * Reads the run id from the acquisition model once, at construction, so later changes to the
     * model are not seen by this instance.
     */
    public RunIdExistenceCheckController(Configuration config) {
        super(config.getAcquisitionModel().getRunId());
        this.config = config;
    }

    public RunIdExistenceCheckController(Configuration config, String runId) {
        super(runId);
        this.config = config;
    }

    @Override
    public Boolean call() throws Exception {
        super.checkRunId();

        PathController pc = new PathController(config);
        Path p = pc.getDaqFolderPathForId(super.getRunId());

        // Files.exists also returns false when it cannot determine whether the path exists.
        return Files.exists(p);
    }

}
