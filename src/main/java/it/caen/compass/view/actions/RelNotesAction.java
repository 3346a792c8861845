/*
 * Opens the release notes text file with the desktop's default application, and is enabled in
 * every state except the four excluded in init.
 */
package it.caen.compass.view.actions;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.I18n;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RelNotesAction extends FrontendAction {

    public RelNotesAction() {
        init();
    }

    @Override
    public void call(ActionEvent e) {
        // When the Desktop API is unavailable, nothing happens.
        if (Desktop.isDesktopSupported()) {
            try {
                // The file is resolved against the working directory, not the class path, so it
                // must sit where the application was started.
                Path p = Paths.get("releasenotes.txt").toAbsolutePath();
                File f = p.toFile();
                Desktop.getDesktop().open(f);
            }
            catch (Exception ex) {
                // Errors from the open call, such as a missing file or no associated application,
                // stop at this warning log and never reach the base class exception handler.
                Logger.getLogger(RelNotesAction.class.getName()).log(Level.WARNING, "Cannot open release notes", ex);
            }
        }
    }

    private void init() {
        setName(I18n.getString("view.actions.releasenotes.name"));
        setEnabledStates(EnumSet.complementOf(EnumSet.of(
                ApplicationState.TERMINATED,
                ApplicationState.INITIALIZING,
                ApplicationState.SHUTDOWN,
                ApplicationState.UNINITIALIZED)));
    }

    public void updateLocale() {
        setName(I18n.getString("view.actions.releasenotes.name"));
    }
}
