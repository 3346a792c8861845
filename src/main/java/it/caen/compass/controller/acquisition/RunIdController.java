/*
 * Base for run-id controllers: it stores the id, and subclasses call checkRunId to reject a null
 * or empty id before they use it.
 */
package it.caen.compass.controller.acquisition;

import it.caen.compass.model.LocalizedException;

public abstract class RunIdController {

    private final String runId;

    public RunIdController(String runId) {
        this.runId = runId;
    }

    public String getRunId() {
        return runId;
    }

    /**
     * Throws LocalizedException. An id of only spaces passes, because only isEmpty is tested.
     */
    public void checkRunId() {
        if (runId == null) {
            throw new LocalizedException("RunId cannot be null",
                    "controller.runid.null",
                    new NullPointerException());
        }
        if (runId.isEmpty()) {
            throw new LocalizedException("RunId cannot be empty",
                    "controller.runid.empty",
                    new IllegalArgumentException());
        }

    }

}
