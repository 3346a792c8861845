/*
 * Opens the user manual PDF with the desktop's default application, and is enabled in every state
 * except the four excluded in init.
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

public class ReadManualAction extends FrontendAction {

    public ReadManualAction() {
        init();
    }

    @Override
    public void call(ActionEvent e) {
        
        // Where the Desktop API is unsupported, the action does nothing and logs nothing.
        if (Desktop.isDesktopSupported()) {
            try {
                // The relative file name resolves against the process working directory, so the
                // PDF must sit in the directory the application was started from.
                Path p = Paths.get("UM5960_Compass_UserManual_rev25.pdf").toAbsolutePath();
                File f = p.toFile();
                Desktop.getDesktop().open(f);
            }
            catch (Exception ex) {
                // Failures, such as a missing file or no associated application, are logged as
                // warnings and do not reach the base class exception handler.
                Logger.getLogger(ReadManualAction.class.getName()).log(Level.WARNING, "Cannot open CoMPASS User Manual", ex);
            }
        }
    }

    private void init() {
        setName(I18n.getString("view.actions.readmanual.showtitle"));
        setEnabledStates(EnumSet.complementOf(EnumSet.of(
                ApplicationState.TERMINATED,
                ApplicationState.INITIALIZING,
                ApplicationState.SHUTDOWN,
                ApplicationState.UNINITIALIZED)));
    }

    public void updateLocale() {
        setName(I18n.getString("view.actions.readmanual.showtitle"));
    }
}
