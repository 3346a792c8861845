/*
 * Each test first brings a fresh project in a new temporary folder ONLINE with two boards, kept in
 * first and second. It then drives one tool through the GUI: the synchronization wizard with Apply
 * and with Cancel, the DC offset calibration wizard, energy calibration export and import, a fit
 * request and plot window requests. Results are checked against the board model and against values
 * read back through server(board, index, parameter), where board-level parameters are read with
 * index -1. Buttons are clicked through invokeLater so that a modal dialog they open leaves the
 * test thread free to answer it.
 */
package it.caen.compass.tools;

import static it.caen.compass.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.Trace;
import it.caen.compass.view.ActionManager.ActionKey;
import it.caen.compass.view.components.BoardSelectionPanel;
import it.caen.compass.view.components.ChannelSelectionPanel;
import it.caen.compass.view.fit.FitPanel;
import it.caen.compass.wizard.WizardPanel;
import it.caen.compass.wizard.dcoffsetcalibration.DcOffsetCalibrationWizardPanel;
import it.caen.compass.wizard.synchronization.view.SynchronizationWizardPanel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The wizard and tool jobs of a project ONLINE with the stand-in server's two demo boards. */
class OnlineToolsTest {

    /**
     * Boards 0 and 1 of the project's board list, taken again before every test.
     */
    private Board first;
    private Board second;

    @BeforeEach
    void online() throws Exception {
        // Written with the full class name because this class's own no-argument online method
        // hides the statically imported Harness.online.
        it.caen.compass.Harness.online(Files.createTempDirectory("tools"));
        first = model().getConfiguration().getBoardList().get(0);
        second = model().getConfiguration().getBoardList().get(1);
    }

    private static void click(AbstractButton button) {
        // This uses invokeLater rather than invokeAndWait because the click may open a modal
        // dialog, and invokeAndWait would then block until that dialog closed.
        SwingUtilities.invokeLater(button::doClick);
    }

    private static void step(WizardPanel<?> panel, Enum<?> expected, AbstractButton button) {
        click(button);
        // The identity comparison works because wizard steps are enum constants.
        waitFor("step " + expected, 10, () -> panel.getModel().getCurrentStep() == expected);
    }

    @Test
    void synchronizationWizardStepsAndAppliesStartModes() throws Exception {
        act(ActionKey.WIZARD_SYNCHRONIZATION);
        SynchronizationWizardPanel panel = find(SynchronizationWizardPanel.class, 30);
        // Steps are taken by position, so get(1) and get(2) follow the declaration order of
        // SynchronizationWizardStep.
        List<Enum<?>> steps = List.of(it.caen.compass.wizard.synchronization.model.SynchronizationWizardStep.values());
        // The sequence Next, Next, Previous, Next moves the wizard from step 0 to 1, then 2, back
        // to 1 and to 2 again, which checks that Previous goes back one step.
        step(panel, steps.get(1), panel.getNextButton());
        step(panel, steps.get(2), panel.getNextButton());
        step(panel, steps.get(1), panel.getPreviousButton());
        step(panel, steps.get(2), panel.getNextButton());
        // On the last step the Next button reads Apply. Clicking it passes through
        // UPDATE_CONFIGURATION before the program returns ONLINE.
        waitFor("Apply", 10, () -> "Apply".equals(panel.getNextButton().getText()));
        click(panel.getNextButton());
        await(ApplicationState.UPDATE_CONFIGURATION, 10);
        await(ApplicationState.ONLINE, 30);
        // the default start mode (daisy chain through GPO, software start): each board starts on the first trigger
        assertEquals(2, server(first, -1, "SRV_PARAM_START_MODE"));
        assertEquals(2, server(second, -1, "SRV_PARAM_START_MODE"));
        assertEquals(1, server(first, -1, "SRV_PARAM_SW_TRG_AT_START"));
        assertEquals(2, server(first, -1, "SRV_PARAM_TRGOUT_MODE"));
    }

