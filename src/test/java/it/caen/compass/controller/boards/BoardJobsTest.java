/*
 * Runs six ordered steps on one program session, sharing the model and the scanned boards, so each
 * test depends on what the earlier ones leave. Step 1 scans a new project and stores the model.
 * Steps 2 and 3 change board 0's channel parameters, through the INPUT table model or by direct
 * setValue calls, and wait until the server reports each value. Steps 4 and 6 toggle a board's
 * active flag to force reconnections, and step 5 reads values kept current by polling.
 */
package it.caen.compass.controller.boards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.caen.compass.Harness;
import it.caen.compass.controller.configuration.CommitParameterController;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.GlobalHVStatus;
import it.caen.compass.model.parameters.ParameterCategory;
import it.caen.compass.view.ActionManager.ActionKey;
import it.caen.compass.view.configuration.BoardParameterTable;
import it.caen.compass.view.configuration.BoardParameterTableModel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Board jobs on the program started with its stand-ins: scan a new project and go online, edit
 * parameters (and the mistakes the code checks), disable a board, device polling.
 */
@TestMethodOrder(OrderAnnotation.class)
class BoardJobsTest {

    /**
     * Only the first ordered test sets this; later tests reach it through boards(), so running one
     * of them alone finds a null model.
     */
    static CompassModel model;

    static List<Board> boards() {
        return model.getConfiguration().getBoardList();
    }

    /** Edits a cell of the board's INPUT settings table (column 1 = all channels, 2 + n = channel n). */
    static void edit(Board board, String id, int column, Object value) throws Exception {
        BoardParameterTableModel table = new BoardParameterTableModel(ParameterCategory.INPUT);
        table.setBoard(board);
        // The row is the id's index among the table's parameters, so rows follow the table's own
        // order rather than a fixed layout.
        int row = Arrays.stream(table.getParameters()).map(p -> p.getId()).toList().indexOf(id);
        // The edit runs on the Swing event thread and this call blocks until it returns; the
        // commit to the server comes later, which is why callers then use awaitServer.
        SwingUtilities.invokeAndWait(() -> table.setValueAt(value, row, column));
    }

    static int pretriggerRow(BoardParameterTable table) {
        // Gives -1 when the table has no pre-trigger row, which lets the lookup in step 2 pass
        // over the board's other tables.
        return Arrays.stream(((BoardParameterTableModel) table.getModel()).getParameters()).map(p -> p.getId()).toList().indexOf("SRV_PARAM_CH_PRETRG");
    }

    static void awaitServer(Board board, String id, int channel, double expected) {
        // Polls the server's value for the channel until it equals expected, then also waits for
        // ONLINE, so the next step starts only after the commit has finished.
        Harness.waitFor(id + " = " + expected, 30, () -> Harness.server(board, channel, id) == expected);
        Harness.await(ApplicationState.ONLINE, 30);
    }

    @Test
    @Order(1)
    void scanOnANewProjectFindsTheTwoBoardsAndGoesOnline() throws Exception {
        model = Harness.model();
        Harness.act(ActionKey.CONFIGURATION_NEW);
        Harness.choose(Files.createTempDirectory("scan"));
        Harness.await(ApplicationState.PROJECT_OPEN, 30);
        Harness.act(ActionKey.SCAN);
        Harness.await(ApplicationState.ONLINE, 60);

        // The scan order fixes the indexes: board 0 is the DT5730 and board 1 the DT5781, and
        // every later step relies on this.
        assertEquals(List.of("DT5730 #1234", "DT5781 #2345"), boards().stream().map(Board::toString).toList());
        assertEquals(List.of(136, 128), boards().stream().map(b -> b.getAmcFirmware().getMajor()).toList());
        assertTrue(boards().stream().allMatch(b -> b.isConnected() && b.isActive() && !b.isLicenceValid()));
        Board b = boards().get(0);
        // a channel without a value of its own shows the board's ("All") value
        assertEquals(Harness.server(b, 3, "SRV_PARAM_CH_PRETRG"), b.getValue("SRV_PARAM_CH_PRETRG"));
        assertEquals("POLARITY_NEGATIVE", b.getValue("SRV_PARAM_CH_POLARITY"));
    }

    @Test
    @Order(2)
    void editedParametersAreCommittedToTheServer() throws Exception {
        Board b = boards().get(0);
        // Column 2 + 1 is channel 1's cell, so only that channel's pre-trigger becomes 304.
        edit(b, "SRV_PARAM_CH_PRETRG", 2 + 1, "304");
        awaitServer(b, "SRV_PARAM_CH_PRETRG", 1, 304);
        edit(b, "SRV_PARAM_CH_ENABLED", 2 + 2, false);
        awaitServer(b, "SRV_PARAM_CH_ENABLED", 2, 0);
        // Column 1 is the all-channels cell, so the polarity must reach each of the 8 channels,
        // and the loop waits until the server reads 0 for every one.
        edit(b, "SRV_PARAM_CH_POLARITY", 1, "POLARITY_POSITIVE");
        for (int ch = 0; ch < 8; ch++) {
            awaitServer(b, "SRV_PARAM_CH_POLARITY", ch, 0);
        }
        assertEquals("POLARITY_POSITIVE", b.getValue("SRV_PARAM_CH_POLARITY"));

        // a number cell opened and left as it is keeps its value
        Object pretrigger = b.getValue("SRV_PARAM_CH_PRETRG");
        SwingUtilities.invokeAndWait(() -> {
            // The lookup runs on the event thread inside the main frame and picks this board's
            // table that has a pre-trigger row.
            BoardParameterTable table = Harness.first(Harness.start().getView().getMainFrame(), BoardParameterTable.class,
                    t -> t.getBoard() == b && pretriggerRow(t) >= 0);
            assertTrue(table.editCellAt(pretriggerRow(table), 1));
            table.getCellEditor().stopCellEditing();
        });
        assertEquals(pretrigger, b.getValue("SRV_PARAM_CH_PRETRG"));
    }

