/*
 * Performs startup in a fixed order: it reads the debug flag, ensures the configuration folder
 * exists, optionally launches the DPP server, loads the default parameter descriptors and then the
 * server definitions, starts the plotter, builds the view, loads preferences and finally shows the
 * main frame. Most failures are logged and end the JVM with an ErrorCode ordinal as exit status.
 * From the default parameters on, a cleanup first stops the server and plotter and hides the
 * frame. A definitions failure (after cleanup) or a plotter failure is thrown as
 * LocalizedException instead.
 */
package it.caen.compass.controller;

import it.caen.compass.CompassApp;
import it.caen.compass.controller.configuration.ConfigurationController;
import it.caen.compass.controller.configuration.DefinitionFetchController;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.DataSource;
import it.caen.compass.model.ErrorCode;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.parameters.ParameterDescriptor;
import it.caen.compass.services.plot.PlotterProcess;
import it.caen.compass.services.server.DPPServerProcess;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class InitializationTask extends Task {

    private static final Logger LOG = Logger.getLogger(InitializationTask.class.getName());

    private final CompassController controller;

    public InitializationTask(CompassController controller) {
        super("Initialization task");
        this.controller = controller;
        // Timeout value 60 * 1000 = 60000 for the whole startup sequence.
        setTimeout(60 * 1000);
    }

    @Override
    public void run() {

        // Boolean.getBoolean is true only when the "debug" system property equals "true", ignoring
        // case; an absent property gives false.
        boolean debug = Boolean.getBoolean("debug");
        controller.getModel().setDebug(debug);

        // Create folder
        try {
            createFolders();
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, "folder's tree creation error", ex);
            // The exit status is the enum constant's ordinal, so reordering ErrorCode changes the
            // codes the process reports.
            System.exit(ErrorCode.IO.ordinal());
        }

        // Server process
        try {
            // Launched only when the dpp.server.launch system property is "true". After starting,
            // the task sleeps 1 s before the later steps, including the definition fetch from the
            // server.
            if (Boolean.getBoolean("dpp.server.launch")) {
                DPPServerProcess dppserver = controller.getModel().getDppServer();
                dppserver.setLoggingFolder(CompassModel.getLoggingFolder());
                dppserver.start();
                Thread.sleep(1000);
                LOG.info("Dpp server started");
            }
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "dpp server launch error", ex);
            System.exit(ErrorCode.GENERIC.ordinal());
        } 
        
        // Load defined parameter list
        try {
            loadDefaultParameterList();
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "load default parameters error", ex);
            cleanup();
            System.exit(ErrorCode.IO.ordinal());
        } 
        
        // Load parameter definitions
        try {
            // A definitions failure runs cleanup and then propagates as a LocalizedException with
            // the original cause, instead of exiting.
            loadDefinitions();
        } catch (Exception ex) {
            cleanup();
            throw new LocalizedException(
                "Error loading parameter definitions from server",
                "error.definitions",
                ex
            );
        }
                               
        // Activate Plotter
        try {
            PlotterProcess plotter = controller.getModel().getPlotter();
            plotter.setLoggingFolder(CompassModel.getLoggingFolder());
            plotter.start();
            controller.getModel().getPlotterModel().setPlotterVisible(true);
        } catch (LocalizedException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new LocalizedException(
                "Cannot open plot panel",
                "error.plotter.start",
                ex
            );
        } 
        
        // Initialize view
        try {
            controller.getView().init();
            // The font is replaced only when fontName returns one, which happens only for the
            // Korean default locale.
            if (LocaleController.fontName() != null) {
                controller.getView().updateFont(LocaleController.fontName());
            }
            controller.getView().getMainFrame().addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    // Closing the window saves pending modifications only for an ONLINE project,
                    // then always moves the state to SHUTDOWN_CHECKINGHV.
                    if (controller.getModel().getProjectDataSource() == DataSource.ONLINE) {
                        if (controller.hasToSaveModifications()) {
                            controller.saveProject();
                        }
                    }
                    CompassApp.getInstance().getModel().getStateModel().setCurrentState(ApplicationState.SHUTDOWN_CHECKINGHV);
                }
            });
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "view initialization error", ex);
            cleanup();            
            System.exit(ErrorCode.GENERIC.ordinal());
        }
        
        // Load preferences
        try {
            loadPreferences();
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "load preferences error", ex);
            cleanup();
            System.exit(ErrorCode.IO.ordinal());
        }
        
        try {
            JFrame frame = controller.getView().getMainFrame();
            // The frame is shown on the event dispatch thread. From another thread invokeAndWait
            // blocks until it is visible, and an interruption or an exception inside it ends the
            // process with the GUI exit code.
            if (SwingUtilities.isEventDispatchThread())
                frame.setVisible(true);
            else
                SwingUtilities.invokeAndWait(() -> {
                    frame.setVisible(true);
                });
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "gui error", ex);
            cleanup();
            System.exit(ErrorCode.GUI.ordinal());
        } 
    }

    /**
     * Creates the configuration folder.
     *
     * @throws java.io.IOException
     */
    private void createFolders() throws IOException {
        Path configurationFolder = controller.getModel().getConfigurationFolder();
        // An existing folder is left as is. createDirectories also creates any missing parent
        // folders.
        if (Files.notExists(configurationFolder)) {
            LOG.warning("Configuration folder doesn't exist");
            Files.createDirectories(configurationFolder);

            LOG.log(Level.INFO, "Configuration folder has been created at {0}",
                    configurationFolder.toAbsolutePath().toString());
        }
    }
    
    private void loadPreferences() {
        PreferencesController pc = controller.getPreferencesController();
        pc.loadPreferences();
    }

    private void loadDefaultParameterList() {
        new ConfigurationController();
        List<ParameterDescriptor> descriptors =
            ConfigurationController.createDefaultParameterDescriptorList();
        controller.getModel().getConfiguration().setParameterDescriptors(descriptors);
    }

    private void loadDefinitions() throws Exception {
        DefinitionFetchController dfc = new DefinitionFetchController();
        dfc.call();
    }

    private void cleanup() {
        try {
            // Each resource is handled in its own try, so one failing stop does not skip the
            // others. Stops are skipped for processes that are not running.
            if (controller.getModel().getDppServer().isRunning()) {
                controller.getModel().getDppServer().stop();
            }
        } catch (Exception ex2) {
            LOG.log(Level.SEVERE, "dpp server stop error", ex2);
        }
        try {
            if (controller.getModel().getPlotter().isRunning()) {
                controller.getModel().getPlotter().stop();
            }
        } catch (Exception ex2) {
            LOG.log(Level.SEVERE, "plotter stop error", ex2);
        }
        try {
            // The frame may not exist yet if the view failed early, hence the null check.
            if (controller.getView().getMainFrame() != null && controller.getView().getMainFrame().isVisible()) {
                controller.getView().getMainFrame().setVisible(false);
            }
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "view close error", ex);
        }
    }
}
