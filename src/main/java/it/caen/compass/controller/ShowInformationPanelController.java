package it.caen.compass.controller;

import it.caen.compass.CompassApp;
import it.caen.compass.controller.utils.CenterWindowController;
import it.caen.compass.view.InformationPanel;

import java.awt.Dialog;

import javax.swing.JDialog;

/**
 * Show dialog with informations about the application
 */
public class ShowInformationPanelController implements Runnable {

    @Override
    public void run() {
        // Gets application instance
        CompassApp app = CompassApp.getInstance();

        // Creates a dialog
        JDialog dialog = new JDialog(app.getView().getMainFrame());
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);

        // Adds information panel
        dialog.add(new InformationPanel());
        dialog.pack();

        // Centers dialog
        new CenterWindowController(dialog).run();

        // Show dialog
        dialog.setVisible(true);
    }

}
