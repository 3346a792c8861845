/*
 * Puts the application into the scanning state, with name, tooltip and icon set at construction.
 * The enabled check does more than consult the state set. onApplicationStateChange first requires
 * the dpp.server.launch system property, and in PROJECT_OPEN it allows scanning only when the
 * configuration has no boards. In every other state it falls back to the set, which leaves ONLINE
 * as the only other state that enables the action.
 */
package it.caen.compass.view.actions;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.I18n;

import java.awt.event.ActionEvent;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class ScanAction extends FrontendAction {

    private final ImageIcon icon;

    public ScanAction() {

        ImageIcon loadedIcon = null;
        try {
            ImageIcon imgIcon = new ImageIcon(ImageIO.read(ClassLoader.getSystemResourceAsStream("images/scan.png")));
            loadedIcon = imgIcon;
        }
        catch (Exception ex) {
            // On failure the icon stays null, and the action shows no icon.
            Logger.getLogger(ConfigurationCloseAction.class.getName()).log(Level.WARNING, "missing icon", ex);
        }
        this.icon = loadedIcon;
        init();
    }

    public void call(ActionEvent e) {

        getApp().getModel().getStateModel().setCurrentState(ApplicationState.SCANNING);
    }

    private void init() {

        setName(I18n.getString("view.actions.scan.name"));
        setToolTip(I18n.getString("view.actions.scan.tooltip"));
        setIcon(icon);

        EnumSet<ApplicationState> enabledStates = EnumSet.of(
                ApplicationState.PROJECT_OPEN,
                ApplicationState.ONLINE);

        setEnabledStates(enabledStates);
    }

    public void updateLocale() {
        setName(I18n.getString("view.actions.scan.name"));
        setToolTip(I18n.getString("view.actions.scan.tooltip"));
    }

    @Override
    public void onApplicationStateChange(ApplicationState currentState) {

        // don't enable scan if server do not support
        if (!Boolean.getBoolean("dpp.server.launch")) {

            setEnabled(false);
        }

        // scan allowed in PROJECT_OPEN only when the board list is empty
        else if (currentState == ApplicationState.PROJECT_OPEN) {

            setEnabled(getModel().getConfiguration().getBoardList().isEmpty());
        }

        // scan in other states follow default behaviour
        else {

            super.onApplicationStateChange(currentState);
        }
    }
}
