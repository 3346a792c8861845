/*
 * Probes, through the shared DPP client, every board that is inactive, or every board when neither
 * the project data source nor the application state is online, and publishes whether each
 * answered. It connects the client first, then splits the configured boards into candidates to
 * probe and USB links held by boards that stay active. A reconnecting USB board is therefore never
 * probed on a link already used by an active board. Each candidate's connected flag is set and
 * sent to the plotter even when its probe throws.
 */
package it.caen.compass.controller.boards;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.Board;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.ConnectionType;
import it.caen.compass.model.DataSource;
import it.caen.spectroscopy.DppClient;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Checks board reconnection
 */
public class BoardReconnectionController implements Runnable {

    /**
     * Reference to model
     */
    private final CompassModel model;

    private static final Logger LOG = Logger.getLogger(BoardReconnectionController.class.getName());

    public BoardReconnectionController(CompassModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        try {
            DppClient client = model.getDppClient();
            // If this connect fails, the outer catch logs it and no board is checked.
            if (!client.isConnected())
                client.connect();

            List<Board> notActiveBoards = new ArrayList<>();
            List<Integer> activeUsbLinks = new ArrayList<>();
            //check only not active boards
            for (Board b : model.getConfiguration().getBoardList()) {
                // An active board while the data source or the state is online is not probed; if
                // it is USB with a known link, that link is reserved.
                if (!b.isActive() || (model.getProjectDataSource() != DataSource.ONLINE
                        && model.getStateModel().getCurrentState() != ApplicationState.ONLINE
                        && model.getStateModel().getCurrentState() != ApplicationState.CHECKINGHV)) {
                    notActiveBoards.add(b);
                } else if (b.getConnectionType() == ConnectionType.USB && b.getLink() >= 0) {
                    activeUsbLinks.add(b.getLink());
                }
                
            }
            for (Board b : notActiveBoards) {
                boolean present = false;
                try {
                    if (b.getConnectionType() == ConnectionType.USB && b.getLink() >= 0) {
                        // USB boards with a known link are searched on links 0 to 7, and the first
                        // link that answers becomes the board's new link.
                        for (int jlink = 0; jlink < 8; jlink++) {
                            try {
                                // On a reserved link no probe is made, so present stays false and
                                // the search moves on.
                                if (!activeUsbLinks.contains(jlink))
                                    present = client.checkBoard((short) b.getConnectionType().ordinal(),
                                            (short) jlink, b.getPid(),
                                            (short) b.getConetNode(), b.getVmeBaseAddress(),
                                            b.getIPAddress(), Integer.parseInt(b.getSerialNumber()),
                                            b.getModelName(), b.getAmcFirmware().getMajor());
                                if (present) {
                                    b.setLink(jlink);
                                    break;
                                }
                            } catch (Exception ex) {
                                // A failing link is logged at FINE and the search continues with
                                // the next link.
                                LOG.log(Level.FINE, String.format("Exception thrown while checking board %s at USB link #%d for reconnection", b.getLabel(), jlink));
                            }
                        }
                    } else {
                        // Other connection types, and USB boards with a negative link, are probed
                        // once with their stored link.
                        present = client.checkBoard((short) b.getConnectionType().ordinal(),
                                (short) b.getLink(), b.getPid(),
                                (short) b.getConetNode(), b.getVmeBaseAddress(),
                                b.getIPAddress(), Integer.parseInt(b.getSerialNumber()),
                                b.getModelName(), b.getAmcFirmware().getMajor());
                    }
                } catch (Exception ex) {
                    LOG.log(Level.FINE, String.format("Exception thrown while checking board %s for reconnection", b.getLabel()));
                } finally {
                    // This runs in finally, so a probe that throws leaves present false and the
                    // board is reported disconnected.
                    b.setConnected(present);
                    model.getPlotter().sendValue("connected", b.getId(), -1, Boolean.toString(b.isConnected()));
                }
            }
        } catch (Exception ex) {
            // Reached only by failures outside the per-board handling, such as connecting the
            // client or reading the board list.
            LOG.log(Level.WARNING, "An error occurred while running board reconnection controller", ex);
        }
    }
}
