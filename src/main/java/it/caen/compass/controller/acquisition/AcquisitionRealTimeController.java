/*
 * Waits until every board that is active and has a nonzero time to expiration reports a nonzero
 * acquisition-running status. call builds one polling task per such board, sizes a CountDownLatch
 * and a thread pool to the task count, runs all tasks and waits for them. Each task counts the
 * latch down on exit, however it ends. cancel raises the flag that every task checks between polls
 * and then waits on the same latch, so it must come after call has created the latch.
 */
package it.caen.compass.controller.acquisition;

import it.caen.compass.model.Board;
import it.caen.compass.model.CompassModel;
import it.caen.spectroscopy.DppClient;
import it.caen.spectroscopy.DppParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AcquisitionRealTimeController implements Callable<Boolean> {

    private final static Logger LOG = Logger.getLogger(AcquisitionRealTimeController.class.getName());

    private final CompassModel model;
    private CountDownLatch latch;
    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    public AcquisitionRealTimeController(CompassModel model) {
        this.model = model;
    }

    @Override
    public Boolean call() throws Exception {
        List<Callable<Boolean>> tasks_list = new ArrayList<>();
        Board[] boards_list = this.model.getConfiguration().getBoardList().toArray(new Board[]{});
        for (Board boards_list1 : boards_list) {
            final Board board = boards_list1;
            // Boards whose time to expiration is exactly zero get no task; negative values still
            // pass this test.
            if (board.isActive() && board.getTimeToExpiration() != 0) {
                tasks_list.add(() -> {
                    try {
                        DppClient dpp = model.getDppClient();
                        // poll every 100 ms while the acquisition status reads zero and the task is not cancelled
                        while (true) {
                            DppParameter par;
                            try {
                                par = dpp.getParameter(board.getId(),
                                        model.getParameterDescriptor("SRV_PARAM_ACQRUNNING"));
                            } catch (Exception ex) {
                                LOG.log(Level.SEVERE, "Error reading acquisition status from board "
                                        + board, ex);
                                // A read failure ends only this board's task; the finally block
                                // still counts the latch down, and call ignores the false result.
                                return false;
                            }
                            // Because the sleep comes before the check, a task returns about 100
                            // ms after it reads a nonzero status or after cancel is seen.
                            Thread.sleep(100);
                            if (par.getValue() != 0 || cancelled.get()) {
                                break;
                            }
                        }
                    } finally {
                        latch.countDown();
                    }
                    return true;
                });
            }
        }
        latch = new CountDownLatch(tasks_list.size());
        // With no qualifying board the size is zero, which Executors.newFixedThreadPool rejects
        // with IllegalArgumentException.
        ExecutorService exec = Executors.newFixedThreadPool(tasks_list.size());
        exec.invokeAll(tasks_list);
        exec.shutdown();
        latch.await();
        return true;
    }

    public void cancel() {
        cancelled.set(true);
        try {
            latch.await();
        } catch (InterruptedException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        LOG.info("Acquisition real time controller task cancelled");
    }

}
