package it.caen.compass.services.plot;

import static it.caen.compass.Harness.*;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.caen.compass.view.ActionManager.ActionKey;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Action;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The tool bar's plot button shows and hides the plot program's window, and closing that window releases the button.
 */
class PlotterProcessTest {

    private static JToggleButton button(Component c, Action action) {
        if (c instanceof JToggleButton b && b.getAction() == action) {
            return b;
        }
        for (Component child : c instanceof Container k ? k.getComponents() : new Component[0]) {
            JToggleButton b = button(child, action);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    @Test
    void plotButtonShowsAndHidesThePlotWindow() throws Exception {
        JToggleButton plot = button(start().getView().getMainFrame(),
            start().getView().getActionManager().getAction(ActionKey.PLOT_VISIBILITY));
        assertTrue(model().getPlotter().isRunning());
        assertTrue(plot.isSelected());
        SwingUtilities.invokeAndWait(plot::doClick);
        assertFalse(model().getPlotterModel().isPlotterVisible());
        SwingUtilities.invokeAndWait(plot::doClick);
        assertTrue(model().getPlotterModel().isPlotterVisible());

        play("HIDE"); // the user closes the plot window
        waitFor("the plot window to close", 10, () -> !model().getPlotterModel().isPlotterVisible());
        waitFor("the button to be released", 10, () -> !plot.isSelected());
    }
}
