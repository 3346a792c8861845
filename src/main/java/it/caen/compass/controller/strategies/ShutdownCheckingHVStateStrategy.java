/*
 * Checks high voltage before shutdown. If the configuration reports HV on, the user chooses
 * between leaving it on and turning it off. Turning it off clears the HV parameter on each board
 * that supports it and on that board's channels, then goes to COMMITTING. Leaving it on goes
 * straight to SHUTDOWN. With HV off, shutdown proceeds at once, after first deleting the project's
 * .compass/settings.xml when the previous state was SPECTRUM_OPEN or SPECTRASUM_OPEN.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.I18n;
import it.caen.compass.model.State;
import it.caen.compass.view.OptionPane;

import java.io.File;
import java.util.EnumSet;

public class ShutdownCheckingHVStateStrategy extends AbstractStateStrategy {

    public ShutdownCheckingHVStateStrategy(CompassController controller)
    {
        super(controller, EnumSet.of(ApplicationState.SHUTDOWN_CHECKINGHV));
    }

    @Override
    protected void onEnter(State oldState)
    {
        if (getController().getModel().getConfiguration().isHVon()) {
            String[] options = {
                I18n.getString("controller.disconnect.hvon.leave"),
                I18n.getString("controller.disconnect.hvon.turnoff")
            };
            // A false result from textOption leads to switching HV off; a true result leads
            // straight to SHUTDOWN.
            if (!OptionPane.textOption(I18n.getString("controller.disconnect.hvon"), options, 3)) {
                for (Board board : getController().getModel().getConfiguration().getBoardList()) {
                    // Boards that do not support the parameter are skipped entirely, and so are
                    // their channels.
                    if (!board.isSupported("SRV_PARAM_HVCH_ON")) {
                        continue;
                    }
                    board.setValue("SRV_PARAM_HVCH_ON", Boolean.FALSE);
                    for (Channel channel : board.getChannelList()) {
                        // Each channel's value is set to null, while the board's own value is set
                        // to Boolean.FALSE.
                        channel.setValue("SRV_PARAM_HVCH_ON", null);
                    }
                }
                // After changing the values the state goes to COMMITTING instead of SHUTDOWN.
                setCurrentState(ApplicationState.COMMITTING);
            }
            else {
                setCurrentState(ApplicationState.SHUTDOWN);
            }
        }
        else {
            if (getPreviousState() == ApplicationState.SPECTRUM_OPEN
                    || getPreviousState() == ApplicationState.SPECTRASUM_OPEN) {
                File configFile = getController().getModel().getProjectFolder().resolve(".compass").resolve("settings.xml").toFile();
                // The boolean result of delete is ignored, so a missing file or a failed delete
                // does not stop the move to SHUTDOWN.
                configFile.delete();
            }
            setCurrentState(ApplicationState.SHUTDOWN);
        }
    }

    @Override
    protected void onExit(State newState)
    {
    }

}
