/*
 * Keeps an imported-list settings listener attached only while LIST_OPEN is current, adding it on
 * entry and removing it on exit.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.configuration.ImportedListSettingsChangeListener;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.State;

import java.util.EnumSet;

public class ListOpenStateStrategy extends AbstractStateStrategy {

    private final ImportedListSettingsChangeListener ilscListener;

    public ListOpenStateStrategy(CompassController controller) {
        super(controller, EnumSet.of(ApplicationState.LIST_OPEN));
        // The listener is built once from the model and reused on every entry.
        this.ilscListener = new ImportedListSettingsChangeListener(controller.getModel());
    }

    @Override
    protected void onEnter(State current) {
        ilscListener.add();
    }

    @Override
    public void onExit(State old) {
        ilscListener.remove();
    }

}
