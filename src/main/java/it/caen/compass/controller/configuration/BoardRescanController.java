package it.caen.compass.controller.configuration;

import it.caen.compass.controller.BoardController;
import it.caen.compass.controller.CompassController;
import it.caen.compass.model.Board;

import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task used to scan for boards and update their parameters.
 */
@Deprecated public class BoardRescanController extends BoardScanController {

    private static final Logger LOG = Logger.getLogger(BoardRescanController.class.getName());

    private final List<Board> currentBoards;

    public BoardRescanController(CompassController controller, List<Board> boards) {
        super(controller);
        this.currentBoards = boards;
    }

    @Override
    public List<Board> call() throws Exception {
        // action: get Boards from HW and check if they are in the config
        //      - If present: update connection parameters
        //      - If not present: mark the configured board as disconnected
        List<Board> scannedBoards = super.call();
        for (Board board : currentBoards) {
            String id = board.getId();
            Board device = null;

            for (Board tmp : scannedBoards) {
                if (Objects.equals(id, tmp.getId())) {
                    device = tmp;
                    break;
                }
            }

            // not found
            if (device == null) {
                board.setConnected(false);
                LOG.log(Level.WARNING, "Board {0} is missing.", board.getId());
            } else {
                // exists: update connection parameters and cleanup scanned board list
                BoardController bc = new BoardController(board);
                bc.updateConnectionParameters(
                        device.getConnectionType(),
                        device.getLink(),
                        device.getPid(),
                        device.getConetNode(),
                        device.getVmeBaseAddress(),
                        device.getIPAddress()
                );
                scannedBoards.remove(device);
                scannedBoards.add(board);
                board.setConnected(true);
            }
        }

        // set config board list
        getController().getModel().getConfiguration().setBoardList(scannedBoards);

        return scannedBoards;
    }

}
