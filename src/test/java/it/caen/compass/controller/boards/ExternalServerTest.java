package it.caen.compass.controller.boards;

import static org.junit.jupiter.api.Assertions.assertTrue;

import it.caen.compass.CompassApp;
import it.caen.compass.Harness;
import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.DataSource;
import it.caen.compass.view.ActionManager.ActionKey;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The external-server start: the program asks for the address and ports of a server started by hand
 * and connects to it; when that server is stopped the connection is lost, and once it answers again
 * the boards are marked connected again.
 */
class ExternalServerTest {

    static Process server;
    /**
     * Both ports are picked once and are static, so the restarted server listens on the same ports
     * the program was given.
     */
    static final int[] PORTS = {Harness.freePort(), Harness.freePort()};

    static void startServer() throws Exception {
        // The executable path is relative to the working directory. Its arguments are the two
        // ports, in this order.
        server = new ProcessBuilder("server/linux/CAENDPPServer", "" + PORTS[0], "" + PORTS[1]).inheritIO().start();
        // The server counts as up once its first port accepts a TCP connection. The probe socket
        // is closed right away.
        Harness.waitFor("the server", 30, () -> {
            try (Socket s = new Socket("127.0.0.1", PORTS[0])) {
                return true;
            } catch (Exception ex) {
                return false;
            }
        });
    }

    /** Performs an action as its tool bar button does (Harness.act would start a program of its own). */
    static void act(ActionKey key) {
        // Uses the program instance already started by main, not a new one.
        CompassApp app = CompassApp.getInstance();
        SwingUtilities.invokeLater(() -> app.getView().getActionManager().getAction(key)
                .actionPerformed(new ActionEvent(app.getView().getMainFrame(), ActionEvent.ACTION_PERFORMED, key.name())));
    }

    /** Answers the error popups that are showing; always true. */
    static boolean dismissPopups() {
        for (Window w : Window.getWindows()) {
            // Only option panes sitting first in a showing dialog are answered, and the answer is
            // set later on the event thread.
            if (w instanceof JDialog d && d.isShowing() && d.getContentPane().getComponent(0) instanceof JOptionPane p) {
                SwingUtilities.invokeLater(() -> p.setValue(JOptionPane.OK_OPTION));
            }
        }
        // Returning true lets the call lead an && condition, so popups are answered on every poll.
        return true;
    }

    @Test
    void connectionLostAndReconnection() throws Exception {
        // With this property cleared, the start asks for the address of a server that is already
        // running.
        System.clearProperty("dpp.server.launch");
        startServer();
        try {
            // main runs off the test thread, so the test can fill in the address dialog that main
            // shows.
            new Thread(() -> CompassApp.main(new String[0])).start();
            Container dialog = Harness.find(JTextField.class, 30).getParent();
            String[] values = {"127.0.0.1", "" + PORTS[0], "" + PORTS[1]};
            SwingUtilities.invokeAndWait(() -> {
                // Text fields are filled in their order in the dialog: host, first port, second
                // port.
                int i = 0;
                for (var c : dialog.getComponents()) {
                    if (c instanceof JTextField t) {
                        t.setText(values[i++]);
                    }
                }
            });
            Harness.answer(JOptionPane.OK_OPTION);
            CompassModel model = CompassApp.getInstance().getModel();
            Harness.await(ApplicationState.READY, 90);

            act(ActionKey.CONFIGURATION_NEW);
            Harness.choose(Files.createTempDirectory("external"));
            Harness.await(ApplicationState.PROJECT_OPEN, 30);
            act(ActionKey.ADD_BOARD);
            Harness.answer(JOptionPane.OK_OPTION); // USB link 0
            Harness.await(ApplicationState.ONLINE, 60);
            List<Board> boards = model.getConfiguration().getBoardList();

            server.destroy();
            // The server must have exited within 30 s before the disconnection is checked.
            assertTrue(server.waitFor(30, TimeUnit.SECONDS));
            // the polling error, the lost connection and the failed connection attempt are reported
            Harness.waitFor("boards disconnected", 60, () -> dismissPopups() && Harness.state() == ApplicationState.PROJECT_OPEN
                    && model.getProjectDataSource() == DataSource.UNDEFINED && !boards.get(0).isConnected());
            // 30 × 100 ms = 3 s of answering popups, so the late failure report does not stay
            // open.
            for (int i = 0; i < 30; i++) { // the stray connection attempt fails meanwhile
                dismissPopups();
                Harness.sleep(100);
            }

            // The server restarts on the same two ports, and the program is expected to reconnect
            // to it by itself.
            startServer();
            Harness.waitFor("boards reconnected", 30, () -> dismissPopups() && boards.get(0).isConnected());
        } finally {
            // Stops the server even when an assertion fails. If the process has already exited,
            // destroy has no effect.
            server.destroy();
        }
    }
}
