/*
 * Moves the shared state model into the starting state that fits the current mode. ONLINE goes to
 * ACQUISITION_STARTING, and OFFLINE_BUFFERS, OFFLINE_LIST and LIST_OPEN go to REPROCESS_STARTING.
 * In any other state the state is left as is and an error event with a localized message key is
 * recorded instead.
 */
package it.caen.compass.services.handlers;

import it.caen.compass.CompassApp;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.StateModel;

public class StartAcquisitionOutputHandler extends AbstractProcessOutputHandler {

    public StartAcquisitionOutputHandler() {
        super(1);
    }

    @Override
    public void parse(String... tokens) {
        super.parse(tokens);

        CompassModel model = CompassApp.getInstance().getModel();
        StateModel stateModel = model.getStateModel();

        // The state is read once and the switch decides on that value alone; no token beyond the
        // command itself is used.
        switch ((ApplicationState) stateModel.getCurrentState()) {
            case ONLINE:
                stateModel.setCurrentState(ApplicationState.ACQUISITION_STARTING);
                break;
            case OFFLINE_BUFFERS:
            case OFFLINE_LIST:
            case LIST_OPEN:
                stateModel.setCurrentState(ApplicationState.REPROCESS_STARTING);
                break;
            default:
                LocalizedException lex = new LocalizedException("Invalid state, cannot start acquisition",
                        "services.handlers.startacquisitionoutputhandler.state");
                model.getApplicationEventModel().addErrorEvent(lex);
        }
    }
}
