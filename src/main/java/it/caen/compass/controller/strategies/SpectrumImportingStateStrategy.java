/*
 * Drives the single-spectrum import. On entry it asks for one spectrum file, derives its format
 * from the extension and picks the spectrum type, asking the user only when the format allows more
 * than one. Format and type are then stored in the acquisition model. It creates a project folder
 * named after the file with a DAQ tree inside, installs a default configuration with one board and
 * queues a configuration save; the save's done handler marks the plotter IDLE, stores the file
 * path and queues a wait task that moves to COMMITTING. Every failure path runs
 * commonFailureProcedure and returns to READY, and onExit sends the project and DAQ folders to the
 * plotter.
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
import it.caen.compass.view.JCBFileFormatSpectrum;
import it.caen.compass.view.OptionPane;
import it.caen.compass.view.utils.FileChooser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SpectrumImportingStateStrategy extends AbstractStateStrategy {

    private final CompassModel model = getController().getModel();

    public SpectrumImportingStateStrategy(CompassController controller) {
        super(controller, EnumSet.of(ApplicationState.SPECTRUM_IMPORTING));
    }

    @Override
    protected void onEnter(State current) {
        LOG.info("Spectrum import started");

        final Path lastSelectedFolder = model.getLastSelectedFolder();

        final FileChooser jfc = new FileChooser();
        jfc.setCurrentDirectory(lastSelectedFolder.toFile());
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jfc.setMultiSelectionEnabled(false);

        // One combined filter covers every format: if the format strings were A and B, the hint is
        // the localized text followed by (*.a; *.b). The extensions given to the filter are the
        // strings from toStringArray as they stand, and FileNameExtensionFilter compares them
        // case-insensitively.
        final String[] supportedTypes = FileFormatSpectrum.toStringArray();
        final String supportesTypesString = Arrays.stream(supportedTypes)
                .map(s -> s.toLowerCase())
                .map(s -> String.format("*.%s", s))
                .collect(Collectors.joining("; "));
        final String supportedTypesHint = String.format("%s (%s)",
                I18n.getString("controller.import.spectrum.filefilter"),
                supportesTypesString);
        jfc.setFileFilter(new FileNameExtensionFilter(
                supportedTypesHint,
                supportedTypes));
        jfc.setAcceptAllFileFilterUsed(false);

        jfc.setDialogTitle(I18n.getString("controller.import.spectrum.select"));
        if (jfc.showOpenDialog(getController().getView().getMainFrame()) != JFileChooser.APPROVE_OPTION) {
            // cancel
            setCurrentState(ApplicationState.READY);
            return;
        }

        final File selectedFile = jfc.getSelectedFile();
        
        //determine supported spectrum types from filetype
        final String filenameExt = selectedFile.getName().substring(selectedFile.getName().lastIndexOf('.') + 1).toUpperCase();
        
        // The extension is the text after the last dot, upper-cased, so spec.abc gives ABC.
        // valueOf needs it to equal a FileFormatSpectrum constant name exactly and throws
        // IllegalArgumentException otherwise, outside the try block below.
        FileFormatSpectrum importedFFS = FileFormatSpectrum.valueOf(filenameExt);
                
        final ArrayList<String> supportedSpectrumType = new ArrayList<>();
        
        // Collects, in SpectrumType declaration order, every type that JCBFileFormatSpectrum
        // reports as available for this format; they are kept as names for the choice dialog and
        // turned back with valueOf.
        for(SpectrumType type : SpectrumType.values())
        {
            if(JCBFileFormatSpectrum.getAvailable(type, importedFFS))
            {
                supportedSpectrumType.add(type.name());
            }
        }
        final String[] supportedSpectrumTypeArr = supportedSpectrumType.toArray(new String[0]);
        
        // With exactly one candidate the type is set without asking; any other count shows the
        // choice dialog.
        if (supportedSpectrumTypeArr.length == 1) {
            model.getImportModel()
                    .setImportSpectrumType(SpectrumType.valueOf(supportedSpectrumTypeArr[0]));
        } else {
            final String selectedType = OptionPane.choice(I18n.getString("controller.import.spectrum.type.text"),
                    supportedSpectrumTypeArr);
            // A null choice means the dialog was dismissed, so the import is abandoned before any
            // folder is created or the data source changes.
            if (selectedType == null) {
                // cancel
                setCurrentState(ApplicationState.READY);
                return;
            }
            model.getImportModel()
                    .setImportSpectrumType(SpectrumType.valueOf(selectedType));
        }        

        SpectrumType importedSpectrumType = model.getImportModel().getImportSpectrumType();
        // Format and type are written to the acquisition model outside the try, so
        // commonFailureProcedure does not reset them.
        model.getConfiguration().getAcquisitionModel().setFileFormatSpectrum(importedFFS, importedSpectrumType);
                
        try {
            // set data source to imported spectrum
            this.model.setProjectDataSource(DataSource.IMPORTED_SPECTRUM);
            
            // The project folder sits beside the file and takes its name without the extension:
            // /data/run.x gives /data/run, then /data/run/DAQ and /data/run/DAQ/SCREENSHOTS.
            final Path path = selectedFile.toPath().getParent().resolve(selectedFile.getName().substring(0,selectedFile.getName().lastIndexOf('.')));
            if (Files.notExists(path)) {
                Files.createDirectories(path);
            }
            final Path daqFolder = path.resolve("DAQ");
            if (Files.notExists(daqFolder)) {
                Files.createDirectories(daqFolder);
            }
            final Path screenshotsFolder = daqFolder.resolve("SCREENSHOTS");
            if (Files.notExists(screenshotsFolder)) {
                Files.createDirectories(screenshotsFolder);
            }
            final Path dataFolder;
            // DELTA_T spectra get their data folder under FILTERED and every other type under RAW,
            // for example /data/run/DAQ/RAW.
            if(model.getImportModel().getImportSpectrumType() != SpectrumType.DELTA_T)
            {
                dataFolder = daqFolder.resolve(FilteringLevel.RAW.name());
            }
            else
            {
                dataFolder = daqFolder.resolve(FilteringLevel.FILTERED.name());
            }
            
            if (Files.notExists(dataFolder)) {
                Files.createDirectories(dataFolder);
            }

            // set the project folder
            this.model.setProjectFolder(path);
            
            // Default descriptors go in first because the board factory builds the single board
            // from them and the chosen type; the new one-board list replaces any previous boards.
            this.model.getConfiguration()
                    .setParameterDescriptors(ConfigurationController.createDefaultParameterDescriptorList());                       
            final ArrayList<Board> list = new ArrayList<>();
            final BoardFactory bf = new BoardFactory();

            list.add(bf.createRandom_SpectrumImport(
                    this.model.getConfiguration().getParameterDescriptors(),
                    model.getImportModel().getImportSpectrumType()));
            
            this.model.getConfiguration().setBoardList(list);

            // Queued only from the save's done handler, so waiting for the imported spectrum
            // starts after the save succeeds.
            final Task waitTask = new WaitImportedSpectrumTask(getController())
                    .done((tm, t) -> setCurrentState(ApplicationState.COMMITTING))
                    .fail((tm, t) -> commonFailureProcedure());

            final Task task = new ConfigurationSaveTask(getController())
                    .done((tm, t) -> {
                        this.model.getPlotter().setImportedSpectrum(ImportStatus.IDLE);
                        // The import path is the selected file itself, not the project folder
                        // created from it.
                        this.model.getImportModel().setImportSpectrumPath(selectedFile.toPath());
                        this.model.getTaskManager().addTask(waitTask);
                    })
                    .fail((tm, t) -> {
                        this.model.getApplicationEventModel().addErrorEvent(t.getError());
                        commonFailureProcedure();
                    });
            this.model.getTaskManager().addTask(task);

        } catch (final Exception ex) {
            // Setup errors, such as a failed folder creation, are wrapped with a localized
            // message, reported as an error event, and undone.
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
     * Undoes the setup, including the project folder, so onExit's null check then skips sending
     * folder paths. The plotter gets the literal NULL as projectFolder before the state returns to
     * READY.
     */
    private void commonFailureProcedure() {
        model.setProjectDataSource(DataSource.UNDEFINED);
        model.getConfiguration().setBoardList(new ArrayList<Board>());
        model.setProjectFolder(null);
        model.getImportModel().setImportSpectrumPath(null);

        model.getPlotter().sendValue("projectFolder", null, -1, "NULL");

        setCurrentState(ApplicationState.READY);
    }
}
