/*
 * Collects register addresses and then, when run in the ONLINE state, asks the user for a file and
 * writes each readable register as a hex address and value pair. Acquisition states and other
 * states raise a LocalizedException instead.
 */
package it.caen.compass.controller.registers;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.I18n;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.view.OptionPane;
import it.caen.spectroscopy.DppClient;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFileChooser;

public class DumpRegisterMapRunnable implements Runnable {

	/**
	 * This is a HashSet, so duplicate addresses collapse and lines are written in its iteration
	 * order, not sorted by address.
	 */
	private final Set<Integer> addresses;

	private final Board board;

	private final CompassModel model;

	public DumpRegisterMapRunnable(CompassModel model, Board board) {
		addresses = new HashSet<>();
		this.model = model;
		this.board = board;
	}

	public void add(int address) {
		addresses.add(address);
	}

	/**
	 * The upper bound is excluded, and nothing is added when to is not above from.
	 */
	public void addRange(int from, int to) {
		for (int i = from; i < to; i++) {
			addresses.add(i);
		}
	}

	@Override
	public void run() {
		ApplicationState state = (ApplicationState) model.getStateModel().getCurrentState();
		switch (state) {
			case ONLINE:
				DppClient client = model.getDppClient();
				if (model.getStateModel().getCurrentState() != ApplicationState.ONLINE) {
					throw new LocalizedException("Connection error", "controller.registermap.dump.error.disconnected");
				}
				// A null path means the dialog was cancelled or nothing was chosen, and the dump
				// then ends without writing anything or raising an error.
				Path file = getDestinationFile();
				if (file == null) {
					return;
				}
				if (Files.exists(file)) {
					boolean overwrite = OptionPane.ask(I18n.getString("controller.overwrite.confirm"));
					if (!overwrite) {
						return;
					}
				}
				try {
					Files.deleteIfExists(file);
				} catch (IOException ex) {
					throw new LocalizedException("An error occurred deleting %s", "controller.registermap.dump.error.delete",
							file.toAbsolutePath().toString(), ex);
				}
				String id = board.getId();
				try (PrintWriter pw = new PrintWriter(Files.newOutputStream(file))) {
					pw.write(String.format("Address Value\n"));
					for (Integer address : addresses) {
						try {
							int value = client.readRegister(id, address);
							if (value != -1) {
								pw.write(String.format("0x%04X 0x%08X\n", address, value));
							} else {
								continue;
							}
						} catch (Exception e) {
							continue;
						}
					}
				} catch (Exception ex) {
					// A failure opening or writing the file becomes a LocalizedException naming
					// its absolute path, and try-with-resources closes the writer either way.
					throw new LocalizedException("An error occurred writing to %s", "controller.registermap.dump.error.write",
							file.toAbsolutePath().toString(), ex);
				}
				break;

			case ACQUISITION_FREE:
			case ACQUISITION_TIMED:
				throw new LocalizedException("Cannot dump registers during acquisition", "controller.registermap.dump.error.acquiringstate");
			default:
				throw new LocalizedException("Cannot dump registers in state %s", "controller.registermap.dump.error.illegalstate",
						state.getLocalizedName());
		}
	}

	private Path getDestinationFile() {
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// Anything but approval yields null.
		int value = fc.showOpenDialog(null);
		if (value != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File selectedFile = fc.getSelectedFile();
		return selectedFile != null ? fc.getSelectedFile().toPath() : null;
	}
}
