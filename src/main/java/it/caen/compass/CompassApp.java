/*
 * Builds the application as a lazily created singleton whose constructor loads translations,
 * points JNA at the working directory, registers a shutdown hook, optionally asks for an external
 * server's connection details, and then wires the model, view and controller. The view and
 * controller both receive the same model instance. Server details entered by the user become the
 * dpp.server.* system properties and are also saved in user preferences so the next prompt is
 * pre-filled. main creates the instance and then moves the state model to INITIALIZING on the
 * Swing event thread.
 */
package it.caen.compass;

import it.caen.compass.controller.CompassController;
import it.caen.compass.controller.ShutdownController;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.I18n;
import it.caen.compass.view.CompassView;
import it.caen.compass.view.OptionPane;

import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

public class CompassApp {
    // Preference keys
    public static final String LASTSERVERIPADDRESS_KEY = "lastServerIPaddr";
    public static final String LASTSERVERCMDPORT_KEY = "lastServerCmdPort";
    public static final String LASTSERVERDATAPORT_KEY = "lastServerDataPort";

    private final CompassController controller;
    private final CompassModel model;
    private final CompassView view;

    public CompassModel getModel() {
        return model;
    }

    public CompassView getView() {
        return view;
    }

    public CompassController getController() {
        return controller;
    }

    private CompassApp() {
        // Load I18n file
        I18n.getInstance();
        // JNA libraries are looked up in the working directory
        System.setProperty("jna.library.path", ".");
        // The hook is registered before any model or view exists, so it is in place even if a
        // later constructor step throws.
        Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownController()));
        // Runs before the model, view and controller are built, so any dpp.server.* properties are
        // already set when they are constructed.
        checkForExternalServer();
        this.model = new CompassModel();
        this.view  = new CompassView(model);
        this.controller = new CompassController(model, view);
    }

    private void checkForExternalServer() {
        // Boolean.getBoolean reads the system property dpp.server.launch; the dialog is shown
        // unless it equals "true" ignoring case, so an absent property also prompts.
        if (!Boolean.getBoolean("dpp.server.launch")) {
            String[] label = {
                I18n.getString("view.input.connectionparameters.ipaddress"),
                I18n.getString("view.dppserver.port.cmd"),
                I18n.getString("view.dppserver.port.data")
            };
            // Each field is pre-filled with the last saved value, or an empty string on first run
            // when no preference exists yet.
            String[] preValues = {
                Preferences.userNodeForPackage(CompassApp.class).get(LASTSERVERIPADDRESS_KEY, ""),
                Preferences.userNodeForPackage(CompassApp.class).get(LASTSERVERCMDPORT_KEY,   ""),
                Preferences.userNodeForPackage(CompassApp.class).get(LASTSERVERDATAPORT_KEY,  "")
            };
            String[] values = OptionPane.input(I18n.getString("view.dppserver.title"),
                I18n.getString("view.dppserver.label"), label, preValues);
            // On a null result nothing is set or saved, and the previously stored values stay for
            // the next prompt.
            if (values != null) {
                System.setProperty("dpp.server.address", values[0]);
                System.setProperty("dpp.server.port", values[1]);
                System.setProperty("dpp.server.data.port", values[2]);
                Preferences.userNodeForPackage(CompassApp.class).put(LASTSERVERIPADDRESS_KEY, values[0]);
                Preferences.userNodeForPackage(CompassApp.class).put(LASTSERVERCMDPORT_KEY, values[1]);
                Preferences.userNodeForPackage(CompassApp.class).put(LASTSERVERDATAPORT_KEY, values[2]);
            }
        }
    }

    public static CompassApp getInstance() {
        return CompassAppHolder.INSTANCE;
    }

    private static class CompassAppHolder {
        /**
         * The JVM initializes this holder class only on the first getInstance call, giving lazy,
         * thread-safe creation without explicit locking.
         */
        private static final CompassApp INSTANCE = new CompassApp();
    }

    /**
     * Main method
     * @param args command line arguments
     */
    public static void main(String[] args) {
        CompassApp app = CompassApp.getInstance();
        // The state change is queued on the Swing event thread instead of running on the main
        // thread.
        SwingUtilities.invokeLater(() -> {
            app.getModel().getStateModel().setCurrentState(ApplicationState.INITIALIZING);
        });
    }

}
