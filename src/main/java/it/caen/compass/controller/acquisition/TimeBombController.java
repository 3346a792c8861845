/*
 * Warns when a board's licence runs out. Unless the licence is valid, the constructor reads the
 * remaining seconds from the server parameter SRV_PARAM_TIMEBOMBDOWNCOUNTER. run() schedules one
 * warning event on the application event model after that delay, and cancel() interrupts a pending
 * one. The delay is fixed at construction, so a fresh count needs a new instance.
 */
package it.caen.compass.controller.acquisition;

import it.caen.compass.controller.CompassController;
import it.caen.compass.model.Board;
import it.caen.compass.model.I18n;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.services.server.ServerParameter;
import it.caen.spectroscopy.DppClient;
import it.caen.spectroscopy.DppParameterDescriptor;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TimeBombController implements Runnable {
	private final CompassController controller;
	private final Board board;
	/**
	 * Seconds until expiry, or -1 when the licence is valid or the client is disconnected; run()
	 * schedules nothing for zero or less.
	 */
	private final long timeToExpire;
	private Future handle = null;

	public TimeBombController(CompassController controller, Board board) {
		this.controller = controller;
		this.board = board;
		if (board.isLicenceValid())
			this.timeToExpire = -1;
		else
			this.timeToExpire = getTimeToExpire();
	}

	@Override
	public void run() {
		if (board.isLicenceValid())
			return;
		if (this.timeToExpire <= 0)
			return;
		if (this.handle != null && (!this.handle.isDone() || !this.handle.isCancelled()))
			return;

		// A new single-thread executor is used for each call. Calling shutdown() right after
		// scheduling still lets the delayed task run, so a count of 3600 warns after one hour, and
		// then the thread ends.
		ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();
		this.handle = exec.schedule(() -> {
			String label = board.getLabel();
			LocalizedException lex = new LocalizedException("Board %s license is now expired",
					"controller.acquisition.timebomb", (label==null?board.getId():label));
			this.controller.getModel().getApplicationEventModel().addWarningEvent(lex);
		}, this.timeToExpire, TimeUnit.SECONDS);
		exec.shutdown();
	}

	public void cancel() {
		if (this.handle != null && !this.handle.isDone() && !this.handle.isCancelled()) {
			// cancel(true) may interrupt a warning already running; with nothing scheduled or
			// already finished, it does nothing.
			this.handle.cancel(true);
			return;
		}
	}

	private String getMessage() {
		String label = board.getLabel();
		return I18n.getString("controller.acquisition.timebomb", "Board %s's license is now expired.",
				(label == null ? board.getId() : label));
	}

	private DppParameterDescriptor getTimBombParameterDescriptor() {
		ServerParameter sp = this.controller.getModel().getServerModel()
				.getServerParameterById("SRV_PARAM_TIMEBOMBDOWNCOUNTER");
		if (sp == null)
			return null;
		return new DppParameterDescriptor(sp.getCode(), sp.getId());
	}

	private long getTimeToExpire() {
		DppClient c = this.controller.getModel().getDppClient();
		if (!c.isConnected())
			return -1;
		try {
			// A missing server parameter makes the descriptor null when passed here. Any exception
			// is rethrown as a LocalizedException out of the constructor.
			return c.getParameter(board.getId(), this.getTimBombParameterDescriptor()).getValueLong();
		} catch (Exception ex) {
			LocalizedException lex = new LocalizedException("Error reading license time to expiration of board %s.",
					"controller.acquisition.timebomb", board.getId());
			lex.initCause(ex);
			throw lex;
		}
	}
}
