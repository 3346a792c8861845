/*
 * Lets the user add a board by hand. run() asks for the connection parameters in a modal dialog,
 * moves the application to ADDING_BOARD and queues a task on the task manager that calls addBoard.
 * addBoard connects the DPP client if needed, checks and adds the board, loads its information and
 * appends it to a copy of the board list. The task's done, fail and cancel callbacks pick the next
 * state from the state saved before the dialog, so the state machine always leaves ADDING_BOARD
 * however the task ends.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.CompassApp;
import it.caen.compass.controller.BoardController;
import it.caen.compass.controller.utils.task.TaskFactory;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.I18n;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.view.configuration.ConnectionParameterInputPanel;
import it.caen.spectroscopy.BoardInformation;
import it.caen.spectroscopy.DppClient;
import it.caen.spectroscopy.packets.DppException;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Adds a board from the connection parameters typed by the user: the board is
 * added to the DPP server, loaded from its information and appended to the
 * configuration; then the boards are connected as after a scan.
 */
public class AddBoardController implements Runnable {

    private final CompassModel model;

    public AddBoardController(CompassModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        ConnectionParameterInputPanel panel = new ConnectionParameterInputPanel();
        // Any result other than OK, such as Cancel or closing the dialog, returns before the board
        // is built, so no state changes and nothing is queued.
        if (JOptionPane.showConfirmDialog(CompassApp.getInstance().getView().getMainFrame(), panel,
                I18n.getString("view.actions.configuration.addboard.name"), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        Board board = new Board();
        // When the panel reports direct, the base address passed is 0 whatever the user typed;
        // otherwise the typed base address is used.
        new BoardController(board).updateConnectionParameters(panel.getConnectionType(), panel.getLinkNumber(),
                panel.getPid(), panel.getConetNode(), panel.getDirect() ? 0 : panel.getBaseAddress(),
                panel.getIPAddress());

        // Leaving the current state releases the task queue (PROJECT_OPEN waits for the run source)
        ApplicationState previous = model.getStateModel().getCurrentState();
        model.getStateModel().setCurrentState(ApplicationState.ADDING_BOARD);
        // On success the state goes to DISCONNECTING if the dialog was opened while ONLINE,
        // otherwise to SETTING_SOURCE; for example ONLINE then ADDING_BOARD then DISCONNECTING.
        // Fail reports the task's error as an error event and then restores the saved state, and
        // cancel restores it without a report.
        model.getTaskManager().addTask(TaskFactory.createTask("Add board task", () -> addBoard(board))
                .done((tm, t) -> model.getStateModel().setCurrentState(previous == ApplicationState.ONLINE
                        ? ApplicationState.DISCONNECTING : ApplicationState.SETTING_SOURCE))
                .fail((tm, t) -> {
                    model.getApplicationEventModel().addErrorEvent(t.getError());
                    model.getStateModel().setCurrentState(previous);
                })
                .cancel((tm, t) -> model.getStateModel().setCurrentState(previous)));
    }

    /**
     * Adds the board to the DPP server and to the configuration.
     *
     * @param board the board holding the connection parameters
     */
    private void addBoard(Board board) {
        DppClient client = model.getDppClient();
        BoardController bc = new BoardController(board);
        try {
            // The client connection is opened only when it is not already open; an open one is
            // reused.
            if (!client.isConnected()) {
                client.connect();
            }
            // checkBoard runs before setConnected and addBoard, so a DppException here leaves the
            // board unconnected and out of the configuration. The connection type is sent as its
            // enum ordinal cast to short, and link and CONET node are narrowed to short as well.
            client.checkBoard((short) board.getConnectionType().ordinal(), (short) board.getLink(), board.getPid(),
                    (short) board.getConetNode(), board.getVmeBaseAddress(), board.getIPAddress());
            // The board is marked connected before the server adds it. If addBoard or
            // loadBoardInformation throws afterwards, the board object keeps this flag, but it is
            // still not appended, because the list update comes after the try.
            board.setConnected(true);
            BoardInformation info = client.addBoard((short) board.getConnectionType().ordinal(),
                    (short) board.getLink(), board.getPid(), (short) board.getConetNode(),
                    board.getVmeBaseAddress(), board.getIPAddress());
            bc.loadBoardInformation(info, client);
            board.setDefaultTraceCodes();
            // An empty label gets the model name and serial number joined by an underscore, so
            // model "X" with serial 123 becomes "X_123".
            if (board.getLabel().isEmpty()) {
                board.setLabel(board.getModelName() + "_" + board.getSerialNumber());
            }
        } catch (DppException ex) {
            // The four codes listed each get their own message key, built from the code name in
            // lower case, so PLLlockloss maps to "controller.scan.warning.plllockloss". Every
            // other code shares the ".dpp" key and passes its name as the second format argument.
            String code = ex.getCode().name();
            switch (ex.getCode()) {
                case Parameter:
                case PLLlockloss:
                case OverTemperature:
                case ADCShutdown:
                    throw new LocalizedException("Cannot add board [%s]: '" + code + "' error",
                            "controller.scan.warning." + code.toLowerCase(), ex, bc.connectionParametersToString());
                default:
                    throw new LocalizedException("Cannot add board [%s]: '%s' error", "controller.scan.warning.dpp", ex,
                            bc.connectionParametersToString(), code);
            }
        } catch (Exception ex) {
            // A catch clause never catches what a sibling catch clause throws, so the
            // LocalizedExceptions built above propagate unchanged. Any other failure from the
            // client, including runtime exceptions, becomes the generic unexpected-error
            // exception.
            throw new LocalizedException("An unexpected error has occurred", "error.unexpected", ex);
        }
        // Reached only when no exception was thrown. The list is copied, extended and set back, so
        // the change goes through setBoardList rather than altering the list the configuration
        // returned.
        List<Board> boards = new ArrayList<>(model.getConfiguration().getBoardList());
        boards.add(board);
        model.getConfiguration().setBoardList(boards);
    }
}
