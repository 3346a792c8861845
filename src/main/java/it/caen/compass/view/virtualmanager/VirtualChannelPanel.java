/*
 * Shows one virtual channel as a scrolling table of check boxes whose model is built from the
 * application configuration and the panel's own name. The name must therefore be set through
 * setName before setView runs, and setView must run before removeListeners, which uses the model
 * setView creates.
 */
package it.caen.compass.view.virtualmanager;

import it.caen.compass.model.virtualchannel.VirtualChannelTableModel;
import it.caen.compass.view.CompassView;
import it.caen.compass.view.utils.TableBuilder;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The tab of one virtual channel: a table of boards × DPP channels whose check boxes select
 * the members of the virtual channel named by this panel's name.
 */
public class VirtualChannelPanel extends JPanel {

    private final VirtualChannelTable jtChannels = new VirtualChannelTable();
    private VirtualChannelTableModel tableModel;

    public VirtualChannelPanel() {
        super(new BorderLayout());
        // With auto-resize off the columns keep their own widths, so a wide board by channel grid
        // scrolls sideways in the scroll pane instead of being squeezed.
        jtChannels.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jtChannels.setCellSelectionEnabled(true);
        add(new JScrollPane(jtChannels), BorderLayout.CENTER);
    }

    public void setView(CompassView view) {
        // The name is read only here, so renaming the panel afterwards does not rebuild the model.
        tableModel = new VirtualChannelTableModel(view.getModel().getConfiguration(), getName());
        jtChannels.setModel(tableModel);
        // The table font is 4 points larger than the panel's, e.g. 12 becomes 16, and the header
        // uses the same size in bold.
        Font font = getFont().deriveFont(getFont().getSize() + 4f);
        new TableBuilder(jtChannels).setDefaults()
                .setDefaults(String.class)
                .setDefaults(Boolean.class)
                .setAlternateRowColor(Boolean.class)
                .setEditabilityHighlight(Boolean.class)
                .setHeaderFont(font.deriveFont(Font.BOLD))
                .setFont(font, String.class);
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        // The table gets the same name as the panel.
        jtChannels.setName(name);
    }

    public void removeListeners() {
        tableModel.removeListeners();
    }

    public void setEditable(boolean editable) {
        // Disabling the table stops the check boxes from being toggled but leaves the model
        // untouched.
        jtChannels.setEnabled(editable);
    }
}
