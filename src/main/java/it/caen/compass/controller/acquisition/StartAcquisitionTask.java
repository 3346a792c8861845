/*
 * Starts an acquisition as a Task. run clears the client's run-save path and resolves run-id
 * conflicts, then creates the run folders and saves settings.xml when event or spectra saving is
 * on. initOnlineRun then commits the configuration, sets the run-save path, checks boards and
 * licences and runs free writes. Only after that does run send the start command to the DppClient,
 * with a start or restart notice to the plotter. A declined confirmation dialog marks the task
 * cancelled and stops it before the start command; failures surface as LocalizedException.
 */
package it.caen.compass.controller.acquisition;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.PathController;
import it.caen.compass.controller.configuration.CommitConfigurationController;
import it.caen.compass.controller.configuration.ConfigurationController;
import it.caen.compass.controller.configuration.ConsistencyException;
import it.caen.compass.controller.configuration.FreeWritesController;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.AcquisitionModel;
import it.caen.compass.model.Board;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.DataSource;
import it.caen.compass.model.I18n;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.view.OptionPane;
import it.caen.spectroscopy.DppClient;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class StartAcquisitionTask extends Task {

    private final CompassController controller;
    /**
     * When true, an existing run folder is reused as it is, the licence checks, prompts and
     * TimeBombController registration are skipped, and the plotter gets sendRestartAcquisition.
     */
    private final boolean restarting;

    public StartAcquisitionTask(CompassController controller, boolean restarting) {
        super("Start acquisition task");
        this.setTimeout(-1L);
        this.controller = controller;
        this.restarting = restarting;
    }

    public StartAcquisitionTask(CompassController controller) {
        this(controller, false);
    }

    public CompassController getController() {
        return controller;
    }

    @Override
    public void run() {
        try {

            DppClient client = this.getController().getModel().getDppClient();
            // Resets the run-save path before any check; setRunSave sets it again after the
            // configuration has been committed.
            client.setRunSave(null);

            Configuration config = this.getController().getModel().getConfiguration();
            // False only when the user declines to overwrite an existing run folder.
            if (!this.checkAcquisitionRunEventSave(config)) {
                this.setCancelled(true);
                return;
            }
            // Runs after the check, which may have purged the old run folder or stored a new run
            // id in the acquisition model.
            new CreateAcquisitionRunFolderController(config).call();

            AcquisitionModel daq = config.getAcquisitionModel();

            // saveCurrentRunSettings requires the run DAQ folder, which the previous step has just
            // created.
            if (daq.isEventSavingEnabled() || daq.isSpectraSavingEnabled()) {
                this.saveCurrentRunSettings();
            }

            config.setLastCommittedConfiguration(null);

            this.initOnlineRun(config);
            // initOnlineRun marks the task cancelled when a licence prompt is declined, and then
            // no start command is sent.
            if (this.isCancelled()) {
                return;
            }
            // isSynchronous decides whether the boards are started together or one by one.
            this.getController().getModel().getDppClient().startAcquisition(isSynchronous());
            if (restarting) {
                this.getController().getModel().getPlotter().sendRestartAcquisition();
            } else {
                this.getController().getModel().getPlotter().sendStartAcquisition();
            }
        } catch (LocalizedException ex) {
            throw ex;
        } catch (ConsistencyException ex) {
            throw new LocalizedException(ex.toLocalizedString(), ex);
        } catch (Exception ex) {
            LocalizedException lex = new LocalizedException(
                    "An error occurred sending start command",
                    "task.acquisition.start.error.generic"
            );
            // Any other failure becomes a generic start error, with the original exception
            // attached as the cause.
            lex.initCause(ex);
            throw lex;
        }
    }

    /**
     * Writes the configuration memento as settings.xml in the current run DAQ folder; a missing
     * folder or a write error becomes a LocalizedException.
     */
    private void saveCurrentRunSettings() throws LocalizedException {
        PathController pc = new PathController(this.getController().getModel().getConfiguration());
        Path folder = pc.getCurrentRunDaqFolder().toAbsolutePath().normalize();
        if (Files.notExists(folder)) {
            throw new LocalizedException("Folder " + folder + " is missing",
                    "task.acquisition.start.error.daq.folder.missing",
                    new FileNotFoundException(folder.toString()));
        }
        try {
            ConfigurationController.save(folder.resolve("settings.xml"), this.getController().getModel().getConfiguration().saveToMemento());
        } catch (IOException ex) {
            throw new LocalizedException("Cannot save current settings in folder " + folder,
                    "task.acquisition.start.error.daq.settings.io", ex);
        }
    }

    /**
     * Zero-padded H:mm:ss without a day field: 3725000 ms gives 1:02:05, and 25 hours gives
     * 25:00:00.
     */
    private String formatTime(long millis) {
        return DurationFormatUtils.formatDuration(millis, "H:mm:ss", true);
    }

    /**
     * Needs at least one active board and at least one connected board, not necessarily the same
     * board. An empty list fails the first test.
     */
    private void checkBoards(List<Board> boards) throws LocalizedException {
        boolean active = false;
        for (Board b : boards) {
            if (b.isActive()) {
                active = true;
                break;
            }
        }
        if (!active) {
            throw new LocalizedException("No active board has been found", "task.acquisition.start.error.noactiveboard");
        }

        boolean connected = false;
        for (Board b : boards) {
            if (b.isConnected()) {
                connected = true;
                break;
            }
        }
        if (!connected) {
            throw new LocalizedException("No connected board has been found",
                    "task.acquisition.start.error.noconnectedboard");
        }
    }

    /**
     * Deletes every file, then each directory once its contents are gone, ending with the
     * directory itself. The first deletion error stops the walk and is reported as a
     * LocalizedException.
     */
    private void purge(Path directory) throws LocalizedException {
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
            throw new LocalizedException("Error while removing path " + directory + ", please check if it is "
                    + "open in other applications.", "task.acquisition.start.error.purge", ex);
        }
    }

    /**
     * Returns true with nothing changed when no saving is enabled, when the run folder does not
     * exist yet, or when restarting. With auto-increment on, it moves to the first free run id.
     * Otherwise it asks the user and purges the old folder, returning false only if the user
     * declines.
     */
    private boolean checkAcquisitionRunEventSave(Configuration config) throws LocalizedException {
        try {
            if (!config.getAcquisitionModel().isEventSavingEnabled() && !config.getAcquisitionModel().isSpectraSavingEnabled()) {
                return true;
            }

            if (!new RunIdExistenceCheckController(config).call()) {
                return true;
            }

            if (this.restarting) {
                return true;
            }

            if (config.getAcquisitionModel().isAutoIncrementRunId()) {
                String nextId = config.getAcquisitionModel().getRunId();
                // At least one increment always happens, because the current id is known to exist.
                // With run_3, run_4 and run_5 on disk, the id becomes run_6.
                do {
                    nextId = new RunIdAutoIncrementController(nextId).call();
                } while (new RunIdExistenceCheckController(config, nextId).call());
                config.getAcquisitionModel().setRunId(nextId);
                return true;
            }

            if (!OptionPane.confirm("<html>" + I18n.getString("task.acquisition.confirm.overwrite.line1")
                    + "<br>" + I18n.getString("task.acquisition.confirm.overwrite.line2") + "</html>")) {
                return false;
            }

            // Cleared only after the user confirms, so declining leaves the old data untouched.
            Path directory = new PathController(config).getCurrentRunDaqFolder();
            purge(directory);
            return true;
        } catch (LocalizedException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new LocalizedException("Acquisition run check failed.", "task.acquisition.start.error.runcheck", ex);
        }
    }

    /**
     * With offline saving enabled, the offline output folder must be writable, and the client gets
     * the absolute path of a run entry inside it; otherwise the path is cleared.
     */
    private void setRunSave() throws Exception {
        Configuration config = controller.getModel().getConfiguration();
        DppClient client = this.controller.getModel().getDppClient();
        boolean saveOfflineEnable = config.getAcquisitionModel().isSaveOffline();
        if (saveOfflineEnable) {
            PathController pc = new PathController(config);
            Path offlineOutputFolder = pc.getOfflineDataOutputFolderPath();
            if (!Files.isWritable(offlineOutputFolder)) {
                throw new LocalizedException(offlineOutputFolder.toString() + " is not writable", "task.acquisition.start.error.notwritable");
            }
            String runName = offlineOutputFolder.resolve("run").toAbsolutePath().normalize().toString();
            LOG.info("Setting client run save to " + runName);
            client.setRunSave(runName);
        } else {
            client.setRunSave(null);
        }
    }

    /**
     * Does nothing when the configuration has no free-writes file; otherwise it runs
     * FreeWritesController on the calling thread.
     */
    private void performFreeWrites() {
        Path p = this.controller.getModel().getConfiguration().getFreeWritesFilePath();
        if (p == null) {
            return;
        }
        FreeWritesController fwc = new FreeWritesController(controller, p);
        fwc.run();
    }

    /**
     * Synchronous only for an ONLINE data source with more than one active board, of which at most
     * one uses START_MODE_SW. For example, three active boards with one SW start are synchronous,
     * two SW starts make them asynchronous, and a single board is always asynchronous.
     */
    private boolean isSynchronous() {
        if (getController().getModel().getProjectDataSource() != DataSource.ONLINE) {
            return false;
        }

        boolean result = false;
        int Nboards_swstart = 0;
        for (Board b
                : this.controller.getModel().getConfiguration().getActiveBoardList()) {
            String value = (String) b.getValue("SRV_PARAM_START_MODE");
            if (Objects.equals(value, "START_MODE_SW")) {
                Nboards_swstart += 1;
            }
        }
        if (controller.getModel().getConfiguration().getActiveBoardList().size() > 1
                && Nboards_swstart <= 1) {
            result = true;
        }

        if (result) {
            LOG.info("Synchronous start detected");
        } else {
            LOG.info("Asynchronous start detected");
        }

        return result;
    }

    /**
     * The configuration is committed first, so setRunSave and the board checks see the committed
     * state. Free writes run last, and only when no licence prompt was declined.
     */
    private void initOnlineRun(Configuration config) throws Exception {

        new CommitConfigurationController(getController()).call();

        setRunSave();

        List<Board> boards = config.getBoardList();
        checkBoards(boards);

        List<Board> licensed = new ArrayList<>();
        List<Board> demo = new ArrayList<>();
        List<Board> expired = new ArrayList<>();

        for (Board b : boards) {
            // Inactive or disconnected boards are left out of every licence category.
            if (!b.isActive() || !b.isConnected()) {
                continue;
            }
            if (b.isLicenceValid()) {
                licensed.add(b);
            } else {
                try {
                    // A board with no valid licence counts as demo while time remains and as
                    // expired at zero or below. A failure reading the time is reported with the
                    // board id.
                    if (b.getTimeToExpiration() > 0) {
                        demo.add(b);
                    } else {
                        expired.add(b);
                    }
                } catch (LocalizedException ex) {
                    throw ex;
                } catch (Exception ex) {
                    LocalizedException lex = new LocalizedException("Cannot read remaining expire time for board %s", "task.acquisition.start.error.timebomb.read", b.getId());
                    lex.initCause(ex);
                    throw lex;
                }
            }
        }

        if (!this.restarting) {
            // If every usable board has expired, this error is raised before the expired-board
            // prompt is ever shown.
            if (licensed.isEmpty() && demo.isEmpty()) {
                throw new LocalizedException("", "task.acquisition.start.unlicensed");
            }

            if (!expired.isEmpty()) {
                // Reached only when at least one licensed or demo board exists besides the expired
                // ones.
                if (!OptionPane.confirm(I18n.getString("task.acquisition.start.timedout"))) {
                    this.setCancelled(true);
                    return;
                }
            }

            if (!demo.isEmpty()) {
                Board firstBoard = null;
                // Picks the demo board closest to expiry. Its time is multiplied by 1000 before
                // formatting, so it is treated as seconds: 3600 becomes 1:00:00.
                long firstTime = Long.MAX_VALUE;
                for (Board b : demo) {
                    long time = b.getTimeToExpiration();
                    if (time < firstTime) {
                        firstTime = time;
                        firstBoard = b;
                    }
                }
                assert (firstBoard != null);

                String msg = String.format(
                        I18n.getString("task.acquisition.start.timebomb"),
                        demo.size(),
                        firstBoard.getName(),
                        formatTime(firstTime * 1000L)
                );

                if (!OptionPane.confirm(msg)) {
                    this.setCancelled(true);
                    return;
                }

                // One TimeBombController per demo board is registered on the controller, and only
                // after the user has accepted the expiry warning.
                for (Board b : demo) {
                    this.getController().getTimeBombControllers().add(new TimeBombController(this.getController(), b));
                }

            }

        }

        performFreeWrites();
    }

}
