/*
 * Shows a single undecorated, document-modal dialog with an indeterminate progress bar and a
 * cancel button while work runs. OnState and OffState decide what show and hide do: showing while
 * hidden makes the dialog visible, showing while visible only swaps the cancel task, and hiding
 * while hidden does nothing. The instance is created lazily through a holder class, and the
 * constructor builds the dialog once.
 */
package it.caen.compass.view;

import it.caen.compass.CompassApp;
import it.caen.compass.controller.utils.CenterWindowController;
import it.caen.compass.model.I18n;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * Mostra una finestra modale a scomparsa con una progress bar
 */
public class BusyPanel {
    private interface DialogStatus {
        void show(Runnable task);
        void hide();
    }

    private class OnState implements DialogStatus {
        @Override
        public void show(Runnable task) {
            // The dialog is already up, so a repeated show only replaces the task the cancel
            // button will run.
            cancelTask = task;
        }

        @Override
        public void hide() {
            dialog.setVisible(false);
            current = off;
        }
    }

    private class OffState implements DialogStatus {
        @Override
        public void show(Runnable task) {
            cancelTask = task;
            // The state switches before setVisible(true), because for a modal dialog that call
            // blocks until the dialog is hidden, and a hide issued meanwhile must already find the
            // on state to close it.
            current = on;
            dialog.setVisible(true);
        }

        @Override
        public void hide() {}
    }

    private final DialogStatus on = new OnState();
    private final DialogStatus off = new OffState();
    private DialogStatus current = off;
    private JDialog dialog;
    /**
     * Run by the cancel button before hiding; when null, the button only hides.
     */
    private Runnable cancelTask;
    private JProgressBar progressBar;

    /**
     * Indica la visibilità del dialogo.
     */
    public boolean isVisible() {
        return (current == on);
    }

    /**
     * Mostra la shell senza testo ad indicazione del task eseguito.
     */
    public synchronized void show(Runnable cancelTask) {
        show(cancelTask, null);
    }

    /**
     * Mostra la shell utilizzando la stringa indicata ad indicazione del task
     * eseguito. Se la stringa è vuota non viene utilizzata.
     */
    public synchronized void show(Runnable cancelTask, String text) {
        // Null or empty text turns the bar's string off, so an earlier label does not linger:
        // show(task, "") after show(task, "Saving") clears "Saving".
        if (text != null && !text.isEmpty()) {
            progressBar.setStringPainted(true);
            progressBar.setString(text);
        } else {
            progressBar.setStringPainted(false);
        }
        current.show(cancelTask);
    }

    /**
     * Nasconde la shell e ferma il cursore
     */
    public synchronized void hide() {
        current.hide();
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Creazione del dialogo
     */
    private void createDialog() {
        // The owner is read only here, so the first getInstance call must come after the main
        // frame exists, or the dialog is built with a null owner.
        dialog = new JDialog(CompassApp.getInstance().getView().getMainFrame());

        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setUndecorated(true);
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);

        JPanel panel = new JPanel( new BorderLayout() );
        panel.setBorder( BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.WHITE,1), BorderFactory.createEmptyBorder(10,10,10,10) ) );
        dialog.setContentPane( panel );

        JLabel title = new JLabel( I18n.getString("busypane.title") );
        panel.add(title);

        progressBar = new JProgressBar();
        progressBar.setPreferredSize(new Dimension(400,50) );
        progressBar.setIndeterminate(true);
        panel.add(progressBar, BorderLayout.CENTER);

        JPanel jpButton = new JPanel();
        JButton cancel = new JButton( I18n.getString("busypane.cancel") );
        cancel.setPreferredSize( new Dimension( 100, 46) );
        cancel.addActionListener( (ActionEvent e) -> {
            if ( this.cancelTask != null ) {
                this.cancelTask.run();
            }
            // Hides once the task has run; if the task already hid the dialog, this second hide
            // finds the off state and does nothing.
            hide();
        });
        jpButton.add(cancel);
        panel.add(jpButton, BorderLayout.SOUTH);

        dialog.pack();

        // Centra il dialogo rispetto al frame
        CenterWindowController cenctering  = new CenterWindowController(dialog);
        cenctering.run();
    }

    /**
     * Classe singleton
     */
    private BusyPanel() {
        // Crea il dialog
        createDialog();
    }

    public static BusyPanel getInstance() {
        return BusyPanelHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM initializes INSTANCE once, on the first getInstance call, under
     * class-initialization locking.
     */
    private static class BusyPanelHolder {
        private static final BusyPanel INSTANCE = new BusyPanel();
    }
}
