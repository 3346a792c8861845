/*
 * Watches acquisition settings and moves a free-running acquisition into a restart when any of
 * them changes. add registers this single listener on the acquisition model's auto-trigger
 * property, on a fixed set of board properties plus one property per board parameter id, and on
 * every group and channel. remove undoes the same registrations for the objects present when it
 * runs. Changes from boards, groups and channels first pass through
 * CorrelatedParametersController, which can stop the event; changes from the acquisition model
 * skip that step.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.controller.CompassController;
import it.caen.compass.model.AcquisitionModel;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.Group;
import it.caen.compass.model.I18n;
import it.caen.compass.model.parameters.Parameter;
import it.caen.compass.model.parameters.ParameterDescriptor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

/**
 * Listener monitoring acquisition parameter changes in order to update state.
 */
public class AcquisitionSettingsChangeListener implements PropertyChangeListener {

    private static final Logger LOG = Logger.getLogger(AcquisitionSettingsChangeListener.class.getName());

    /**
     * Gives access to the model whose configuration, state and error events the listener uses.
     */
    private final CompassController controller;

    /**
     * Creates a new listener for the acquisition settings.
     *
     * @param controller controller to add listeners to
     */
    public AcquisitionSettingsChangeListener(CompassController controller) {
        this.controller = controller;
    }

    /**
     * Add listener to all model objects.
     */
    public void add() {
        Configuration config = controller.getModel().getConfiguration();
        // add listener to model
        AcquisitionModel acquisitionModel = config.getAcquisitionModel();
        // Of the acquisition model, only the auto-trigger property is watched.
        acquisitionModel.addPropertyChangeListener("autoTriggerEnabled", this);

        // for each board
        for (int bid = 0, length = config.getBoardList().size(); bid < length; bid++) {
            Board board = config.getBoardList().get(bid);
            // add listener to board parameters
            board.addPropertyChangeListener("active", this);
            board.addPropertyChangeListener("channelList", this);
            board.addPropertyChangeListener("energyMaxBits", this);
            board.addPropertyChangeListener("index", this);
            board.addPropertyChangeListener("label", this);
            board.addPropertyChangeListener("lvdsGroupList", this);
            board.addPropertyChangeListener("priority", this);
            board.addPropertyChangeListener("parameterSet", this);

            board.addPropertyChangeListener("traces", this);
            // Each parameter id is registered as a property name, so value changes of every board
            // parameter reach propertyChange.
            for (Parameter p : board.getParameters()) {
                board.addPropertyChangeListener(p.getId(), this); //listen to parameter values
            }

            // for each group
            for (int gid = 0, count = board.getGroupCount(); gid < count; gid++) {
                Group group = board.getGroupList().get(gid);
                // Groups and channels are registered for all their properties, not for named ones.
                group.addPropertyChangeListener(this);
            }

            // for each channel
            for (int cid = 0, count = board.getChannelCount(); cid < count; cid++) {
                Channel channel = board.getChannelList().get(cid);
                channel.addPropertyChangeListener(this);
            }
        }

        LOG.info("Acquisition settings edit listener added");
    }

    /**
     * Remove listener from all model objects.
     */
    public void remove() {
        Configuration config = controller.getModel().getConfiguration();
        // remove listener from model
        AcquisitionModel acquisitionModel = config.getAcquisitionModel();
        // The names here must match those in add; a name registered there but not removed here
        // would leave the listener attached.
        acquisitionModel.removePropertyChangeListener("autoTriggerEnabled", this);

        // for each board
        for (int bid = 0, length = config.getBoardList().size(); bid < length; bid++) {
            Board board = config.getBoardList().get(bid);
            // remove listener from board parameters
            board.removePropertyChangeListener("active", this);
            board.removePropertyChangeListener("channelList", this);
            board.removePropertyChangeListener("energyMaxBits", this);
            board.removePropertyChangeListener("index", this);
            board.removePropertyChangeListener("label", this);
            board.removePropertyChangeListener("lvdsGroupList", this);
            board.removePropertyChangeListener("priority", this);
            board.removePropertyChangeListener("parameterSet", this);

            board.removePropertyChangeListener("traces", this);
            for (Parameter p : board.getParameters()) {
                board.removePropertyChangeListener(p.getId(), this); //stop listening to parameter values
            }

            // for each group
            for (int gid = 0, count = board.getGroupCount(); gid < count; gid++) {
                Group group = board.getGroupList().get(gid);
                group.removePropertyChangeListener(this);
            }

            // for each channel
            for (int cid = 0, count = board.getChannelCount(); cid < count; cid++) {
                Channel channel = board.getChannelList().get(cid);
                channel.removePropertyChangeListener(this);
            }
        }

        LOG.info("Settings edit listener removed");
    }

    /**
     * Filters the event, lets correlated parameters update, and only in ACQUISITION_FREE switches
     * the state to ACQUISITION_RESTARTING. Any exception is recorded as an error event instead of
     * reaching the object that fired the change.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        try {
            LOG.info(evt.toString());

            Object sourceObj = evt.getSource();
            // A null source becomes an exception that the catch below records as an error event.
            if (sourceObj == null)
                throw new NullPointerException(I18n.getString("controller.configuration.error.source.null", "Event source is null"));

            Configuration config = controller.getModel().getConfiguration();
            AcquisitionModel acquisitionModel = config.getAcquisitionModel();

            if (sourceObj != acquisitionModel) {
                // The property name is looked up as a parameter id; if no descriptor is found, pd
                // is null and the event is not filtered here.
                ParameterDescriptor pd = config.getParameter(evt.getPropertyName());
                // skip MONITOR and READONLY attribute setting
                if (pd != null && (pd.isMonitor() || pd.isReadOnly())) {
                    return;
                }

                // manage correlations updating data and registering
                // new correlated members
                CorrelatedParametersController cpc = new CorrelatedParametersController(controller, evt);
                // A false result ends handling with no state change.
                if (!cpc.call())
                    return;
            }

            ApplicationState state = controller.getModel().getStateModel().getCurrentState();
            switch (state) {
                // For example, editing a channel parameter in ACQUISITION_FREE sets
                // ACQUISITION_RESTARTING; in any other state only the correlation step runs.
                case ACQUISITION_FREE:
                    // a parameter has changed: restart acquisition
                    controller.getModel().getStateModel().setCurrentState(ApplicationState.ACQUISITION_RESTARTING);
                    break;
                default:
            }
        } catch (Exception ex) {
            controller.getModel().getApplicationEventModel().addErrorEvent(ex);
        }
    }

}
