/*
 * Imports a list file as a new project when LIST_IMPORTING is entered. The user picks one file
 * with a supported extension, and cancelling returns to READY. A project folder named after the
 * file is created with a DAQ tree, default parameter descriptors are installed, and the plotter's
 * import statuses are reset. Then a chain of tasks runs: waiting for the list info builds the
 * boards and sets the acquisition mode, a configuration save sends the folders to the plotter, and
 * waiting for the list moves to COMMITTING. Every failure along the chain goes through
 * commonFailureProcedure, which undoes the project setup and returns to READY.
 */
package it.caen.compass.controller.strategies;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.WaitImportedListInfoTask;
import it.caen.compass.controller.WaitImportedListTask;
import it.caen.compass.controller.configuration.ConfigurationController;
import it.caen.compass.controller.configuration.ConfigurationSaveTask;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.AcquisitionMode;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.DataSource;
import it.caen.compass.model.FileFormatList;
import it.caen.compass.model.FilteringLevel;
import it.caen.compass.model.I18n;
import it.caen.compass.model.ImportStatus;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.State;
import it.caen.compass.model.factories.BoardFactory;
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

public class ListImportingStateStrategy extends AbstractStateStrategy {

    /**
     * The model is fetched once from the controller and shared by onEnter, every task callback and
     * commonFailureProcedure.
     */
    private final CompassModel model;

    public ListImportingStateStrategy(CompassController controller) {
        super(controller, EnumSet.of(ApplicationState.LIST_IMPORTING));
        this.model = this.getController().getModel();
    }

