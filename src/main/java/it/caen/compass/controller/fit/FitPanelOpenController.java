/*
 * Keeps at most one controller per channel in a shared map, each owning a FitPanel whose fit model
 * is built from min, max and step. getController returns the pending controller for a channel with
 * a fresh model, or creates and registers one. run shows the panel in an OK/Cancel dialog, passes
 * an OK to the plotter's fit, and always drops the map entry.
 */
package it.caen.compass.controller.fit;

import it.caen.compass.CompassApp;
import it.caen.compass.model.Board;
import it.caen.compass.model.Channel;
import it.caen.compass.model.I18n;
import it.caen.compass.model.fit.FitModelImpl;
import it.caen.compass.view.fit.FitPanel;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

public class FitPanelOpenController implements Runnable {
    
    private final Board board;
    private final Channel channel;

    /**
     * Keyed by channel only, so a repeated request for a channel reuses the controller together
     * with the board it was first created with; all access is synchronized on the map itself.
     */
    private static final Map<Channel, FitPanelOpenController> INSTANCES = new HashMap<>();
    
    private final FitPanel fp = new FitPanel();

    private FitPanelOpenController(Board board, Channel channel, Double min, Double max, Double step) {
        this.board = board;
        this.channel = channel;
        this.fp.setModel(new FitModelImpl(min, max, step));
    }
    
    public static FitPanelOpenController getController(Board board, Channel channel, Double min, Double max, Double step) {
        synchronized (INSTANCES) {
            FitPanelOpenController i = INSTANCES.get(channel);
            if (i != null) {
                i.fp.setModel(new FitModelImpl(min, max, step));
                
                return i;
            }
            
            i = new FitPanelOpenController(board, channel, min, max, step);
            INSTANCES.put(channel, i);

            return i;
        }
    }

    @Override
    public void run() {
        try {
            switch (JOptionPane.showConfirmDialog(null, fp, I18n.getString("controller.fitpanel.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null)) {
                case JOptionPane.OK_OPTION:
                    CompassApp.getInstance().getController().getModel().getPlotter().fit(board, channel, fp.getModel());
                    break;

                default:
            }
        } finally {
            synchronized (INSTANCES) {
                // Runs after OK, Cancel or an exception, so a later getController builds a new
                // controller rather than returning this finished one.
                INSTANCES.remove(channel);
            }
        }
    }
    
}
