/*
 * Keeps the data socket and HTTP remote ports in step between the model and the model's
 * Preferences node, and opens the dialog for editing them. The constructor's listeners write each
 * port change the model reports into the preferences. loadPreferences copies stored values back
 * into the model, and savePreferences flushes the node to its backing store. The dialog is built
 * on the Swing event thread.
 */
package it.caen.compass.controller;

import it.caen.compass.CompassApp;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.I18n;
import it.caen.compass.view.PortSelectionPanel;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * The controller for the port selection.
 */
public class PortSelectionController {

    private static final Logger LOG =
            Logger.getLogger(PortSelectionController.class.getName());

    public static final String PORT_REMOTECONTROLLER = "port_HttpRemote";

    public static final String PORT_DATASOCKET = "port_DataSocket";

    private final CompassModel model;

    public PortSelectionController(CompassModel model) {
        this.model = model;
        // Each listener casts the event's new value to int, so the model must publish these
        // properties as Integer values.
        model.addPropertyChangeListener("port_datasocket",
                (PropertyChangeEvent e) -> {
                    int port = (int) e.getNewValue();
                    setPortDataSocket(port);
                }
        );

        model.addPropertyChangeListener("port_httpremote",
                (PropertyChangeEvent e) -> {
                    int port = (int) e.getNewValue();
                    setPortRemoteControl(port);
                });
    }

    private void setPortDataSocket(int port) {
        getPreferences().putInt(PORT_DATASOCKET, port);
    }

    private void setPortRemoteControl(int port) {
        getPreferences().putInt(PORT_REMOTECONTROLLER, port);
    }

    private int getPortDataSocket() {
        // With no stored entry the data socket port defaults to 0.
        int port = getPreferences().getInt(PORT_DATASOCKET, 0);
        return port;
    }

    private int getPortRemoteControl() {
        // With no stored entry the HTTP remote port defaults to 8080.
        int port = getPreferences().getInt(PORT_REMOTECONTROLLER, 8080);
        return port;
    }

    private Preferences getPreferences() {
        return model.getPreferences();
    }

    public synchronized void loadPreferences() {
        model.setPort_DataSocket(getPortDataSocket());
        model.setPort_HTTPRemote(getPortRemoteControl());
    }

    public synchronized void savePreferences() {
        Preferences prefs = getPreferences();
        try {
            // The putInt calls may only be held in memory until sync writes them to the backing
            // store; a failure here is logged, not rethrown.
            prefs.sync();
            LOG.fine("Ports preferences have been saved");
        } catch (BackingStoreException ex) {
            LOG.log(Level.WARNING, "Error saving port preferences", ex);
        }
    }

    public void showPortSelectionDialog() {
        // Swing components must be built on the event dispatch thread, so the whole setup is
        // queued there.
        SwingUtilities.invokeLater(() -> {
            CompassApp app = CompassApp.getInstance();
            JDialog dialog = new JDialog(app.getView().getMainFrame(), true);
            dialog.setSize(470, 180);
            dialog.setResizable(false);
            dialog.setTitle(I18n.getString("view.actions.port_selection.name"));
            dialog.setDefaultCloseOperation(
                    javax.swing.JDialog.DISPOSE_ON_CLOSE);
            PortSelectionPanel panel = new PortSelectionPanel();
            panel.setView(app.getView());
            dialog.getContentPane().add(panel);
            // windowClosed fires once DISPOSE_ON_CLOSE has disposed the dialog, so the panel
            // detaches its listeners when it is closed.
            dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    panel.removeListeners();
                }
            });
            dialog.setLocationRelativeTo(null);
            // The dialog is modal, so this call returns only after the user closes it.
            dialog.setVisible(true);
        });
    }

}