    @Test
    @Order(3)
    void numberMistakesAreHandled() throws Exception {
        Board b = boards().get(0);
        edit(b, "SRV_PARAM_CH_PRETRG", 2 + 4, "many");
        // Text that is not a number leaves channel 4 without a value of its own, so the getter
        // returns null.
        assertEquals(null, b.getChannel(4).getValue("SRV_PARAM_CH_PRETRG"));
        edit(b, "SRV_PARAM_CH_PRETRG", 2 + 4, "99999");
        // 99999 is above the accepted range: the popup reports the value restored to 10000, and
        // that value then reaches both the server and the channel.
        assertTrue(Harness.answer(JOptionPane.OK_OPTION).contains("restored to 10000"));
        awaitServer(b, "SRV_PARAM_CH_PRETRG", 4, 10000);
        assertEquals(10000.0, b.getChannel(4).getValue("SRV_PARAM_CH_PRETRG"));

        // a value off its step is warned about and rounded down to it (the user is told); one on its step (of 0.1, too) is sent as it is
        List<String> warnings = Harness.logged(CommitParameterController.class, r -> r.getMessage().contains("divisible") ? r.getMessage() : null);
        SwingUtilities.invokeAndWait(() -> {
            // Both values are set in one event-thread call on two different boards; each still
            // gets committed without the table being involved.
            b.getChannel(5).setValue("SRV_PARAM_CH_CFD_DELAY", 7.0);
            boards().get(1).getChannel(0).setValue("SRV_PARAM_HVCH_VSET", 35.0);
        });
        assertTrue(Harness.answer(JOptionPane.OK_OPTION).contains("restored to 6 ns"));
        awaitServer(b, "SRV_PARAM_CH_CFD_DELAY", 5, 6);
        awaitServer(boards().get(1), "SRV_PARAM_HVCH_VSET", 0, 35);
        assertEquals(1, warnings.size(), warnings.toString());
    }

    @Test
    @Order(4)
    void aDisabledBoardIsNotAddedAtTheNextConnection() throws Exception {
        Board b = boards().get(0);
        SwingUtilities.invokeAndWait(() -> b.setActive(false));
        // Deactivating board 0 makes the client reconnect without it, so the wait needs board 0
        // gone from the client and board 1 still connected.
        Harness.waitFor("reconnection without the board", 30, () -> !model.getDppClient().isConnected(b.getId())
                && model.getDppClient().isConnected(boards().get(1).getId()));
        Harness.await(ApplicationState.ONLINE, 30);
        assertTrue(b.isConnected() && !b.isActive()); // gray LED
        SwingUtilities.invokeAndWait(() -> b.setActive(true));
        Harness.waitFor("reconnection with the board", 30, () -> model.getDppClient().isConnected(b.getId()));
        Harness.await(ApplicationState.ONLINE, 30);
    }

    @Test
    @Order(5)
    void pollingReadsTheMonitorsEverySecond() {
        Board b = boards().get(1);
        long left = b.getTimeToExpiration();
        // Board 1's expiration time must drop below its first reading within the wait, which shows
        // that polling is running.
        Harness.waitFor("the time bomb counting down", 10, () -> b.getTimeToExpiration() < left);
        assertEquals(41.0, boards().get(0).getValue("SRV_PARAM_FIRST_ADC_TEMPERATURE"));
        assertEquals(0.0, b.getChannel(0).getValue("SRV_PARAM_HVCH_STATUS"));
        assertEquals(GlobalHVStatus.OK, model.getGlobalHVStastus());
        assertFalse(b.isLicenceValid());
    }

    @Test
    @Order(6)
    void aBoardThatFailsToConnectLeavesTheOthersOnline() throws Exception {
        Board hv = boards().get(1);
        SwingUtilities.invokeAndWait(() -> hv.setActive(false));
        Harness.waitFor("reconnection without the board", 30, () -> !model.getDppClient().isConnected(hv.getId()));
        Harness.await(ApplicationState.ONLINE, 30);
        SwingUtilities.invokeAndWait(() -> {
            hv.setActive(true); // queues the reconnection, which reads the link when it runs
            hv.setLink(7);
        });
        // Two popups follow in order, the connection error and then the commit error, and each
        // answer consumes one; afterwards only board 0 stays connected.
        assertTrue(Harness.answer(JOptionPane.OK_OPTION).contains("while connecting to board"));
        assertTrue(Harness.answer(JOptionPane.OK_OPTION).contains("Error committing")); // its settings cannot be sent either
        Harness.await(ApplicationState.ONLINE, 60);
        assertFalse(hv.isConnected());
        assertTrue(model.getDppClient().isConnected(boards().get(0).getId()));
    }
}
