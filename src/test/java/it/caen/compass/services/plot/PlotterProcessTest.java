/*
 * Starts the program, finds the tool bar toggle button bound to the PLOT_VISIBILITY action and
 * checks three things. Two clicks flip the plotter model's visibility off and on, and both HIDE
 * and SHOW then show up in the sent list. A HIDE played from the plot side clears the visibility,
 * deselects the button and renames the action to "Show plot".
 */
package it.caen.compass.services.plot;

import static it.caen.compass.Harness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.caen.compass.view.ActionManager.ActionKey;

import java.util.List;

import javax.swing.Action;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The tool bar's plot button shows and hides the plot program's window, and closing that window releases the button.
 */
class PlotterProcessTest {

    @Test
    void plotButtonShowsAndHidesThePlotWindow() throws Exception {
        Action action = start().getView().getActionManager().getAction(ActionKey.PLOT_VISIBILITY);
        // The button is matched by the identity of its Action, so a toggle button carrying another
        // action is never taken.
        JToggleButton plot = first(start().getView().getMainFrame(), JToggleButton.class, b -> b.getAction() == action);
        assertTrue(model().getPlotter().isRunning());
        assertTrue(plot.isSelected());
        List<String> sent = sent();
        // invokeAndWait returns only after the click has run on the event thread, so the
        // visibility assert right after it sees the effect.
        SwingUtilities.invokeAndWait(plot::doClick);
        assertFalse(model().getPlotterModel().isPlotterVisible());
        SwingUtilities.invokeAndWait(plot::doClick);
        assertTrue(model().getPlotterModel().isPlotterVisible());
        // The messages are polled for rather than asserted at once. Only their presence is
        // checked, not their order.
        waitFor("HIDE and SHOW sent", 10, () -> sent.containsAll(List.of("HIDE", "SHOW")));

        play("HIDE"); // the user closes the plot window
        waitFor("the plot window to close", 10, () -> !model().getPlotterModel().isPlotterVisible());
        waitFor("the button to be released", 10, () -> !plot.isSelected());
        assertEquals("Show plot", action.getValue(Action.NAME));
    }
}
