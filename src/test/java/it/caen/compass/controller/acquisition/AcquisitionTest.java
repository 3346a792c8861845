/*
 * Drives acquisition through the user's paths on one project that all tests share: toolbar
 * actions, plot-window commands, confirmation dialogs. Each test starts from ONLINE and restores
 * the acquisition settings it changed, so the order the tests run in should not matter. Results
 * are checked on the committed configuration, the files written, the lines sent to the plot
 * window, and the values the DPP server reports.
 */
package it.caen.compass.controller.acquisition;

import static it.caen.compass.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import it.caen.compass.Harness;
import it.caen.compass.model.AcquisitionModel;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.FileFormatList;
import it.caen.compass.model.FileFormatSpectrum;
import it.caen.compass.model.SpectrumType;
import it.caen.compass.model.StateModel;
import it.caen.compass.model.filters.EvtBldMode;
import it.caen.compass.view.ActionManager.ActionKey;
import it.caen.compass.view.statistics.VirtualChannelStatisticsTableModel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Acquisition jobs on two simulated demo boards: start and stop, timed run, run id, restart, settings,
 * statistics, free writes.
 */
class AcquisitionTest {

    /**
     * Made once and reused by every test, together with its DAQ run folders.
     */
    private static Path project;
    /** Lines the program sends to the plot window. */
    private static List<String> plot;

    /** A new project with the two scanned boards, online. */
    private static synchronized Configuration online() throws Exception {
        // The first call starts the program and begins collecting plot lines before any test
        // clears or reads them.
        if (project == null) {
            start();
            plot = sent();
            project = Files.createTempDirectory("acq");
        }
        // A project is created and scanned only while the board list is empty, so later calls just
        // wait for ONLINE.
        Harness.online(project);
        return model().getConfiguration();
    }

    /** Changes settings on the Swing thread as the tabs do and waits for the commit. */
    private static void edit(Runnable change) throws Exception {
        // The change runs on the Swing thread. The await returns once the state is ONLINE and the
        // Swing queue has been flushed, even if the state never left ONLINE.
        SwingUtilities.invokeAndWait(change);
        await(ApplicationState.ONLINE, 30);
    }

    /** Starts as the user does and confirms the demo question; returns its text. */
    private static String startRun(boolean fromPlot) {
        if (fromPlot) {
            play("START_ACQUISITION");
        } else {
            act(ActionKey.START_ACQUISITION);
        }
        // Both paths raise the same demo question, which is accepted here.
        return answer(JOptionPane.YES_OPTION);
    }

    private static void stopRun() {
        // The action is only queued, so the await is what makes sure the stop has happened.
        act(ActionKey.STOP_ACQUISITION);
        await(ApplicationState.ONLINE, 30);
    }

    @Test
    void startsAfterDemoConfirmationAndStops() throws Exception {
        AcquisitionModel daq = online().getAcquisitionModel();
        edit(() -> {
            daq.setRunId("first");
            daq.setSaveSpectraOnStop(true);
        });
        // Cleared so that only lines sent by this start are checked.
        plot.clear();
        String question = startRun(false);
        // (?s) lets the dot cross line breaks. The text must mention demo and then a space and a
        // time such as 1:23:45.
        assertTrue(question.matches("(?s).*demo.* \\d:\\d\\d:\\d\\d.*"), question);
        await(ApplicationState.ACQUISITION_FREE, 30);
        // The run id names the folder under DAQ.
        assertTrue(Files.exists(project.resolve("DAQ/first/settings.xml")));
        assertTrue(plot.contains("START_ACQUISITION"), plot.toString());
        // This time the stop comes from the plot window.
        play("STOP_ACQUISITION");
        await(ApplicationState.ONLINE, 30);
        // Restored so that later tests on the shared project do not save spectra.
        edit(() -> daq.setSaveSpectraOnStop(false));
    }

    @Test
    void declinedDemoConfirmationDoesNotStart() throws Exception {
        online();
        plot.clear();
        act(ActionKey.START_ACQUISITION);
        // Declining must leave the program ONLINE with no start sent to the plot.
        answer(JOptionPane.NO_OPTION);
        await(ApplicationState.ONLINE, 30);
        assertFalse(plot.contains("START_ACQUISITION"), plot.toString());
    }

    @Test
    void timedRunStopsByItself() throws Exception {
        AcquisitionModel daq = online().getAcquisitionModel();
        edit(() -> {
            daq.setTimedRunEnabled(true);
            // Three seconds. The test never stops the run, so reaching ONLINE within 30 s shows
            // the timer ended it.
            daq.setTimedRunDuration(3000L);
        });
        startRun(true);
        await(ApplicationState.ACQUISITION_TIMED, 30);
        await(ApplicationState.ONLINE, 30);
        edit(() -> daq.setTimedRunEnabled(false));
    }

    @Test
    void autoIncrementStartsEachRunWithTheNextRunId() throws Exception {
        AcquisitionModel daq = online().getAcquisitionModel();
        edit(() -> {
            daq.setRunId("inc_1");
            daq.setSaveSpectraOnStop(true);
            daq.setAutoIncrementRunId(true);
        });
        // With inc_1 already taken, the run is expected to move on to inc_2.
        Files.createDirectories(project.resolve("DAQ/inc_1"));
        startRun(false);
        await(ApplicationState.ACQUISITION_FREE, 30);
        assertEquals("inc_2", daq.getRunId());
        assertTrue(Files.exists(project.resolve("DAQ/inc_2/settings.xml")));
        stopRun();
        edit(() -> {
            daq.setAutoIncrementRunId(false);
            daq.setSaveSpectraOnStop(false);
        });
    }

