/*
 * Prepares the DPP server for offline processing of recorded data instead of live boards. run
 * checks that the configuration has boards and an input data file, connects the client if needed,
 * disconnects all boards, loads the recorded run from the project folder, and requires one virtual
 * board per active board. Every failure leaves run as a LocalizedException: DppException and other
 * errors are wrapped with a localized message, while LocalizedException passes through unchanged.
 * undo closes the client connection again and only logs failures.
 */
package it.caen.compass.controller;

import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.Board;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.I18n;
import it.caen.compass.model.LocalizedException;
import it.caen.spectroscopy.DppClient;
import it.caen.spectroscopy.packets.DppException;

import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OfflineTask extends Task {

    private static final Logger LOG = Logger.getLogger(OfflineTask.class.getName());
    private final CompassController controller;

    public OfflineTask(String name, CompassController controller) {
        super(name);
        this.controller = controller;
        init();
    }

    public OfflineTask(CompassController controller) {
        this("Offline task", controller);
    }

    private void init() {
        setDescription(I18n.getString("task.connection.description"));
        setTimeout(-1);
    }

    @Override
    public void run() {
        Configuration config = controller.getModel().getConfiguration();
        // The last committed configuration is cleared before any check, so it stays cleared even
        // when run fails below.
        config.setLastCommittedConfiguration(null);
        List<Board> boards = config.getBoardList();
        if (boards == null || boards.isEmpty()) {
            throw new LocalizedException(I18n.getString("task.offline.error.noboards"));
        }
        if(controller.getModel().getConfiguration().
                getAcquisitionModel().getInputDataFile() == null) {
            throw new LocalizedException(I18n.getString("task.offline.error.nodata",
                    null,
                    I18n.getString("view.configuration.output.saveforoffline.name")));
        }
        
        try {
            //obtain client and check connection
            DppClient client = controller.getModel().getDppClient();
            if (!client.isConnected()) {
                client.connect();
            }
            //disconnect all boards
            client.disconnectAllBoards();
            
            // This constructor takes the project folder from the application model and throws
            // NullPointerException if it is missing; that lands in the generic catch and is
            // reported as an unexpected error.
            PathController pc = new PathController(controller.getModel().getConfiguration());
            Path inputDataFolder = pc.getProjectFolderPath();
            if (inputDataFolder == null) {
                throw new LocalizedException(I18n.getString("error.inputdatafile.null"));
            }
            // The run name is the absolute path of the input file resolved against the project
            // folder, with ".cae" removed. For example, folder /data/proj and file run1.cae give
            // /data/proj/run1.
            String runName = inputDataFolder.resolve(controller.getModel().
                    getConfiguration().getAcquisitionModel().getInputDataFile()).
                    toAbsolutePath().toString().replace(".cae", "");
            List<Short> virtualBoards;
            try {
                LOG.log(Level.INFO, "Loading input data file {0}", runName);
                virtualBoards = client.loadRun(runName);
            } catch (Exception ex) {
                throw new LocalizedException(I18n.getString("error.inputdatafile.commit", null, runName), ex);
            }
            // Only active boards count, because the number of loaded virtual boards is compared
            // against them. For example, three configured boards with two active need exactly two
            // virtual boards.
            int nActiveBrds = 0;
            for (Board brd : boards) {
                if (brd.isActive()) {
                    nActiveBrds++;
                }
            }
            if (virtualBoards.size() != nActiveBrds) {
                throw new LocalizedException(I18n.getString("error.inputdatafile.boardcount", null, virtualBoards.size(), nActiveBrds));
            }
            LOG.info("All offline boards were successfully loaded from the server");
        } catch (DppException dpp) {
            throw new LocalizedException(I18n.getString("error.dpp"), dpp);
        } catch (LocalizedException lex) {
            throw lex;
        } catch (Exception unexpectedError) {
            throw new LocalizedException(I18n.getString("error.unexpected"), unexpectedError);
        }
    }

    /**
     * Rollback for run: it closes the client connection only if it is open. DppException is logged
     * with its dump text and other errors with a fixed message, so undo itself does not throw for
     * them.
     */
    public void undo() {
        DppClient client = controller.getModel().getDppClient();
        try {
            if (client.isConnected()) {
                client.disconnect();
            }
        } catch (DppException ex) {
            LOG.log(Level.SEVERE, ex.dump(), ex);
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "Disconnect all board failed", ex);
        }
    }
}