    @Test
    void synchronizationWizardCancelChangesNothing() throws Exception {
        // These two server values are captured before the wizard opens, so the comparison after
        // cancelling shows that they did not change.
        double[] before = {server(first, -1, "SRV_PARAM_START_MODE"), server(second, -1, "SRV_PARAM_TRGOUT_MODE")};
        act(ActionKey.WIZARD_SYNCHRONIZATION);
        SynchronizationWizardPanel panel = find(SynchronizationWizardPanel.class, 30);
        step(panel, it.caen.compass.wizard.synchronization.model.SynchronizationWizardStep.BOARD_ORDER, panel.getNextButton());
        click(panel.getCancelButton());
        waitFor("wizard closed", 10, () -> !panel.isShowing());
        // The six-second pause gives any late change time to happen before the state and the
        // values are checked; without it a delayed commit could go unnoticed.
        sleep(6000);
        assertEquals(ApplicationState.ONLINE, state());
        assertArrayEquals(before, new double[]{server(first, -1, "SRV_PARAM_START_MODE"), server(second, -1, "SRV_PARAM_TRGOUT_MODE")});
    }

    @Test
    void dcOffsetCalibrationRunsOnTheServerAfterTheLicenceQuestion() throws Exception {
        act(ActionKey.WIZARD_DCOFFSETCALIBRATION);
        DcOffsetCalibrationWizardPanel panel = find(DcOffsetCalibrationWizardPanel.class, 30);
        await(ApplicationState.WIZARD, 10);
        click(panel.getNextButton());
        // the wizard's own licence check: the demo boards' remaining time, to be confirmed
        assertTrue(answer(JOptionPane.YES_OPTION).contains(":"));
        waitFor("calibration", 30, () -> "SUCCESS".equals(panel.getModel().getCurrentStep().toString()));
        click(panel.getNextButton()); // Close commits the calibration
        await(ApplicationState.ONLINE, 30);
        // Every channel of both boards is checked: the P0 and P1 coefficients in the model must
        // equal those read back from the server. The board id and parameter name go into the
        // failure message.
        for (Board board : List.of(first, second)) {
            for (Channel channel : board.getChannelList()) {
                for (String p : List.of("SRV_PARAM_CH_DC_OFFSET_CALIBRATION_P0", "SRV_PARAM_CH_DC_OFFSET_CALIBRATION_P1")) {
                    // The cast makes the model value primitive, so assertEquals compares two
                    // doubles instead of picking an Object overload.
                    assertEquals((double) channel.getDoubleValue(p), server(board, channel.getIndex(), p), board.getId() + " " + p);
                }
            }
        }
    }

