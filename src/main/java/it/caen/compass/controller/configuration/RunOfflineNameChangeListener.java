package it.caen.compass.controller.configuration;

import it.caen.compass.controller.CompassController;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.OfflineModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

/**
 * This listener reacts to offline run name change from user, performing opportune
 * actions depending on application state and current running mode.
 *
 */
public class RunOfflineNameChangeListener implements PropertyChangeListener {

    private static final Logger LOG = Logger.getLogger(RunOfflineNameChangeListener.class.getName());
    private final CompassController controller;
    private final OfflineModel model;

    public RunOfflineNameChangeListener(CompassController controller) {
        this.controller = controller;
        this.model = controller.getModel().getOfflineModel();
    }

    public void add() {
        model.addPropertyChangeListener("offlineRunName", this);
        LOG.info("OfflineRunName edit listener added");
    }

    public void remove() {
        model.removePropertyChangeListener("offlineRunName", this);
        LOG.info("OfflineRunName edit listener removed");
    }

    /**
     * Reacts to offline run name changes. See the {@link RunOfflineNameChangeListener} class
     * for details.
     *
     * @param evt the property change event
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getNewValue() == null) {
            return;
        }

        switch ((ApplicationState) controller.getModel().getStateModel().getCurrentState()) {
            case OFFLINE_BUFFERS:
            case OFFLINE_LIST:
            case OFFLINE_SPECTRA:
                controller.getModel().getStateModel().setCurrentState(ApplicationState.OFFLINE_RUNLOADING);
                break;
            default:
                break;
        }

    }
}
