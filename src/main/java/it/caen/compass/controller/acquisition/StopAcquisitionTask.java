/*
 * Stops a running acquisition. run() cancels the timed run, sends the stop command to the DPP
 * client and records the stop time. Then, whether or not that worked, it disables run saving,
 * zeroes board readout rates, resets channel and virtual channel statistics and stops or pauses
 * the plotter. Cleanup failures are only logged so later steps still run.
 */
package it.caen.compass.controller.acquisition;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.I18n;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.VirtualChannelsModel;
import it.caen.compass.model.statistics.AcquisitionStatisticsModel;

import java.time.Instant;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StopAcquisitionTask extends Task {

	private final static Logger LOG = Logger.getLogger(StopAcquisitionTask.class.getName());

	private final CompassController controller;

	/**
	 * Chooses a plotter pause instead of a stop at the end of run().
	 */
	private boolean restarting;

	public StopAcquisitionTask(CompassController controller, boolean restarting) {
		super("Stop acquisition task");
		this.setTimeout(-1); // wait indefinitely for task termination
		this.controller = controller;
		this.restarting = restarting;
	}

	public StopAcquisitionTask(CompassController controller) {
		this(controller, false);
	}

	public CompassController getController() {
		return controller;
	}

	@Override
	public void run() {
		Configuration config = this.getController().getModel().getConfiguration();
		AcquisitionStatisticsModel stats = config.getAcquisitionModel().getStatistics();
		// Cancelled before the stop command, so it is cancelled even if that command fails.
		this.getController().getTimedRunController().cancel();
		try {
			// stop DPP server
			this.getController().getModel().getDppClient().stopAcquisition();

			// set statistics
			stats.setStopTime(Instant.now());
		} catch (Exception ex) {
			// The stop time is set only if stopAcquisition returned normally. The finally block
			// still runs before this exception leaves.
			throw new LocalizedException("An error occurred sending stop command", "task.acquisition.stop.error.stop",
					ex);
		} finally {
			// Each cleanup step has its own try, so one failure does not skip the next.
			try {
				// disable run save on server
				this.getController().getModel().getDppClient().setRunSave(null);
			} catch (Exception ex) {
				LOG.log(Level.WARNING, I18n.getString("task.acquisition.stop.error.runsave",
						"Error disabling run save on dpp server"), ex);
			}

			try {
				// reset statistics
				List<Board> boards = config.getBoardList();
				for (Board board : boards) {
					board.getStatistics().setReadoutRate(0.0);

					List<Channel> channels = board.getChannelList();
					for (Channel channel : channels) {
						channel.getStatistics().reset();
					}
				}

				VirtualChannelsModel virtualChannel = config.getVirtualChannelsModel();
				virtualChannel.getStatistics().reset();
			} catch (Exception ex) {
				LOG.log(Level.WARNING, "Error resetting statistics after stopping acquisition", ex);
			}

			// stop plotter
			if (restarting) {
				// Both branches wait for the analysis to stop; only the command differs. These
				// calls sit outside any try, so an exception here replaces one thrown by the stop
				// command.
				this.getController().getModel().getPlotter().sendPauseAcquisition();
				this.getController().getModel().getPlotter().waitStoppedAnalysis();
			} else {
				this.getController().getModel().getPlotter().sendStopAcquisition();
				this.getController().getModel().getPlotter().waitStoppedAnalysis();
			}
		}
	}
}
