/*
 * Starts a reprocessing run from offline data. run() first checks the target run id, which may
 * auto-increment it, refuse it, ask the user before overwriting, or purge the existing DAQ folder.
 * Unless the source is IMPORTED_LIST, it then creates the run folder and writes settings.xml when
 * saving is on. It commits the offline configuration for the data source, and only for
 * OFFLINE_BUFFERS does it start an offline run on the DPP client. Every failure reaches the caller
 * as a LocalizedException.
 */
package it.caen.compass.controller.acquisition;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.PathController;
import it.caen.compass.controller.configuration.CommitOfflineBuffersConfigurationController;
import it.caen.compass.controller.configuration.CommitOfflineListConfigurationController;
import it.caen.compass.controller.configuration.ConfigurationController;
import it.caen.compass.controller.configuration.ConsistencyException;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.DataSource;
import it.caen.compass.model.I18n;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.OfflineModel;
import it.caen.compass.view.OptionPane;
import it.caen.spectroscopy.DppClient;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

public class StartReprocessTask extends Task {

	final private CompassController controller;

	public StartReprocessTask(CompassController controller) {
		super("Start reprocess task");
		// A timeout of -1 is the setting the stop tasks describe as waiting indefinitely for the
		// task to end.
		this.setTimeout(-1);
		this.controller = controller;
	}

	public CompassController getController() {
		return controller;
	}

	@Override
	public void run() {
		try {

			// The run-id check below may write a new run id into this object, and folder creation
			// then reads it from the same object.
			Configuration config = this.getController().getModel().getConfiguration();

			// check config
			if (!this.checkAcquisitionRunEventSave(config)) {
				// A false result means the user declined to overwrite an existing run, so the task
				// is marked cancelled before any folder is made or command sent.
				setCancelled(true);
				return;
			}
			// Imported lists get no run folder and no settings copy. For the other sources the
			// folder must exist first, because saveCurrentRunSettings throws when it is missing.
			if (this.getController().getModel().getProjectDataSource() != DataSource.IMPORTED_LIST) {
				// create run folder
				new CreateAcquisitionRunFolderController(config).call();
				// copy config file in run directory
				if (config.getAcquisitionModel().isEventSavingEnabled()
						|| config.getAcquisitionModel().isSpectraSavingEnabled()) {
					saveCurrentRunSettings();
				}
			}

			// The commit finishes, or throws, before any start command is sent below.
			this.initOfflineRun();

			if (this.isCancelled())
				return;

			switch (this.getController().getModel().getProjectDataSource()) {
			case OFFLINE_BUFFERS:
				DppClient client = this.getController().getModel().getDppClient();
				// Run saving on the server is cleared with null before an offline buffer run
				// starts.
				client.setRunSave(null);
				OfflineModel offlineModel = this.getController().getModel().getOfflineModel();
				client.startOfflineRun(offlineModel.isRealTimePlayback());
				break;
			case IMPORTED_LIST:
				break;
			case OFFLINE_LIST:
				break;
			default:
				break;
			}
		} catch (LocalizedException ex) {
			// LocalizedExceptions pass through unchanged, consistency errors are rewrapped with
			// their localized text, and anything else becomes a generic start error with the
			// original as cause.
			throw ex;
		} catch (ConsistencyException ex) {
			throw new LocalizedException(ex.toLocalizedString(), ex);
		} catch (Exception ex) {
			LocalizedException lex = new LocalizedException("An error occurred sending start command",
					"task.acquisition.start.error.generic");
			lex.initCause(ex);
			throw lex;
		}
	}

