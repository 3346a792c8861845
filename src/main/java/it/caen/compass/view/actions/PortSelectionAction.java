/*
 * An action that opens the port selection dialog through the application controller. At
 * construction it takes a localized name and is enabled only in the online and two offline
 * application states.
 */
package it.caen.compass.view.actions;

import it.caen.compass.CompassApp;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.I18n;

import java.awt.event.ActionEvent;
import java.util.EnumSet;

/**
 * Logical action: Show ports selection dialog.
 *
 */
public class PortSelectionAction extends FrontendAction {

    public PortSelectionAction() {
        super();
        init();
    }

    @Override
    public void call(ActionEvent e) {
        // The event argument is not used, so every trigger opens the same dialog.
        CompassApp.getInstance()
                  .getController()
                  .getPortSelectionController()
                  .showPortSelectionDialog();
    }

    /**
     * Set action status conditions.
     */
    private void init() {
        // Initialize properties:
        updateLocale();
        // Set enabled states:
        setEnabledStates(EnumSet.of(
                ApplicationState.ONLINE,
                ApplicationState.OFFLINE_BUFFERS,
                ApplicationState.OFFLINE_LIST
        ));
    }

    /**
     * Looks up the display name by key in I18n; init runs it once during construction.
     */
    public void updateLocale() {
        setName(I18n.getString("view.actions.port_selection.name"));
    }

}
