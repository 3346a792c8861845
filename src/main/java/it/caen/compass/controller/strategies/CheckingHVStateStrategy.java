package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.I18n;
import it.caen.compass.model.State;
import it.caen.compass.view.OptionPane;

import java.util.EnumSet;

public class CheckingHVStateStrategy extends AbstractStateStrategy {

    public CheckingHVStateStrategy(CompassController controller) {
        super(controller, EnumSet.of(ApplicationState.CHECKINGHV));
    }

    @Override
    protected void onEnter(State current) {
        // If HV is on
        if (getController().getModel().getConfiguration().isHVon()) {

            // Asks through an OptionPane whether to leave HV on or turn it off
            boolean hvoff = OptionPane.textOption(
                    I18n.getString("controller.disconnect.hvon"),
                    new String[] {I18n.getString("controller.disconnect.hvon.leave"),
                                    I18n.getString("controller.disconnect.hvon.turnoff")}, 3);
            if (!hvoff) {
                
                // Sets board HV on to false for supported boards
                for (Board board : getController().getModel().getConfiguration().getBoardList()) {
                    if (!board.isSupported("SRV_PARAM_HVCH_ON")) {
                        continue;
                    }
                    board.setValue("SRV_PARAM_HVCH_ON", false);
                    // Sets channel HV status to null
                    for (Channel channel : board.getChannelList()) {
                        channel.setValue("SRV_PARAM_HVCH_ON", null);
                    }
                }
                // Changes application state to committing
                getController().getModel().getStateModel().setCurrentState(ApplicationState.COMMITTING);

                // Changes application state to disconnecting if HV is left on
            } else {
                getController().getModel().getStateModel().setCurrentState(ApplicationState.DISCONNECTING);
            }

            // Changes application state to disconnecting if hv off
        } else {
            getController().getModel().getStateModel().setCurrentState(ApplicationState.DISCONNECTING);
        }
    }

	@Override
	protected void onExit(State old) {
	}
}
