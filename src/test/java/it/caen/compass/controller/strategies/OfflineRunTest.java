package it.caen.compass.controller.strategies;

import static it.caen.compass.Harness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.caen.compass.model.AcquisitionModel;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.view.ActionManager.ActionKey;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plot window switches the run source of a project holding a run acquired earlier, loads that run and reprocesses it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OfflineRunTest {

    /**
     * Static, so the one project acquired in the BeforeAll step serves all the ordered tests.
     */
    @TempDir
    static Path dir;

    private static AcquisitionModel daq() {
        return model().getConfiguration().getAcquisitionModel();
    }

    /** New project with the scanned boards, run "run" acquired with its events saved for offline use. */
    @BeforeAll
    static void acquire() throws Exception {
        start();
        online(dir.resolve("p"));
        // The change starts a commit. The 1 s pause lets it leave ONLINE before the await, so the
        // await waits for the commit to end.
        SwingUtilities.invokeAndWait(() -> daq().setSaveOffline(true));
        sleep(1000);
        await(ApplicationState.ONLINE, 30);
        act(ActionKey.START_ACQUISITION);
        answer(JOptionPane.YES_OPTION); // overwrite the run folder made by the commit
        answer(JOptionPane.YES_OPTION); // demo boards
        await(ApplicationState.ACQUISITION_FREE, 30);
        // 2 s of acquisition, so the run has events saved for offline use.
        sleep(2000);
        act(ActionKey.STOP_ACQUISITION);
        await(ApplicationState.ONLINE, 30);
    }

    private static void source(String mode, ApplicationState state) {
        play("SETRUNMODE:" + mode);
        settled(state);
    }

    private static void settled(ApplicationState state) {
        await(state, 60);
        sleep(1000); // the state's listeners are added after it is entered
    }

    @Test
    @Order(1)
    void runSourceSwitches() {
        // Ends ONLINE, which is the state the next test starts from.
        source("OFFLINE_LIST", ApplicationState.OFFLINE_LIST);
        source("OFFLINE_SPECTRA", ApplicationState.OFFLINE_SPECTRA);
        source("ONLINE", ApplicationState.ONLINE);
    }

    @Test
    @Order(2)
    void offlineRunLoadsItsSettingsAndAnUnknownRunIsRefused() {
        source("OFFLINE_LIST", ApplicationState.OFFLINE_LIST);
        // The run id is changed to "other" first, so loading "run" can be seen to restore that
        // run's own settings.
        play("SET:::runId:other");
        waitFor("run id", 30, () -> "other".equals(daq().getRunId()));
        settled(ApplicationState.OFFLINE_LIST);
        play("SETOFFLINERUN:run");
        waitFor("the run's settings", 30, () -> "run".equals(daq().getRunId()));
        settled(ApplicationState.OFFLINE_LIST);

        // An unknown run is refused with a popup, and the source stays OFFLINE_LIST.
        play("SETOFFLINERUN:nothere");
        assertTrue(answer(JOptionPane.OK_OPTION).contains("run settings"));
        await(ApplicationState.OFFLINE_LIST, 30);
    }

    @Test
    @Order(3)
    void bufferedRunIsReprocessedIntoANewRunFolder() {
        source("OFFLINE_BUFFERS", ApplicationState.OFFLINE_BUFFERS);
        // Recording starts here, so the first COMMIT_COMPLETE seen belongs to this run's load.
        List<String> sent = sent();
        play("SETOFFLINERUN:run"); // loads the run and commits it
        waitFor("the run's commit", 30, () -> sent.contains("COMMIT_COMPLETE"));
        settled(ApplicationState.OFFLINE_BUFFERS);
        sent.clear();
        play("SET:::runId:run2"); // a setting changed offline is committed too
        waitFor("the run id's commit", 30, () -> sent.contains("COMMIT_COMPLETE"));
        assertEquals("run2", daq().getRunId());
        settled(ApplicationState.OFFLINE_BUFFERS);

        play("START_ACQUISITION");
        await(ApplicationState.REPROCESSING, 30);
        await(ApplicationState.OFFLINE_BUFFERS, 30); // the DPP server's END_OF_RUN
        // Reprocessing writes a new folder named after the current run id, "run2".
        assertTrue(Files.isDirectory(dir.resolve("p/DAQ/run2")));
        close();
        // Closing the project removes its boards.
        assertEquals(0, model().getConfiguration().getBoardList().size());
    }
}
