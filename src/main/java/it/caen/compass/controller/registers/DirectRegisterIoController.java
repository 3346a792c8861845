/*
 * Reads and writes single registers of one board through the model's DPP client, and dumps a fixed
 * address set to a file. Hardware is reached only in the ONLINE state with an ONLINE project data
 * source. Acquisition states, other states and client failures all end in a LocalizedException.
 */
package it.caen.compass.controller.registers;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.DataSource;
import it.caen.compass.model.LocalizedException;
import it.caen.spectroscopy.DppClient;

/**
 * Direct register read/write/dump through the DPP client.
 */
public class DirectRegisterIoController implements RegisterIoController {

	/**
	 * The board whose registers are accessed
	 */
	private final Board board;

	/**
	 * The model is queried at every call for the state, the data source and the client, so none of
	 * them is cached here.
	 */
	private final CompassModel model;

	/**
	 * Builds a new DRP controller.
	 * 
	 * @param controller
	 *            the application model
	 * @param board
	 *            the board whose registers are accessed
	 */
	public DirectRegisterIoController(CompassModel controller, Board board) {
		this.model = controller;
		this.board = board;
	}

	@Override
	public int read(int address) {
		// The current state is cast to ApplicationState, so the state model must hold values of
		// that enum here.
		ApplicationState state = (ApplicationState) model.getStateModel().getCurrentState();
		switch (state) {
			case ONLINE:
				// Being in the ONLINE state is not enough, because a project whose data source is
				// not ONLINE is refused before the client is touched.
				if (model.getProjectDataSource() != DataSource.ONLINE) {
					throw new LocalizedException("Cannot read registers in offline mode",
							"controller.registermap.read.error.offline");
				}
				DppClient client = model.getDppClient();
				try {
					return client.readRegister(board.getId(), address);
				} catch (Exception ex) {
					// Any exception from the client, checked or not, becomes a LocalizedException
					// built with the original exception.
					throw new LocalizedException("Error reading register", "controller.registermap.read.error.generic", ex);
				}

			case ACQUISITION_FREE:
			case ACQUISITION_TIMED:
				throw new LocalizedException("Cannot read registers during acquisition",
						"controller.registermap.read.error.acquiringstate");
			default:
				throw new LocalizedException("Cannot read registers in state %s",
						"controller.registermap.read.error.illegalstate", state.getLocalizedName());
		}
	}

	@Override
	public void write(int address, int value) {
		ApplicationState state = (ApplicationState) model.getStateModel().getCurrentState();
		switch (state) {
			case ONLINE:
				if (model.getProjectDataSource() != DataSource.ONLINE) {
					throw new LocalizedException("Cannot write registers in offline mode",
							"controller.registermap.write.error.offline");
				}
				DppClient client = model.getDppClient();
				try {
					client.writeRegister(board.getId(), address, value);
				} catch (Exception ex) {
					throw new LocalizedException("Error writing register", "controller.registermap.wrote.error.generic", ex);
				}
				break;
			case ACQUISITION_FREE:
			case ACQUISITION_TIMED:
				throw new LocalizedException("Cannot write registers during acquisition",
						"controller.registermap.write.error.acquiringstate");
			default:
				throw new LocalizedException("Cannot write registers in state %s",
						"controller.registermap.write.error.illegalstate", state.getLocalizedName());
		}
	}

	@Override
	public void dump() {
		// The dump runs on the calling thread. addRange excludes its upper bound: 4096 to 8191
		// adds 0x1000 to 0x1FFE, and 33024 to 33279 adds 0x8100 to 0x81FE.
		DumpRegisterMapRunnable r = new DumpRegisterMapRunnable(model, board);
		r.addRange(4096, 8191);

		r.add(32768);
		r.add(32780);

		r.addRange(33024, 33279);
		r.addRange(61184, 61439);
		r.run();
	}
}
