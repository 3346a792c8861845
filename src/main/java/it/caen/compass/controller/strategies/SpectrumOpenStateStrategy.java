/*
 * While the application is in SPECTRUM_OPEN, an ImportedSpectrumSettingsChangeListener built from
 * the model is attached on entry and detached on exit. The same listener instance is reused each
 * time the state is entered.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.configuration.ImportedSpectrumSettingsChangeListener;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.State;

import java.util.EnumSet;

public class SpectrumOpenStateStrategy extends AbstractStateStrategy {
    
    private final ImportedSpectrumSettingsChangeListener isscListener;
    
    public SpectrumOpenStateStrategy(CompassController controller) {
        super(controller, EnumSet.of(ApplicationState.SPECTRUM_OPEN));
        isscListener = new ImportedSpectrumSettingsChangeListener(controller.getModel());
    }

    @Override
    protected void onEnter(State current) {
        isscListener.add();
    }

    @Override
    public void onExit(State old) {
        isscListener.remove();
    }
}
