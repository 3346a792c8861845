/*
 * Opens the quick start guide PDF with the desktop's default application, and is enabled in every
 * state except the four excluded in init.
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

public class ReadQSGuideAction extends FrontendAction {

    public ReadQSGuideAction() {
        init();
    }

    @Override
    public void call(ActionEvent e) {
        // Without Desktop support the call returns silently.
        if (Desktop.isDesktopSupported()) {
            try {
                // The relative name resolves against the working directory, so the guide is looked
                // up where the application was launched from, not on the class path.
                Path p = Paths.get("GD6300_Compass_QuickStart_rev25.pdf").toAbsolutePath();
                File f = p.toFile();
                Desktop.getDesktop().open(f);
            }
            catch (Exception ex) {
                // Any exception from opening the file, such as a missing file or no registered
                // viewer, is logged here and does not reach the base class handler.
                Logger.getLogger(ReadQSGuideAction.class.getName()).log(Level.WARNING, "Cannot open CoMPASS Quick Start Guide", ex);
            }
        }
    }

    private void init() {
        setName(I18n.getString("view.actions.readqsguide.showtitle"));
        setEnabledStates(EnumSet.complementOf(EnumSet.of(
                ApplicationState.TERMINATED,
                ApplicationState.INITIALIZING,
                ApplicationState.SHUTDOWN,
                ApplicationState.UNINITIALIZED)));
    }

    public void updateLocale() {
        setName(I18n.getString("view.actions.readqsguide.showtitle"));
    }
}
