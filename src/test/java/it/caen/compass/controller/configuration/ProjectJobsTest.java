/*
 * Plays each File and Tools project job on one running program. Helpers open a new project, scan
 * it to ONLINE, set a channel value and wait for its commit, and read the saved settings file.
 * Every test reaches ready() first, directly or through newProject and online, and that call
 * closes any project an earlier test left open. TX holds the lines recorded on the first call and
 * is cleared before the checks that look for one particular line.
 */
package it.caen.compass.controller.configuration;

import static it.caen.compass.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.I18n;
import it.caen.compass.model.mementos.ConfigurationMemento;
import it.caen.compass.model.parameters.Parameter;
import it.caen.compass.view.ActionManager.ActionKey;
import it.caen.compass.view.components.NoBoardComponent;
import it.caen.compass.view.configuration.SettingsPanel;

import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The project jobs of the File and Tools menus, played on the program with its stand-ins. */
class ProjectJobsTest {

    static final String THRESHOLD = "SRV_PARAM_CH_THRESHOLD";
    /**
     * Static and filled once by the first ready() call, so every later test reads the same list.
     */
    static List<String> TX;

    /** Starts the program (or closes the project left open) and records the lines it sends to the plot stand-in. */
    static void ready() {
        start();
        if (TX == null) {
            TX = sent();
        }
        // Any state other than READY means an earlier test's project is still open, so it is
        // closed first.
        if (state() != ApplicationState.READY) {
            close();
        }
    }

    /** A new project in a new folder. */
    static Path newProject() throws Exception {
        ready();
        Path dir = Files.createTempDirectory("project");
        act(ActionKey.CONFIGURATION_NEW);
        choose(dir);
        await(ApplicationState.PROJECT_OPEN, 30);
        return dir;
    }

    /** A new project ONLINE with the two boards of the scan. */
    static Path online() throws Exception {
        Path dir = newProject();
        act(ActionKey.SCAN);
        await(ApplicationState.ONLINE, 60);
        return dir;
    }

    static Board board(int i) {
        return model().getConfiguration().getBoard(i);
    }

    /** Sets a channel value as the settings table does and waits for its commit. */
    static void edit(Board b, int ch, String id, double value) throws Exception {
        SwingUtilities.invokeAndWait(() -> b.getChannel(ch).setValue(id, value));
        // Waits until the server holds exactly this value and the state is back to ONLINE, so the
        // next step does not overlap the commit.
        waitFor("the commit", 30, () -> server(b, ch, id) == value && state() == ApplicationState.ONLINE);
    }

    static String settings(Path dir) {
        try {
            // A missing or unreadable settings file yields an empty string, so the waits that look
            // for a value keep polling instead of failing.
            return Files.readString(dir.resolve(".compass/settings.xml"));
        } catch (java.io.IOException ex) {
            return "";
        }
    }

    @Test
    void newProjectShowsTheNoBoardPanel() throws Exception {
        Path dir = newProject();
        assertTrue(Files.exists(dir.resolve(".compass/settings.xml")));
        // The panel is polled for until it exists; its buttons must then carry exactly the scan
        // and add-board actions, compared as a set so their order does not matter.
        waitFor("the no board panel", 10, () -> first(frame(), NoBoardComponent.class, c -> true) != null);
        NoBoardComponent panel = first(frame(), NoBoardComponent.class, c -> true);
        assertTrue(panel.isShowing());
        assertEquals(Set.of(action(ActionKey.SCAN), action(ActionKey.ADD_BOARD)), Stream.of(panel.getComponents())
                .filter(AbstractButton.class::isInstance).map(b -> ((AbstractButton) b).getAction()).collect(Collectors.toSet()));
    }

    @Test
    void newProjectInAFolderThatIsNotEmptyAsksFirst() throws Exception {
        ready();
        Path dir = Files.createTempDirectory("project");
        Files.writeString(dir.resolve("data.txt"), "x");
        act(ActionKey.CONFIGURATION_NEW);
        choose(dir);
        // A folder that already holds a file brings up the not-empty question; answering NO must
        // return to READY and create no .compass folder.
        assertEquals(I18n.getString("controller.configuration.create.notempty").trim(), answer(JOptionPane.NO_OPTION).trim());
        await(ApplicationState.READY, 30);
        assertFalse(Files.exists(dir.resolve(".compass")));
    }

    @Test
    void saveAndSaveAs() throws Exception {
        Path dir = online();
        edit(board(0), 0, THRESHOLD, 321);
        act(ActionKey.CONFIGURATION_SAVE);
        // The file is polled for the text 321 because the save finishes after the action returns.
        waitFor("the saved threshold", 30, () -> settings(dir).contains("321"));

        Path other = Files.createTempDirectory("other");
        act(ActionKey.CONFIGURATION_SAVEAS);
        choose(other);
        // Save As must switch the project folder to the new one and stay ONLINE, and the copied
        // settings must keep the edited threshold.
        waitFor("the new folder", 30, () -> other.equals(model().getProjectFolder()) && state() == ApplicationState.ONLINE);
        assertTrue(settings(other).contains("321"));

        // a folder that cannot be made: the error is shown and the project goes on online
        act(ActionKey.CONFIGURATION_SAVEAS);
        // The path lies under a regular file, so its folder cannot be created.
        choose(Files.createTempFile("file", "").resolve("project"));
        answer(JOptionPane.OK_OPTION);
        await(ApplicationState.ONLINE, 30);
    }

