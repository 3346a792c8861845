/*
 * Drives the add-board action twice in one new project and checks the dialog, the state and the
 * board list after each attempt: link 5 ends in an error popup and an empty list back in
 * PROJECT_OPEN, then link 1 reaches ONLINE with one connected board.
 */
package it.caen.compass.controller.boards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.caen.compass.Harness;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.CompassModel;
import it.caen.compass.view.ActionManager.ActionKey;
import it.caen.compass.view.configuration.ConnectionParameterInputPanel;

import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/**
 * Add board in a new project: a link without a board ends in the program's error message, then the
 * board on USB link 1 is added and goes online.
 */
class AddBoardTest {

    /**
     * The link is typed into the connection panel that the action opens, and the dialog is then
     * confirmed with OK.
     */
    static void addBoard(int link) {
        Harness.act(ActionKey.ADD_BOARD);
        Harness.find(ConnectionParameterInputPanel.class, 30).setLinkNumber(link);
        Harness.answer(JOptionPane.OK_OPTION);
    }

    @Test
    void addBoardOnTheTypedLink() throws Exception {
        CompassModel model = Harness.model();
        Harness.act(ActionKey.CONFIGURATION_NEW);
        Harness.choose(Files.createTempDirectory("add"));
        Harness.await(ApplicationState.PROJECT_OPEN, 30);

        addBoard(5);
        Harness.await(ApplicationState.ADDING_BOARD, 30);
        // The first answer closes the error popup and returns its text, which must name link 5.
        assertTrue(Harness.answer(JOptionPane.OK_OPTION).contains("Cannot add board [USB link #5]"));
        Harness.await(ApplicationState.PROJECT_OPEN, 30);
        assertTrue(model.getConfiguration().getBoardList().isEmpty());

        addBoard(1);
        Harness.await(ApplicationState.ONLINE, 60);
        assertEquals("DT5781 #2345", model.getConfiguration().getBoardList().get(0).toString());
        assertTrue(model.getConfiguration().getBoardList().get(0).isConnected());
    }
}
