/*
 * Stops a reprocessing run: only an OFFLINE_BUFFERS source gets a stop command on the DPP client,
 * and the stop time is recorded. The finally block then resets board, channel and virtual channel
 * statistics and stops the plotter, whatever happened before. Unlike the acquisition stop, it
 * leaves the timed run and run saving untouched and never pauses the plotter.
 */
package it.caen.compass.controller.acquisition;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.VirtualChannelsModel;
import it.caen.compass.model.statistics.AcquisitionStatisticsModel;

import java.time.Instant;
import java.util.List;
import java.util.logging.Level;

public class StopReprocessTask extends Task {

	private final CompassController controller;

	public StopReprocessTask(CompassController controller) {
		super("Stop reprocess task");
		this.setTimeout(-1); // wait indefinitely for task termination
		this.controller = controller;
	}

	public CompassController getController() {
		return controller;
	}

	@Override
	public void run() {
		Configuration config = this.getController().getModel().getConfiguration();
		AcquisitionStatisticsModel stats = config.getAcquisitionModel().getStatistics();
		try {
			// stop DPP server
			switch (this.getController().getModel().getProjectDataSource()) {
			// Imported and offline list sources send nothing here; the stop time is still recorded
			// for them.
			case OFFLINE_BUFFERS:
				this.getController().getModel().getDppClient().stopAcquisition();
				break;
			case IMPORTED_LIST:
				break;
			case OFFLINE_LIST:
				break;
			default:
				break;
			}

			// set statistics
			stats.setStopTime(Instant.now());
		} catch (Exception ex) {
			// Thrown only after the finally block has reset statistics and stopped the plotter.
			throw new LocalizedException("An error occurred sending stop command", "task.acquisition.stop.error.stop",
					ex);
		} finally {
			try {
				// reset statistics
				List<Board> boards = config.getBoardList();
				for (Board board : boards) {
					// A failure partway through leaves later boards and channels unreset and is
					// only logged.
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
			this.getController().getModel().getPlotter().sendStopAcquisition();
			// Outside any try: a plotter exception propagates and replaces a pending stop error.
			this.getController().getModel().getPlotter().waitStoppedAnalysis();
		}
	}
}
