/*
 * Drives the main menu and the tool dialogs with the program started, and reads the results from
 * the menus, the stored preferences, the installed look and feel, the status bar icon, the event
 * table and the information panel. Menu items are located by the Action instance they carry, so
 * the enabled checks follow each action's state rather than item text. Several tests write user
 * preferences, such as the PDF report flag, the locale and the look and feel, which later runs
 * then find.
 */
package it.caen.compass.tools;

import static it.caen.compass.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import it.caen.compass.controller.LookAndFeelController.Laf;
import it.caen.compass.controller.PreferencesController;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.CompassModel;
import it.caen.compass.view.ActionManager;
import it.caen.compass.view.ActionManager.ActionKey;
import it.caen.compass.view.InformationPanel;
import it.caen.compass.view.events.ApplicationEventPanel;

import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/** The menus and the tool jobs of the program READY: preferences, language, look and feel, system log, help. */
class ReadyToolsTest {

    /**
     * Scans each top-level menu of the main menu bar and returns the first item whose Action is
     * the same instance the ActionManager holds for key. Items inside nested submenus are not
     * searched. getMenu gives null for a component that is not a JMenu and getItem gives null for
     * a separator, hence the null checks. fail always throws, so its generic return only satisfies
     * the compiler.
     */
    private static JMenuItem item(ActionKey key) {
        ActionManager actions = start().getView().getActionManager();
        for (int m = 0; m < start().getView().getMainMenu().getMenuCount(); m++) {
            JMenu menu = start().getView().getMainMenu().getMenu(m);
            for (int i = 0; menu != null && i < menu.getItemCount(); i++) {
                if (menu.getItem(i) != null && menu.getItem(i).getAction() == actions.getAction(key)) {
                    return menu.getItem(i);
                }
            }
        }
        return fail("no menu item for " + key);
    }

    @Test
    void menusHoldTheActionsAndFollowTheState() throws Exception {
        start();
        for (ActionKey key : List.of(ActionKey.CONFIGURATION_NEW, ActionKey.SHUTDOWN, ActionKey.PREFERENCES, ActionKey.LOOKANDFEEL,
                ActionKey.EXPORT_BOARD_ENERGY_CALIBRATION, ActionKey.WIZARD_DCOFFSETCALIBRATION, ActionKey.READ_QSGUIDE)) {
            assertNotNull(item(key));
        }
        // Before any project exists, New and Language are enabled while Synchronization and Save
        // are not.
        assertTrue(item(ActionKey.CONFIGURATION_NEW).isEnabled());
        assertTrue(item(ActionKey.LANGUAGE).isEnabled());
        assertFalse(item(ActionKey.WIZARD_SYNCHRONIZATION).isEnabled());
        assertFalse(item(ActionKey.CONFIGURATION_SAVE).isEnabled());
        act(ActionKey.CONFIGURATION_NEW);
        choose(Files.createTempDirectory("menus"));
        await(ApplicationState.PROJECT_OPEN, 30);
        // Once a project is open, Save becomes enabled and New disabled. This is polled rather
        // than asserted at once.
        waitFor("menus", 10, () -> item(ActionKey.CONFIGURATION_SAVE).isEnabled() && !item(ActionKey.CONFIGURATION_NEW).isEnabled());
        assertFalse(item(ActionKey.LANGUAGE).isEnabled());
        close();
    }

    @Test
    void preferencesAreStoredAndSentToThePlot() {
        List<String> sent = sent();
        // The current stored flag is read first, so the test passes whichever value an earlier run
        // left behind.
        boolean before = model().getPreferences().getBoolean(PreferencesController.PDFREPORT_KEY, false);
        act(ActionKey.PREFERENCES);
        JCheckBox pdf = find(JCheckBox.class, 10, b -> b.getText().equals("Save run report as PDF"));
        // The click is queued on the event thread and given a short pause before OK, so the
        // checkbox change lands before the dialog is confirmed.
        SwingUtilities.invokeLater(pdf::doClick);
        sleep(300);
        answer(JOptionPane.OK_OPTION);
        // The default passed is before, so a key that is still missing reads as unchanged and the
        // wait goes on.
        waitFor("pref", 10, () -> model().getPreferences().getBoolean(PreferencesController.PDFREPORT_KEY, before) != before);
        // The plot receives the new value upper-cased; when before is false, this is
        // SET:::PDFREPORT:TRUE.
        assertTrue(sent.contains("SET:::PDFREPORT:" + Boolean.toString(!before).toUpperCase()), sent.toString());
    }