    @Override
    protected void onEnter(State current) {
        LOG.info("List import started");
        Path lastSelectedFolder = this.model.getLastSelectedFolder();
        FileChooser jfc = new FileChooser();
        // toFile is called directly on the last selected folder, so that folder has to be non-null
        // on entry.
        jfc.setCurrentDirectory(lastSelectedFolder.toFile());
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jfc.setMultiSelectionEnabled(false);
        String[] supportedTypes = FileFormatList.toStringArray();
        // Builds the pattern list for the hint from the supported types; for example, types ABC
        // and XYZ give "*.abc; *.xyz".
        String supportesTypesString = Arrays.stream(supportedTypes)
                .map(s -> s.toLowerCase())
                .map(s -> String.format("*.%s", s))
                .collect(Collectors.joining("; "));
        String supportedTypesHint = String.format("%s (%s)", I18n.getString("controller.import.list.filefilter"), supportesTypesString);
        jfc.setFileFilter(new FileNameExtensionFilter(supportedTypesHint, supportedTypes));
        // Only the supported-extension filter is offered, because the accept-all filter is
        // switched off.
        jfc.setAcceptAllFileFilterUsed(false);
        jfc.setDialogTitle(I18n.getString("controller.import.list.select"));
        // Any dialog result other than approve, such as cancel or close, returns to READY before
        // the model is changed at all.
        if (jfc.showOpenDialog(this.getController().getView().getMainFrame()) != JFileChooser.APPROVE_OPTION) {
            setCurrentState(ApplicationState.READY);
            return;
        }
        File selectedFile = jfc.getSelectedFile();
        try {
            // The data source is set first, and commonFailureProcedure puts it back to UNDEFINED
            // if any later step fails.
            this.model.setProjectDataSource(DataSource.IMPORTED_LIST);
            // project folder named after the selected file, without its extension
            Path f = selectedFile.toPath().getParent().resolve(selectedFile.getName().substring(0, selectedFile.getName().lastIndexOf('.')));
            if (Files.notExists(f)) {
                Files.createDirectories(f);
            }
            // The project gets DAQ, DAQ/SCREENSHOTS and one DAQ subfolder for each FilteringLevel
            // constant name. Folders that already exist are kept as they are.
            Path daqFolder = f.resolve("DAQ");
            if (Files.notExists(daqFolder)) {
                Files.createDirectories(daqFolder);
            }
            Path screenshotsFolder = daqFolder.resolve("SCREENSHOTS");
            if (Files.notExists(screenshotsFolder)) {
                Files.createDirectories(screenshotsFolder);
            }
            for (FilteringLevel fl : FilteringLevel.values()) {
                Path dataFolder = daqFolder.resolve(fl.name());
                if (Files.notExists(dataFolder)) {
                    Files.createDirectories(dataFolder);
                }
            }
            this.model.setProjectFolder(f);
            this.model.getConfiguration().setParameterDescriptors(
                    ConfigurationController.createDefaultParameterDescriptorList()
            );

            // Both import statuses are set to IDLE before the wait tasks are created and queued.
            this.model.getPlotter().setImportedListInfo(ImportStatus.IDLE);
            this.model.getPlotter().setImportedList(ImportStatus.IDLE);

            Task waitInfoTask = new WaitImportedListInfoTask(this.getController())
                    .done((tm, t) -> {
                        // One board is built for each reported board. The channel-count, PHA,
                        // trace-bit and energy-bit arrays are indexed by jbd, so each needs at
                        // least Nboards entries, while the PSD flag is a single value shared by
                        // all boards. For example, Nboards = 2 builds boards 0 and 1 from the
                        // entries at indexes 0 and 1.
                        ArrayList<Board> list = new ArrayList<Board>();
                        BoardFactory bf = new BoardFactory();
                        int Nboards = this.model.getImportModel().getListNboards();
                        for (int jbd = 0; jbd < Nboards; jbd++) {
                            list.add(bf.createRandom_ListImport(
                                    this.model.getConfiguration().getParameterDescriptors(),
                                    jbd,
                                    this.model.getImportModel().getListNchannels()[jbd],
                                    this.model.getImportModel().getListHasPSD(),
                                    this.model.getImportModel().getListHasPHA()[jbd],
                                    this.model.getImportModel().getListTracesNBits()[jbd],
                                    this.model.getImportModel().getListEnergyNBits()[jbd])
                            );
                        }
                        this.model.getConfiguration().setBoardList(list);
                        // A list that carries waveforms selects WAVES mode, and any other list
                        // selects LIST.
                        this.model.getConfiguration().getAcquisitionModel().setAcquisitionMode(this.model.getImportModel().getListHasWaves() ? AcquisitionMode.WAVES : AcquisitionMode.LIST);
                        // waitTask is only built here. saveTask's done callback queues it, so
                        // waiting for the list starts only after the configuration has been saved.
                        Task waitTask = new WaitImportedListTask(this.getController())
                                .done((tm1, t1) -> {
                                    // The last committed configuration is cleared before
                                    // COMMITTING, the same way the offline list and spectra paths
                                    // do it.
                                    this.model.getConfiguration().setLastCommittedConfiguration(null);
                                    setCurrentState(ApplicationState.COMMITTING);
                                }).fail((tm1, t1) -> {
                                    commonFailureProcedure();
                                });
                        Task saveTask = new ConfigurationSaveTask(this.getController())
                                .done((tm2, t2) -> {
                                    // Both paths are sent absolute and normalized, and
                                    // outputDataFolder is the DAQ folder created above.
                                    this.model.getPlotter().sendValue("projectFolder", null, -1, this.model.getProjectFolder().toAbsolutePath().normalize().toString());
                                    this.model.getPlotter().sendValue("outputDataFolder", null, -1, this.model.getProjectFolder().resolve("DAQ").toAbsolutePath().normalize().toString());
                                    this.model.getTaskManager().addTask(waitTask);
                                }).fail((tm2, t2) -> {
                                    this.model.getApplicationEventModel().addErrorEvent(t2.getError());
                                    commonFailureProcedure();
                                });
                        this.model.getTaskManager().addTask(saveTask);

                    }).fail((tm, t) -> {
                        commonFailureProcedure();
                    });
            this.model.getTaskManager().addTask(waitInfoTask);
            this.model.getImportModel().setImportListPath(selectedFile.toPath());
        } catch (Exception ex) {
            LocalizedException lex = new LocalizedException("Error while importing list",
                    I18n.getString("controller.import.spectrum.error"), ex);
            this.model.getApplicationEventModel().addErrorEvent(lex);
            commonFailureProcedure();
        }

    }

    @Override
    protected void onExit(State old) {
    }

    /**
     * Undoes the project setup made in onEnter: the data source goes back to UNDEFINED, the board
     * list is replaced by an empty one, and the project folder and import path are cleared. It
     * then sends "NULL" as the plotter's projectFolder and returns to READY. It is called from the
     * catch block and from each task's fail callback.
     */
    private void commonFailureProcedure() {
        model.setProjectDataSource(DataSource.UNDEFINED);
        ArrayList<Board> list = new ArrayList<>();
        model.getConfiguration().setBoardList(list);
        model.setProjectFolder(null);
        model.getImportModel().setImportListPath(null);
        model.getPlotter().sendValue("projectFolder", null, -1, "NULL");
        setCurrentState(ApplicationState.READY);
    }
}
