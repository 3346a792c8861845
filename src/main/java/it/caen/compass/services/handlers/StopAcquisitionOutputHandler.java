/*
 * Moves the shared state model into the stopping state that fits the current run. ACQUISITION_FREE
 * and ACQUISITION_TIMED go to ACQUISITION_STOPPING, and REPROCESSING goes to REPROCESS_STOPPING.
 * In any other state, including one already stopping, the state is left as is and an error event
 * with a localized message key is recorded instead.
 */
package it.caen.compass.services.handlers;

import it.caen.compass.CompassApp;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.StateModel;

public class StopAcquisitionOutputHandler extends AbstractProcessOutputHandler {

    public StopAcquisitionOutputHandler() {
        super(1);
    }

    @Override
    public void parse(String... string) {
        super.parse(string);

        CompassModel model = CompassApp.getInstance().getModel();
        StateModel stateModel = model.getStateModel();

        // Like the start handler, this decides only on the current state and reads no tokens
        // beyond the command.
        switch ((ApplicationState) stateModel.getCurrentState()) {
            case ACQUISITION_FREE:
            case ACQUISITION_TIMED:
                stateModel.setCurrentState(ApplicationState.ACQUISITION_STOPPING);
                break;
            case REPROCESSING:
                stateModel.setCurrentState(ApplicationState.REPROCESS_STOPPING);
                break;
            default:
                LocalizedException lex = new LocalizedException("Invalid state, cannot stop acquisition",
                    "services.handlers.stopacquisitionoutputhandler.state");
                model.getApplicationEventModel().addErrorEvent(lex);
        }
    }

}