    @Test
    void existingRunFolderIsNotOverwrittenWithoutConsent() throws Exception {
        AcquisitionModel daq = online().getAcquisitionModel();
        edit(() -> {
            daq.setRunId("kept");
            daq.setSaveSpectraOnStop(true);
        });
        // Stands for the content of an earlier run. Declining the overwrite question must leave it
        // in place.
        Path old = Files.createDirectories(project.resolve("DAQ/kept")).resolve("old.txt");
        Files.writeString(old, "old run");
        act(ActionKey.START_ACQUISITION);
        assertTrue(answer(JOptionPane.NO_OPTION).contains("overwrite"));
        await(ApplicationState.ONLINE, 30);
        assertTrue(Files.exists(old));
        edit(() -> daq.setSaveSpectraOnStop(false));
    }

    @Test
    void parameterChangedWhileRunningRestartsTheRun() throws Exception {
        Board board = online().getBoardList().get(0);
        startRun(false);
        await(ApplicationState.ACQUISITION_FREE, 30);
        // Registered after the start, so only the states of the restart are recorded. The list is
        // read here while the listener adds to it.
        List<Object> states = new CopyOnWriteArrayList<>();
        model().getStateModel().addPropertyChangeListener(StateModel.PROP_CURRENTSTATE, e -> states.add(e.getNewValue()));
        plot.clear();
        // A threshold change on channel 1 during a run must send RESTART_ACQUISITION, pass through
        // ACQUISITION_RESTARTING, and reach the server.
        SwingUtilities.invokeAndWait(() -> board.getChannelList().get(1).setValue("SRV_PARAM_CH_THRESHOLD", 321.0));
        waitFor("restart", 30, () -> plot.contains("RESTART_ACQUISITION"));
        await(ApplicationState.ACQUISITION_FREE, 30);
        assertTrue(states.contains(ApplicationState.ACQUISITION_RESTARTING), states.toString());
        // server gives NaN on a failed read, which would fail this comparison.
        assertEquals(321.0, server(board, 1, "SRV_PARAM_CH_THRESHOLD"));
        stopRun();
    }

    @Test
    void settingsAreCommittedAndSavingOptionsReachThePlot() throws Exception {
        Configuration config = online();
        plot.clear();
        edit(() -> {
            config.getAcquisitionModel().setFileFormatList(FileFormatList.CSV);
            config.getAcquisitionModel().setFileFormatSpectrum(FileFormatSpectrum.TXT, SpectrumType.ENERGY);
            config.getTimeCorrelationsModel().setCoincidenceWindow(250.0);
            config.getVirtualChannelsModel().setEvtBldMode(EvtBldMode.ADDBACK);
        });
        // The committed snapshot, not the live models, shows that the edit was applied.
        var committed = config.getLastCommittedConfiguration();
        assertEquals(FileFormatList.CSV, committed.getAcquisitionMemento().getFileFormatList());
        assertEquals(250.0, committed.getTimeCorrelationsMemento().getCoincidenceWindow());
        assertEquals(EvtBldMode.ADDBACK, committed.getVirtualChannelsMemento().getEvtBldMode());
        assertTrue(plot.contains("SET:::FILEFORMATLIST:CSV"), plot.toString());
        // The spectrum line joins the spectrum type and the format, ENERGY and TXT.
        assertTrue(plot.contains("SET:::FILEFORMATSPECTRUM_ENERGY:TXT"), plot.toString());
    }

    @Test
    void serverStatisticsReachTheModelAndTheVirtualChannelTable() throws Exception {
        Configuration config = online();
        edit(() -> config.getVirtualChannelsModel().setEvtBldMode(EvtBldMode.ADDBACK));
        Board board = config.getBoardList().get(0);
        startRun(false);
        await(ApplicationState.ACQUISITION_FREE, 30);
        // Rates arrive asynchronously, so they are polled for up to 10 s.
        waitFor("board and channel rates", 10, () -> board.getStatistics().getReadoutRate() > 0
                && board.getChannelList().get(0).getStatistics().getInputRate() > 0);
        // Searches the main window's component tree for the table backed by the virtual channel
        // statistics model.
        JTable table = first(start().getView().getMainFrame(), JTable.class,
                t -> t.getModel() instanceof VirtualChannelStatisticsTableModel);
        waitFor("virtual channel rates", 10, () -> config.getVirtualChannelsModel().getStatistics().getInputRate() > 0);
        assertTrue(String.valueOf(table.getValueAt(0, 0)).endsWith(" kHz"), String.valueOf(table.getValueAt(0, 0)));
        stopRun();
    }

    @Test
    void freeWritesReachTheRegistersAtStart() throws Exception {
        Configuration config = online();
        Board board = config.getBoardList().get(1);
        // A comment line, then the board name, a register address and a value in hex. After the
        // start, register 0x8180 of that board must read 0x2A, that is 42.
        Path writes = Files.writeString(project.resolve("writes.txt"), "# free writes\n" + board.getName() + " 0x8180 0x2A\n");
        edit(() -> config.setFreeWritesFilePath(writes));
        startRun(false);
        await(ApplicationState.ACQUISITION_FREE, 30);
        assertEquals(0x2A, model().getDppClient().readRegister(board.getId(), 0x8180));
        stopRun();
    }
}
