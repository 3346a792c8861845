package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.State;

import java.util.EnumSet;

/**
 * State strategy implementation for entering configuration update page.
 * 
 * 
 */
public class UpdateConfigurationStateStrategy extends AbstractStateStrategy {
    
    public UpdateConfigurationStateStrategy(CompassController controller) {
        super(controller, EnumSet.of(ApplicationState.UPDATE_CONFIGURATION));
    }

    
    @Override
    public void onEnter(State old) {
        // nothing to do here
    }
    
    @Override
    protected void onExit(State current) {
        // nothing to do here
    }
    
}
