/*
 * Refreshes the connected and active flags of each configured board by probing it through the
 * shared DPP client. run falls back to a full system scan for each board that does not answer with
 * its stored parameters. run_light skips the scan and only retries USB boards on links 0 to 7.
 * Both mark a missing board inactive when the project data source is ONLINE or UNDEFINED.
 * sendToPlot publishes the resulting flags, and saveToSettings copies the connected flags into a
 * configuration memento before writing it.
 */
package it.caen.compass.controller.boards;

import it.caen.compass.CompassApp;
import it.caen.compass.controller.configuration.BoardScanController;
import it.caen.compass.controller.configuration.ConfigurationController;
import it.caen.compass.model.Board;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.ConnectionType;
import it.caen.compass.model.DataSource;
import it.caen.compass.model.mementos.ConfigurationMemento;
import it.caen.spectroscopy.DppClient;
import it.caen.spectroscopy.packets.DppException;

import java.io.IOException;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This controller verifies the connection to boards
 */
public class BoardStatusController implements Runnable {

    /**
     * Reference to model
     */
    private final CompassModel model;

    private static final Logger LOG = Logger.getLogger(BoardStatusController.class.getName());

    public BoardStatusController(CompassModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        try {
            DppClient client = model.getDppClient();
            // If connecting fails, every board is skipped and the outer catch logs the error.
            if (!client.isConnected())
                client.connect();

            for (Board b : model.getConfiguration().getBoardList()) {
                boolean present = false;
                try {
                    // The serial number is parsed with Integer.parseInt. A non-numeric serial
                    // throws an exception that is not a DppException, so it leaves the loop
                    // through the outer catch after the finally block runs.
                    present = client.checkBoard((short) b.getConnectionType().ordinal(),
                                    (short) b.getLink(), b.getPid(),
                                    (short) b.getConetNode(), b.getVmeBaseAddress(),
                                    b.getIPAddress(), Integer.parseInt(b.getSerialNumber()),
                                    b.getModelName(), b.getAmcFirmware().getMajor());
                    if (!present) {

                        LOG.log(Level.INFO, String.format("Board %s "
                                + "not found with previous connection parameters. "
                                + "System will be scanned to search for it",
                                b.getName()));

                        // A new scan controller is built from the application's global controller
                        // for each missing board, and its result replaces present.
                        BoardScanController bsc
                                = new BoardScanController(CompassApp
                                        .getInstance().getController());
                        present = bsc.scanForBoard(b);
                    }

                } catch (DppException ex) {
                    // A DppException from the probe is treated like a negative answer and triggers
                    // the same scan.
                    LOG.log(Level.INFO, String.format("Board %s not found "
                            + "with previous connection parameters. System "
                            + "will be scanned to search for it", b.getName()));

                    BoardScanController bsc
                            = new BoardScanController(CompassApp.getInstance()
                                    .getController());
                    present = bsc.scanForBoard(b);

                } finally {
                    // This also runs when the scan throws; present is then false, so the board is
                    // marked disconnected before the exception propagates.
                    b.setConnected(present);
                    // With other data sources a missing board keeps its active flag and is only
                    // marked disconnected.
                    if (!present &&
                            (model.getProjectDataSource() == DataSource.ONLINE ||
                            model.getProjectDataSource() == DataSource.UNDEFINED))
                        b.setActive(false);
                }
            }
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "An error occurred while updating board connection status", ex);

        }
    }

    /**
     * Same check as run without the system scan; a board that does not answer on its stored link
     * is retried only on the USB links.
     */
    public void run_light() {
        try {
            DppClient client = model.getDppClient();
            if (!client.isConnected())
                client.connect();

            for (Board b : model.getConfiguration().getBoardList()) {
                boolean present = false;
                try {
                    present = client.checkBoard((short) b.getConnectionType().ordinal(),
                            (short) b.getLink(), b.getPid(),
                            (short) b.getConetNode(), b.getVmeBaseAddress(),
                            b.getIPAddress(), Integer.parseInt(b.getSerialNumber()),
                            b.getModelName(), b.getAmcFirmware().getMajor());
                } catch (DppException ex) {
                    // Only DppException is absorbed here. Any other exception still runs the
                    // finally block below and then ends the loop through the outer catch.
                    present = false;
                } finally {

                    // USB boards may have moved to another link: try all of them
                    if (!present && b.getConnectionType() == ConnectionType.USB
                            && b.getLink() >= 0) {
                        // All eight links are tried, including the stored one, and each probe
                        // failure counts as absent.
                        for (int jlink = 0; jlink < 8; jlink++) {
                            try {
                                present = client.checkBoard((short) b.getConnectionType().ordinal(),
                                        (short) jlink, b.getPid(),
                                        (short) b.getConetNode(), b.getVmeBaseAddress(),
                                        b.getIPAddress(), Integer.parseInt(b.getSerialNumber()),
                                        b.getModelName(), b.getAmcFirmware().getMajor());
                            } catch (Exception ex) {
                                present = false;
                            }

                            if (present) {
                                // The first answering link is stored on the board, so later probes
                                // use it directly.
                                b.setLink(jlink);
                                break;
                            }
                        }
                    }
                    b.setConnected(present);
                    if (!present &&
                            (model.getProjectDataSource() == DataSource.ONLINE ||
                            model.getProjectDataSource() == DataSource.UNDEFINED))
                        b.setActive(false);
                }
            }
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "An error occurred while updating board connection status", ex);
        }
    }

    /**
     * Sends each board's connected and active flags to the plotter as the strings "true" or
     * "false".
     */
    public void sendToPlot() {
        model.getConfiguration().getBoardList().forEach(b -> {
            model.getPlotter().sendValue("connected", b.getId(), -1,
                            Boolean.toString(b.isConnected()));
            model.getPlotter().sendValue("active", b.getId(), -1,
                            Boolean.toString(b.isActive()));
        });
    }

    public void saveToSettings(ConfigurationMemento memento, Path settings) throws IOException {

        memento.getBoards().forEach((bm) -> {
            // Each memento board is looked up by id in the live configuration, so every memento
            // board id must exist there.
            bm.setConnected(model.getConfiguration().getBoardById(bm.getId()).isConnected());
        });

        // The save happens after the flags are copied, so the written settings hold the current
        // connection status.
        ConfigurationController.save(settings, memento);

    }
}
