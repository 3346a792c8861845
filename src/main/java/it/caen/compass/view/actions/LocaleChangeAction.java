/*
 * Opens the language chooser through a new locale controller, and is enabled only in READY. The
 * constructor loads the translate icon from the system class path before init runs, because init
 * assigns that icon to the action. updateLocale refreshes the name and tooltip but leaves the icon
 * alone.
 */
package it.caen.compass.view.actions;

import it.caen.compass.controller.LocaleController;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.I18n;
import it.caen.compass.view.utils.MissingIcon;

import java.awt.event.ActionEvent;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class LocaleChangeAction extends FrontendAction {

    private final Icon icon;

    public LocaleChangeAction() {

        Icon loadedIcon;

        // Any failure, such as a missing resource stream or an unreadable image, falls through to
        // the catch. The catch substitutes a MissingIcon, so the field is never null.
        try {
            ImageIcon imgIcon = new ImageIcon(
                    ImageIO.read(ClassLoader.getSystemResourceAsStream("images/translate.png")));
            loadedIcon = imgIcon;
        }
        catch (Exception ex) {

            Logger.getLogger(ConfigurationCloseAction.class.getName()).log(Level.WARNING, "missing icon", ex);
            loadedIcon = new MissingIcon();
        }

        this.icon = loadedIcon;

        init();
    }

    private void init() {

        setName(I18n.getString("view.actions.locale.name"));
        setToolTip(I18n.getString("view.actions.locale.tooltip"));
        setIcon(icon);
        setEnabledStates(EnumSet.of(ApplicationState.READY));
    }

    @Override
    public void call(ActionEvent e) {

        LocaleController lc = new LocaleController();
        lc.showLanguageChooser();
    }

    public void updateLocale() {

        setName(I18n.getString("view.actions.locale.name"));
        setToolTip(I18n.getString("view.actions.locale.tooltip"));
    }
}
