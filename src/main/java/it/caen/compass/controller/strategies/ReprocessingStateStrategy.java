/*
 * On entering REPROCESSING, stamps the acquisition statistics with the current start time; this
 * strategy queues no task and sets no state itself.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.State;

import java.time.Instant;
import java.util.EnumSet;

public class ReprocessingStateStrategy extends AbstractStateStrategy {

    public ReprocessingStateStrategy(CompassController controller)
    {
        super(controller,
                EnumSet.of(ApplicationState.REPROCESSING));
    }

    @Override
    protected void onEnter(State oldState) throws Exception
    {
        // Instant.now() reads the system clock, so the start time records the moment this state
        // was entered.
        getController().getModel().getConfiguration().getAcquisitionModel()
                .getStatistics()
                .setStartTime(Instant.now());
    }

    @Override
    protected void onExit(State oldState)
    {
    }

}
