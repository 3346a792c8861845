/*
 * Turns any user edit of an offline-buffers project into a move to COMMITTING. listen(add) walks
 * several models and registers or unregisters this listener on each of them. These are the
 * configuration, its acquisition, time-correlation and virtual-channel models, each board's named
 * properties and parameter ids, and each board's channels, groups and VGAs. remove only detaches
 * from the boards and parameters it finds at the moment it is called, so the board list must not
 * change between add and remove. propertyChange filters out monitor and read-only parameters
 * before it changes the state.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.parameters.Parameter;
import it.caen.compass.model.parameters.ParameterDescriptor;
import it.caen.pattern.mvc.Model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class listens for all the settings changed for an opened project in
 * OFFLINE_BUFFERS mode (the same set as {@link SettingsChangeListener}) so
 * that the application can automatically set the state
 * {@link ApplicationState#COMMITTING}.
 */
public class OfflineBuffersSettingsChangeListener implements PropertyChangeListener {

    private static final Logger LOG = Logger.getLogger(OfflineBuffersSettingsChangeListener.class.getName());

    /**
     * Boards are listened to only by property name: these fixed names plus, in listen, each
     * board's own parameter ids. Any other property a board fires is ignored.
     */
    private static final String[] BOARD_PROPERTIES = {"active", "channelList", "energyMaxBits", "index",
        "label", "lvdsGroupList", "priority", "parameterSet", "traces"};

    private final CompassModel model;

    public OfflineBuffersSettingsChangeListener(CompassModel model) {
        this.model = model;
    }

    /**
     * Add the listeners to the configuration, the boards and their parts
     */
    public void add() {
        listen(true);
        LOG.info("Offline buffers settings edit listener added");
    }

    /**
     * Remove all the listeners
     */
    public void remove() {
        listen(false);
        LOG.info("Offline buffers settings edit listener removed");
    }

    private void listen(boolean add) {
        Configuration config = model.getConfiguration();
        // The list is a mutable copy because each board's channels, groups and VGAs are appended
        // below. These models get the unnamed listener, so every property they fire counts as an
        // edit.
        List<Model> models = new ArrayList<>(List.of(config, config.getAcquisitionModel(),
                config.getTimeCorrelationsModel(), config.getVirtualChannelsModel()));
        for (Board brd : config.getBoardList()) {
            List<String> properties = new ArrayList<>(List.of(BOARD_PROPERTIES));
            // Parameter ids are collected per board, so a board without parameters is only watched
            // on the fixed names.
            for (Parameter p : brd.getParameters()) {
                properties.add(p.getId());
            }
            for (String p : properties) {
                if (add) {
                    brd.addPropertyChangeListener(p, this);
                } else {
                    brd.removePropertyChangeListener(p, this);
                }
            }
            models.addAll(brd.getChannelList());
            models.addAll(brd.getGroupList());
            models.addAll(brd.getVgaList());
        }
        for (Model m : models) {
            if (add) {
                m.addPropertyChangeListener(this);
            } else {
                m.removePropertyChangeListener(this);
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The property name is looked up as a parameter id. Names that are not parameter ids give
        // null and always lead to COMMITTING, while monitor or read-only parameters return early,
        // so changes to them never start a commit.
        ParameterDescriptor pd = model.getConfiguration().getParameter(evt.getPropertyName());
        if (pd != null && (pd.isMonitor() || pd.isReadOnly())) {
            return;
        }
        LOG.info(evt.toString());
        // The state is set on every qualifying event, even when the application is already in
        // COMMITTING.
        model.getStateModel().setCurrentState(ApplicationState.COMMITTING);
    }
}
