/*
 * Drives the spectra-sum import. On entry it asks for one or more spectrum files and records them
 * in the import model as energy spectra. It builds a DAQ folder tree beside the first file and
 * installs a default configuration holding a single board. It then queues a configuration save
 * whose done handler sets the plotter import status to IDLE, stores the folder as the sum path and
 * queues a wait task that moves to COMMITTING. A cancelled dialog returns straight to READY, and a
 * failure in setup, save or wait goes through commonFailureProcedure; on exit the project folder
 * and its DAQ subfolder are sent to the plotter.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.WaitImportedSpectrumTask;
import it.caen.compass.controller.configuration.ConfigurationController;
import it.caen.compass.controller.configuration.ConfigurationSaveTask;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.DataSource;
import it.caen.compass.model.FileFormatSpectrum;
import it.caen.compass.model.FilteringLevel;
import it.caen.compass.model.I18n;
import it.caen.compass.model.ImportStatus;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.SpectrumType;
import it.caen.compass.model.State;
import it.caen.compass.model.factories.BoardFactory;
import it.caen.compass.view.utils.FileChooser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SpectraSumImportingStateStrategy extends AbstractStateStrategy {

    private final CompassModel model = getController().getModel();

    public SpectraSumImportingStateStrategy(CompassController controller) {
        super(controller, EnumSet.of(ApplicationState.SPECTRASUM_IMPORTING));
    }

    @Override
    protected void onEnter(State current) {
        LOG.info("Spectra sum import started");

        final Path lastSelectedFolder = model.getLastSelectedFolder();

        final FileChooser jfc = new FileChooser();
        jfc.setCurrentDirectory(lastSelectedFolder.toFile());
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jfc.setMultiSelectionEnabled(true);
        // Adds one filter per spectrum format, so the user browses one format at a time; for a
        // constant X the hint is its toString text followed by (*.x), and FileNameExtensionFilter
        // matches the extension against the constant name case-insensitively.
        for (final FileFormatSpectrum f : FileFormatSpectrum.values()) {
            final String supportedTypesHint = String.format("%s (*.%s)",
                    f.toString(),
                    f.name().toLowerCase());
            jfc.addChoosableFileFilter(new FileNameExtensionFilter(
                    supportedTypesHint,
                    f.name()));
        }
        jfc.setAcceptAllFileFilterUsed(false);

        jfc.setDialogTitle(I18n.getString("controller.import.spectrasum.select"));
        // Any result other than approval, such as cancel or a closed dialog, goes back to READY
        // before the model is touched.
        if (jfc.showOpenDialog(getController().getView().getMainFrame()) != JFileChooser.APPROVE_OPTION) {
            // cancel
            setCurrentState(ApplicationState.READY);
            return;
        }

        final File[] selectedFiles = jfc.getSelectedFiles();
        // An approved dialog with nothing picked is treated like a cancel.
        if (selectedFiles.length == 0) {
            setCurrentState(ApplicationState.READY);
            return;
        }

        // The type must be set before the board is built, since createRandom_SpectrumImport is
        // given it back from the import model.
        this.model.getImportModel().setImportSpectrumType(SpectrumType.ENERGY);// energy only
        this.model.getImportModel().setImportSpectraSumFiles(selectedFiles);

        try {
            // set data source to imported spectra sum
            this.model.setProjectDataSource(DataSource.IMPORTED_SPECTRASUM);

            // Everything is rooted at the parent of the first selected file: files in /data give
            // /data/DAQ, /data/DAQ/SCREENSHOTS and /data/DAQ/RAW. A file with no parent makes this
            // null, and the resulting exception lands in the catch below.
            final Path path = selectedFiles[0].toPath().getParent();
            final Path daqFolder = path.resolve("DAQ");
            if (Files.notExists(daqFolder)) {
                Files.createDirectories(daqFolder);
            }
            final Path screenshotsFolder = daqFolder.resolve("SCREENSHOTS");
            if (Files.notExists(screenshotsFolder)) {
                Files.createDirectories(screenshotsFolder);
            }

            final Path dataFolder = daqFolder.resolve(FilteringLevel.RAW.name());

            if (Files.notExists(dataFolder)) {
                Files.createDirectories(dataFolder);
            }

            // set the project folder
            this.model.setProjectFolder(path);

            // Default descriptors are installed first because the board factory builds the single
            // imported-spectrum board from them, and the new one-board list replaces any existing
            // boards.
            this.model.getConfiguration()
                    .setParameterDescriptors(ConfigurationController.createDefaultParameterDescriptorList());                       
            final ArrayList<Board> list = new ArrayList<>();
            final BoardFactory bf = new BoardFactory();

            list.add(bf.createRandom_SpectrumImport(
                    this.model.getConfiguration().getParameterDescriptors(),
                    this.model.getImportModel().getImportSpectrumType()));
            
            this.model.getConfiguration().setBoardList(list);

            // Built here but queued only from the save's done handler, so waiting for the imported
            // spectrum starts after the configuration save succeeds.
            final Task waitTask = new WaitImportedSpectrumTask(getController())
                    .done((tm, t) -> setCurrentState(ApplicationState.COMMITTING))
                    .fail((tm, t) -> commonFailureProcedure());

            final Task task = new ConfigurationSaveTask(getController())
                    .done((tm, t) -> {
                        this.model.getPlotter().setImportedSpectrum(ImportStatus.IDLE);
                        this.model.getImportModel().setImportSpectraSumPath(path);
                        this.model.getTaskManager().addTask(waitTask);
                    })
                    .fail((tm, t) -> {
                        this.model.getApplicationEventModel().addErrorEvent(t.getError());
                        commonFailureProcedure();
                    });
            this.model.getTaskManager().addTask(task);

        } catch (final Exception ex) {
            // Folder creation or configuration errors are wrapped in a localized exception,
            // reported as an error event, and the partial setup is undone.
            final LocalizedException lex = new LocalizedException("Error while importing spectrum",
                    I18n.getString("controller.import.spectrum.error"), ex);
            this.model.getApplicationEventModel().addErrorEvent(lex);
            commonFailureProcedure();
        }

    }

    @Override
    protected void onExit(State current) {
        if (model.getProjectFolder() != null) {

            model.getPlotter().sendValue("projectFolder", null, -1,
                    model.getProjectFolder().toAbsolutePath().normalize().toString());
            model.getPlotter().sendValue("outputDataFolder", null, -1,
                    model.getProjectFolder().resolve("DAQ").toAbsolutePath().normalize().toString());
        }
    }

    /**
     * Undoes the setup by clearing the data source, board list and sum path, sends the literal
     * string NULL as projectFolder to the plotter, then returns to READY.
     */
    private void commonFailureProcedure() {
        model.setProjectDataSource(DataSource.UNDEFINED);
        model.getConfiguration().setBoardList(new ArrayList<Board>());
        model.getImportModel().setImportSpectraSumPath(null);

        model.getPlotter().sendValue("projectFolder", null, -1, "NULL");

        setCurrentState(ApplicationState.READY);
    }
}