    @Test
    void languageAndLookAndFeelApplyAtOnceAndAreStored() {
        start();
        act(ActionKey.LANGUAGE);
        JComboBox<?> languages = find(JComboBox.class, 10);
        SwingUtilities.invokeLater(() -> languages.setSelectedItem("English"));
        sleep(300);
        answer(JOptionPane.OK_OPTION);
        // The first menu's text is asserted right after OK, while the stored locale is polled.
        assertEquals("File", start().getView().getMainMenu().getMenu(0).getText());
        // The default "?" never equals "en", so a key not yet written keeps the wait going.
        waitFor("locale", 10, () -> "en".equals(java.util.prefs.Preferences.userNodeForPackage(it.caen.compass.model.I18n.class).get(it.caen.compass.model.I18n.LOCALE_KEY, "?")));
        act(ActionKey.LOOKANDFEEL);
        select(Laf.ACRYL);
        waitFor("ACRYL stored", 20, () -> "ACRYL".equals(model().getPreferences().get(CompassModel.PREF_LOOKANDFEEL, null)));
        assertEquals("AcrylLookAndFeel", UIManager.getLookAndFeel().getClass().getSimpleName());
        model().getPreferences().put(CompassModel.PREF_LOOKANDFEEL, Laf.NIMBUS.name()); // the next test programs start as before
    }

    @Test
    void systemLogListsTheEventsAndTheIconFollowsTheWorstUnseen() {
        Action statusBar = start().getView().getActionManager().getAction(ActionKey.SYSTEM_LOG_STATUSBAR);
        // This is the icon shown with no unseen events. It is kept so identity checks can show
        // that the icon changes on a warning and returns once the warning is seen.
        Icon none = (Icon) statusBar.getValue(Action.SMALL_ICON);
        play("POPUP:WARNING:plot.warning:Input saturated");
        // Waiting for the popup means the icon is read while the warning is still unseen.
        find(JOptionPane.class, 10);
        Icon warning = (Icon) statusBar.getValue(Action.SMALL_ICON);
        assertNotSame(none, warning);
        answer(JOptionPane.OK_OPTION);
        waitFor("seen", 10, () -> statusBar.getValue(Action.SMALL_ICON) == none);
        play("POPUP:ERROR:plot.error:Board lost");
        find(JOptionPane.class, 10);
        Object error = statusBar.getValue(Action.SMALL_ICON);
        // The error icon must differ from both the warning icon and the plain icon.
        assertTrue(error != warning && error != none);
        answer(JOptionPane.OK_OPTION);
        waitFor("seen", 10, () -> statusBar.getValue(Action.SMALL_ICON) == none);

        act(ActionKey.SYSTEM_LOG_MENU);
        find(ApplicationEventPanel.class, 10);
        JTable table = find(JTable.class, 10);
        String rows = "";
        for (int r = 0; r < table.getRowCount(); r++) {
            // Column 0 is read as the level and column 2 as the message, matching expected lines
            // such as "WARNING Input saturated".
            rows += table.getValueAt(r, 0) + " " + table.getValueAt(r, 2) + "\n";
        }
        assertTrue(rows.contains("WARNING Input saturated") && rows.contains("ERROR Board lost"), rows);
        answer(JOptionPane.OK_OPTION);
    }

    @Test
    void helpShowsVersionAndBuild() throws Exception {
        Properties git = new Properties();
        // If git.properties is not on the class path, the stream is null and load throws a
        // NullPointerException.
        git.load(ClassLoader.getSystemResourceAsStream("git.properties"));
        act(ActionKey.INFORMATION);
        InformationPanel info = find(InformationPanel.class, 10);
        String text = texts(info);
        assertTrue(text.contains(git.getProperty("git.commit.id.describe.withoutdirty")), text);
        assertTrue(text.contains(git.getProperty("git.commit.id.full")), text);
        // The information dialog is closed by disposing its window on the event thread.
        SwingUtilities.invokeLater(() -> SwingUtilities.getWindowAncestor(info).dispose());
    }
}