	/**
	 * Returns false only when the user refuses to overwrite; every other path returns true or
	 * throws. With event and spectra saving both off, only the OFFLINE_BUFFERS input file is
	 * checked.
	 */
	@SuppressWarnings("unused")
	private boolean checkAcquisitionRunEventSave(Configuration config) throws LocalizedException {
		try {
			if (this.getController().getModel().getProjectDataSource() == DataSource.OFFLINE_BUFFERS) {
				// An offline buffer run has nothing to read without an input file, so this fails
				// before any folder is touched.
				if (config.getAcquisitionModel().getInputDataFile() == null) {
					throw new LocalizedException("Input data file not set",
							"task.acquisition.start.error.offline.noinput");
				}
			}

			if (config.getAcquisitionModel().isEventSavingEnabled() || config.getAcquisitionModel().isSpectraSavingEnabled()) {
				// check if runId exist
				boolean exists = new RunIdExistenceCheckController(config).call();
				// runId exist
				if (exists) {
					// check auto increment enabled
					if (config.getAcquisitionModel().isAutoIncrementRunId()) {
						String nextId = config.getAcquisitionModel().getRunId();
						// Each candidate is derived from the previous one and checked again; only
						// the first free id is written back to the configuration.
						do {
							nextId = new RunIdAutoIncrementController(nextId).call();
							exists = new RunIdExistenceCheckController(config, nextId).call();
						} while (exists);
						config.getAcquisitionModel().setRunId(nextId);
						return true;
					}
					// Without auto increment, an existing id is refused outright when the input
					// file lies inside that run's DAQ folder; otherwise the user is asked to
					// confirm.
					if (this.isSameRunId(config)) {
						throw new LocalizedException("Cannot save data in the same folder of the source",
								"task.acquisition.start.error.offline.samerun");
					}
					// ask for confirmation before overwriting
					if (!OptionPane.confirm("<html>" + I18n.getString("task.acquisition.confirm.overwrite.line1") + "<br>"
							+ I18n.getString("task.acquisition.confirm.overwrite.line2") + "</html>"))
						return false;
					else {
						// need to empty DAQ folder before acquisition
						Path directory = new PathController(config).getCurrentRunDaqFolder();
						// Removes the tree, including the folder itself, then falls through to
						// return true; for non-imported sources run() creates the folder again.
						purge(directory);
					}
				} else {
					// continue
					return true;
				}
			}
			return true;
		} catch (LocalizedException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new LocalizedException("Acquisition run check failed.", "task.acquisition.start.error.runcheck", ex);
		}
	}

	/**
	 * Resolves the input file against the project folder and tests it with Path.startsWith, which
	 * compares whole name elements. A sibling folder whose name merely begins with the same text
	 * therefore does not match.
	 */
	private boolean isSameRunId(Configuration config) {
		PathController pc = new PathController(config);
		Path inputDataFolder = pc.getProjectFolderPath();
		if (inputDataFolder == null) {
			throw new LocalizedException("Input data file is null", "error.inputdatafile.null");
		}
		Path inputDataFile = inputDataFolder.resolve(config.getAcquisitionModel().getInputDataFile());
		String runId = config.getAcquisitionModel().getRunId();
		Path p = pc.getDaqFolderPathForId(runId);
		if (inputDataFile.startsWith(p)) {
			return true;
		}
		return false;
	}

	/**
	 * Save current configuration settings in the settings file under current DAQ folder.
	 *
	 * @throws LocalizedException
	 *             save error
	 */
	private void saveCurrentRunSettings() throws LocalizedException {
		// prepare current run DAQ path
		PathController pc = new PathController(getController().getModel().getConfiguration());
		Path folder = pc.getCurrentRunDaqFolder().toAbsolutePath().normalize();
		if (Files.notExists(folder)) {
			throw new LocalizedException("Folder " + folder + " is missing",
					"task.acquisition.start.error.daq.folder.missing", new FileNotFoundException(folder.toString()));
		}
		try {
			// register DAQ settings in the folder
			ConfigurationController.save(folder.resolve("settings.xml"),
					getController().getModel().getConfiguration().saveToMemento());
		} catch (IOException ex) {
			throw new LocalizedException("Cannot save current settings in folder " + folder,
					"task.acquisition.start.error.daq.settings.io", ex);
		}
	}

	/**
	 * Sources not listed, like IMPORTED_LIST, need no commit. Errors other than LocalizedException
	 * are wrapped with a reprocessing commit message.
	 */
	private void initOfflineRun() {
		try {
			switch (this.getController().getModel().getProjectDataSource()) {
			case OFFLINE_BUFFERS:
				new CommitOfflineBuffersConfigurationController(this.getController()).call();
				break;
			case IMPORTED_LIST:
				// do nothing
				break;
			case OFFLINE_LIST:
				new CommitOfflineListConfigurationController(this.getController()).call();
				break;
			}
		} catch (LocalizedException ex) {
			throw ex;
		} catch (Exception ex) {
			LocalizedException lex = new LocalizedException("Error during committing of offline configuration",
					"task.reprocessing.start.commit.error");
			lex.initCause(ex);
			throw lex;
		}
	}

	/**
	 * Files are deleted as they are visited and each directory only in postVisitDirectory, so it
	 * is already empty. The first failure, such as a locked file, stops the walk and is rethrown;
	 * files removed before it stay removed.
	 */
	private void purge(final Path directory) throws LocalizedException {
		// purge folder
		try {
			Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {

				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					Files.delete(file);
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
					Files.delete(dir);
					return FileVisitResult.CONTINUE;
				}
			});
		} catch (Exception ex) {
			throw new LocalizedException("Error while removing path " + directory
					+ ", please check if it is open in other applications.", "task.acquisition.start.error.purge", ex);
		}
	}

}
