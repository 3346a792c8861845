package it.caen.compass.controller.strategies;

import it.caen.compass.model.State;

/**
 * Definition of application state depending strategy.
 * 
 */

public interface StateStrategy {

    /**
     * Called when leaving an application state.
     * @param current current application state (old application state)
     */
    void exit(State current);
    
    /**
     * Called when entering a new application state.
     * 
     * @param prev previous application state
     */
    void enter(State prev);
    
}
