package it.caen.compass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.caen.compass.model.ApplicationState;


import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/**
 * The start job: CompassApp's own path with the stand-ins reaches READY with the main window and the plot shown.
 */
class StartTest {

    @Test
    void startReachesReadyWithTheMainWindowAndThePlot() {
        // Only the first call launches the program. The state is checked right after it.
        CompassApp app = Harness.start();
        assertEquals(ApplicationState.READY, Harness.state());
        JFrame frame = app.getView().getMainFrame();
        // A nonzero menu count shows the menu bar was filled, not just created.
        assertTrue(frame.isShowing() && frame.getJMenuBar().getMenuCount() > 0 && app.getView().getStatusBar().isShowing());
        assertTrue(app.getView().getToolbar().isShowing());
        // The plot must be both marked visible and running as a process.
        assertTrue(app.getModel().getPlotterModel().isPlotterVisible() && app.getModel().getPlotter().isRunning());
    }
}
