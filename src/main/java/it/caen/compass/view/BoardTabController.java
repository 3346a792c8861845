/*
 * Keeps one tab of a JTabbedPane in step with a Board: the title follows the board label and the
 * LED icon shows the connected and active flags. The constructor paints both from the board's
 * current values, and propertyChange then reacts to "active", "connected" and "label" events,
 * ignoring any other property.
 */
package it.caen.compass.view;

import it.caen.compass.model.Board;
import it.caen.compass.model.ModelPropertyListener;
import it.caen.compass.view.utils.LedIcon;

import java.awt.Color;
import java.beans.PropertyChangeEvent;

import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;

class BoardTabController extends ModelPropertyListener<Board> {
    private final ImageIcon iiDisconnected;
    private final ImageIcon iiDisabled;
    private final ImageIcon iiEnabled;
    private final ImageIcon iiConnected;
    private final JTabbedPane tabs;
    /**
     * Fixed at construction, so the tab must keep this position in the pane for updates to land on
     * it.
     */
    private final int index;

    public BoardTabController(Board board, JTabbedPane tabs, int index) {
        super(board);
        this.tabs = tabs;
        this.index = index;
        iiDisconnected = new LedIcon(Color.RED);
        iiDisabled = new LedIcon(Color.GRAY);
        iiEnabled = new LedIcon(Color.CYAN);
        iiConnected = new LedIcon(Color.GREEN);
        updateIcon(board.isConnected(),board.isActive());
        updateLabel(board.getLabel());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        switch (propertyName) {
            case "active":
                // The new value must be a non-null Boolean, because it is cast and then unboxed.
                onActiveChange((Boolean)evt.getNewValue());
                break;
            case "connected":
                onConnectedChange((Boolean)evt.getNewValue());
                break;
            case "label":
                updateLabel((String)evt.getNewValue());
                break;
            default:
                break;
        }
    }

    private void onActiveChange(boolean active) {
        // An event carries one flag, so the other is read back from the board held as the model.
        updateIcon(getModel().isConnected(),active);
    }

    private void onConnectedChange(boolean connected) {
        updateIcon(connected,getModel().isActive());
    }

    /**
     * Four cases: connected and active gives green, connected only gray, active only cyan, neither
     * red.
     */
    private void updateIcon(boolean connected, boolean active) {
        if (connected && active) {
            tabs.setIconAt(index,iiConnected);
        } else if (connected) {
            tabs.setIconAt(index,iiDisabled);
        } else if (active) {
            tabs.setIconAt(index,iiEnabled);
        } else {
            tabs.setIconAt(index,iiDisconnected);
        }
    }

    private void updateLabel(String label) {
        tabs.setTitleAt(index,label);
    }
}