    @Test
    void energyCalibrationExportedAndImportedOntoAnotherChannelAndBack() throws Exception {
        // Sets P1 to 2.5 on channel 1 of the first board and exports that channel, then imports
        // the file onto channel 2 of the second board. Next it exports the whole second board,
        // overwrites that channel with 7.0 and imports the board file, expecting 2.5 back.
        Path dir = Files.createTempDirectory("calibration");
        Channel from = first.getChannel(1);
        Channel to = second.getChannel(2);
        from.setValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_P1", 2.5);
        calibration(ActionKey.EXPORT_CHANNEL_ENERGY_CALIBRATION, first, from, dir.resolve("channel.xml"));
        waitFor("channel file", 10, () -> Files.exists(dir.resolve("channel.xml")));
        calibration(ActionKey.IMPORT_CHANNEL_ENERGY_CALIBRATION, second, to, dir.resolve("channel.xml"));
        // Calling equals on a boxed 2.5 means a value that is still null reads as not yet imported
        // rather than throwing.
        waitFor("imported channel", 10, () -> Double.valueOf(2.5).equals(to.getDoubleValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_P1")));

        calibration(ActionKey.EXPORT_BOARD_ENERGY_CALIBRATION, second, null, dir.resolve("board.xml"));
        // The board export is followed by a message, which is answered here and must read as a
        // success.
        assertEquals("Calibration has been successfully exported", answer(JOptionPane.OK_OPTION).trim());
        assertTrue(Files.exists(dir.resolve("board.xml")));
        to.setValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_P1", 7.0);
        calibration(ActionKey.IMPORT_BOARD_ENERGY_CALIBRATION, second, null, dir.resolve("board.xml"));
        waitFor("imported board", 10, () -> Double.valueOf(2.5).equals(to.getDoubleValue("SW_PARAMETER_CH_ENERGY_CALIBRATION_P1")));
        answer(JOptionPane.OK_OPTION);
    }

    /**
     * Opens the dialog for key, selects board in the first combo box of the board panel and
     * confirms. For a non-null channel it then selects that channel in a second dialog and
     * confirms, and finally picks file in the chooser. A null channel stands for the board-level
     * actions, which have no channel step.
     */
    private static void calibration(ActionKey key, Board board, Channel channel, Path file) {
        await(ApplicationState.ONLINE, 10);
        act(key);
        JComboBox<?> shown = first(find(BoardSelectionPanel.class, 10), JComboBox.class, c -> true);
        if (!board.getId().equals(shown.getSelectedItem())) { // else OK on the board the dialog shows
            SwingUtilities.invokeLater(() -> shown.setSelectedItem(board.getId()));
        }
        answer(JOptionPane.OK_OPTION);
        if (channel != null) {
            ChannelSelectionPanel channels = find(ChannelSelectionPanel.class, 10);
            SwingUtilities.invokeLater(() -> channels.setSelectedChannel(channel));
            answer(JOptionPane.OK_OPTION);
        }
        choose(file);
    }

    @Test
    void fitRequestedFromThePlotIsSentBack() {
        List<String> sent = sent();
        // The two requests differ only in the order of their bounds, 100:10 first and then 10:100.
        play("FIT:" + first.getId() + ":3:100:10:1");
        play("FIT:" + first.getId() + ":3:10:100:1");
        FitPanel fit = find(FitPanel.class, 10);
        // the reversed range opened nothing
        assertEquals(10.0, fit.getModel().getMinimum());
        SwingUtilities.invokeLater(() -> {
            // The entries chosen here are expected to give the pol1 and gaus functions checked in
            // the sent line below.
            combo(fit, 0).setSelectedIndex(2);
            combo(fit, 1).setSelectedIndex(1);
        });
        waitFor("functions", 10, () -> fit.getModel().getPeakFitFunction() != null);
        answer(JOptionPane.OK_OPTION);
        waitFor("FIT sent", 10, () -> sent.stream().anyMatch(l -> l.startsWith("FIT:")));
        String line = sent.stream().filter(l -> l.startsWith("FIT:")).findFirst().get();
        // The bounds come back as doubles in ascending order, 10.0 then 100.0, followed by the
        // pol1 parameter list.
        assertTrue(line.startsWith("FIT:" + first.getId() + ":3:10.0:100.0:pol1:[p0,false,false,"), line);
        assertTrue(line.contains("]gaus:[Constant,"), line);
    }

    private static JComboBox<?> combo(FitPanel panel, int n) {
        // Counts only the combo boxes that are direct children of the panel, in component order,
        // so one nested in a sub-panel is not seen. An n past the last one gives
        // IndexOutOfBoundsException.
        return (JComboBox<?>) List.of(panel.getComponents()).stream().filter(c -> c instanceof JComboBox).toList().get(n);
    }

    @Test
    void plotWindowRequests() throws Exception {
        List<String> sent = sent();
        // Takes any one trace of the first board; probe 3 set from the plot side must reach both
        // the model and the server.
        Trace trace = first.getTraces().iterator().next();
        play("SETTRACE:" + first.getId() + ":" + trace.getTraceCode() + ":3");
        waitFor("probe", 10, () -> trace.getProbeCode() == 3 && server(first, trace.getTraceCode(), "SRV_PARAM_VTRACE_PROBE") == 3);

        play("SET:" + first.getId() + ":2:SRV_PARAM_CH_THRESHOLD:150");
        waitFor("committed", 10, () -> sent.contains("COMMIT_COMPLETE"));
        assertEquals(150, server(first, 2, "SRV_PARAM_CH_THRESHOLD"));
        // The answer is a SET line whose value has nine decimals, so 150 comes back as
        // 150.000000000.
        play("GET:" + first.getId() + ":2:SRV_PARAM_CH_THRESHOLD");
        waitFor("answer", 10, () -> sent.contains("SET:" + first.getId() + ":2:SRV_PARAM_CH_THRESHOLD:150.000000000"));
    }
}