    @Test
    void closeSavesModificationsAndDisconnects() throws Exception {
        Path dir = online();
        edit(board(1), 2, THRESHOLD, 432);
        // Closing without an explicit save must still write the 432 threshold and leave the client
        // disconnected.
        close();
        assertTrue(settings(dir).contains("432"));
        assertFalse(model().getDppClient().isConnected());
    }

    @Test
    void openProjectGoesOnlineWithItsValues() throws Exception {
        Path dir = online();
        edit(board(0), 1, THRESHOLD, 543);
        online(); // another project sets the server's value back
        assertNotEquals(543, server(board(0), 1, THRESHOLD));
        close();
        TX.clear();
        act(ActionKey.CONFIGURATION_LOAD);
        choose(dir);
        await(ApplicationState.ONLINE, 60);
        // The reloaded project's folder must appear among the sent lines, and the settings panel
        // must show 2 tabs.
        assertTrue(TX.contains("SET:::PROJECTFOLDER:" + dir), TX.toString());
        assertEquals(2, first(first(frame(), SettingsPanel.class, c -> true), JTabbedPane.class, c -> true).getTabCount());
        assertEquals(543, server(board(0), 1, THRESHOLD));
        // Right after the load, nothing is left to save.
        assertFalse(start().getController().hasToSaveModifications());
    }

    @Test
    void configFiles() throws Exception {
        Path dir = online();
        edit(board(0), 3, THRESHOLD, 654);
        act(ActionKey.CONFIGFILE_SAVEAS);
        choose(dir.resolve("CONFIG/mine.xml"));
        waitFor("the config file", 30, () -> Files.exists(dir.resolve("CONFIG/mine.xml")));

        edit(board(0), 3, THRESHOLD, 111);
        act(ActionKey.CONFIGFILE_LOAD);
        JFileChooser chooser = find(JFileChooser.class, 30);
        assertFalse(chooser.isTraversable(dir.resolve("CONFIG/mine.xml").toFile())); // a file opens, not as a folder
        assertTrue(chooser.isTraversable(dir.resolve("CONFIG").toFile()));
        choose(dir.resolve("CONFIG/mine.xml"));
        waitFor("the loaded value", 30, () -> server(board(0), 3, THRESHOLD) == 654 && state() == ApplicationState.ONLINE);

        edit(board(0), 3, THRESHOLD, 222);
        TX.clear();
        // The played LOADCONFIGFILE command loads mine.xml by name over the 222 just committed;
        // COMMIT_COMPLETE in TX marks the end, after which the model and the server both read 654.
        play("LOADCONFIGFILE:mine.xml");
        waitFor("COMMIT_COMPLETE", 30, () -> TX.contains("COMMIT_COMPLETE") && state() == ApplicationState.ONLINE);
        assertEquals(654.0, board(0).getChannel(3).getValue(THRESHOLD));
        assertEquals(654, server(board(0), 3, THRESHOLD));
    }

    @Test
    void configFileOfOtherBoardsIsRefused() throws Exception {
        Path dir = online();
        ConfigurationMemento memento = model().getConfiguration().saveToMemento();
        // The memento keeps only board 0, so the saved file describes one board while the project
        // has two; loading it must be refused and must leave both boards in place.
        memento.setBoards(List.of(memento.getBoards().get(0)));
        Files.createDirectories(dir.resolve("CONFIG"));
        ConfigurationController.save(dir.resolve("CONFIG/one.xml"), memento);
        act(ActionKey.CONFIGFILE_LOAD);
        choose(dir.resolve("CONFIG/one.xml"));
        assertEquals(I18n.getString("task.configfile.load.boards"), answer(JOptionPane.OK_OPTION).trim());
        await(ApplicationState.ONLINE, 30);
        assertEquals(2, model().getConfiguration().getBoardList().size());
    }

    @Test
    void copyBoardConfiguration() throws Exception {
        online();
        Board source = board(0), destination = board(1);
        edit(source, 1, THRESHOLD, 765);
        act(ActionKey.COPY_BOARD_CONFIGURATION);
        select(destination.getId());
        select(source.getId());
        waitFor("the copy", 30, () -> server(destination, 1, THRESHOLD) == 765 && state() == ApplicationState.ONLINE);
        for (Parameter p : source.getParameters()) {
            // Only parameters that the destination supports and that are not monitors are
            // compared, on the board and on each of its channels.
            if (destination.isSupported(p.getId()) && !p.getDescriptor().isMonitor()) {
                assertEquals(p.getValue(), destination.getValue(p.getId()), p.getId());
                for (int ch = 0; ch < destination.getChannelCount(); ch++) {
                    assertEquals(source.getChannel(ch).getValue(p.getId()), destination.getChannel(ch).getValue(p.getId()));
                }
            }
        }
        for (int ch = 0; ch < destination.getChannelCount(); ch++) {
            // The thresholds must also match on the server, channel by channel.
            assertEquals(server(source, ch, THRESHOLD), server(destination, ch, THRESHOLD));
        }
    }

    static javax.swing.Action action(ActionKey key) {
        return start().getView().getActionManager().getAction(key);
    }

    static Container frame() {
        return start().getView().getMainFrame();
    }
}
