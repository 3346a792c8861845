/*
 * Preview panel that loads a configuration file through ConfigurationController.load and shows it
 * as a tree in a scroll pane, or shows an error label when loading fails. setFile stores the path
 * and calls update, which clears the view, loads the memento and passes it to update(memento);
 * that overload reads the stored path for the root label, so the path must be set first. The tree
 * has one folder per board, one CHn folder per channel, and one leaf per visible parameter that
 * has a channel or board value.
 */
package it.caen.compass.view.utils;

import it.caen.compass.controller.LocaleController;
import it.caen.compass.controller.ParameterDescriptorController;
import it.caen.compass.controller.configuration.ConfigurationController;
import it.caen.compass.model.I18n;
import it.caen.compass.model.mementos.BoardMemento;
import it.caen.compass.model.mementos.ChannelMemento;
import it.caen.compass.model.mementos.ConfigurationMemento;
import it.caen.compass.model.mementos.ParameterMemento;
import it.caen.compass.model.parameters.ParameterDescriptor;
import it.caen.compass.view.CompassView;
import it.caen.compass.view.utils.tree.FolderNode;
import it.caen.compass.view.utils.tree.LeafNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

class ConfigurationExplorer extends JPanel {

    private static final Logger LOG = Logger.getLogger(ConfigurationExplorer.class.getName());

    /**
     * Reused as the viewport content each time a load fails.
     */
    private final JLabel errorLabel;
    private final JScrollPane scroll;
    /**
     * Replaced by a new JTree on every successful update.
     */
    private JTree tree;
    /**
     * Path being previewed; null means the view stays empty.
     */
    private Path file;

    private final CompassView view;

    public ConfigurationExplorer(CompassView view) {
        super(new BorderLayout());
        this.view = view;
        errorLabel = new JLabel();
        scroll = new JScrollPane();
        init();
    }

    private void init() {
        errorLabel.setText(I18n.getString("view.filechooser.configuration.preview.error"));
        // The locale font replaces only the family, keeping the label's style and size; with no
        // configured font name the default stays.
        if (LocaleController.fontName() != null) {
            errorLabel.setFont(new Font(LocaleController.fontName(), errorLabel.getFont().getStyle(),
                    errorLabel.getFont().getSize()));
        }
        setPreferredSize(new Dimension(400, 400));
        add(scroll, BorderLayout.CENTER);
    }

    public void setFile(Path file) {
        this.file = file;
        try {
            update();
        } finally {
            revalidate();
            repaint();
        }
    }

    public void update() {
        // Cleared first so a null path or a failed load never leaves the previous tree visible.
        scroll.setViewportView(null);
        if (file == null)
            return;

        ConfigurationMemento memento;
        try {
            memento = ConfigurationController.load(file);
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, "error loading configuration file " + file.toString(), ex);
            scroll.setViewportView(errorLabel);
            return;
        }

        update(memento);
    }

    public void update(ConfigurationMemento memento) {
        // Requires the file field to be non-null, since the root label is its file name.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(file.getFileName().toString());
        createNodes(root, memento);

        // With asksAllowsChildren false, the model treats any node without children as a leaf.
        DefaultTreeModel model = new DefaultTreeModel(root, false);
        tree = new JTree(model);
        // The tree font is four points smaller than this panel's font.
        Font font = getFont().deriveFont(getFont().getSize() - 4.0f);
        tree.setFont(font);
        scroll.setViewportView(tree);
    }

    private void createNodes(DefaultMutableTreeNode top, ConfigurationMemento memento) {
        List<BoardMemento> boards = memento.getBoards();
        for (BoardMemento boardMemento : boards) {
            StringBuilder sb = new StringBuilder();
            sb.append(boardMemento.getModelName());
            // The label is appended after a space only when present, so a board without one shows
            // just its model name.
            sb.append(boardMemento.getLabel() != null ? " " + boardMemento.getLabel() : "");

            FolderNode boardNode = new FolderNode(sb.toString());

            // parameter descriptors
            Map<String, ParameterMemento> boardDefaults = boardMemento.getParameters();
            // The board's parameter map is copied into a list so it can be sorted once and reused
            // for every channel of that board.
            List<ParameterMemento> parameters = new ArrayList<>(boardDefaults.values());
            // Nulls sort first; otherwise the sign of the priority difference orders ascending,
            // e.g. priorities 3 and 1 give signum(2) = 1, placing the priority-3 parameter after.
            Collections.sort(parameters, (ParameterMemento o1, ParameterMemento o2) -> {
                if (o1 == null && o2 == null) {
                    return 0;
                }
                if (o1 == null) {
                    return -1;
                }
                if (o2 == null) {
                    return 1;
                }
                return (int) Math.signum(o1.getDescriptor().getPriority() - o2.getDescriptor().getPriority());
            });

            // channels should be shown in order
            List<ChannelMemento> channelMementos = boardMemento.getChannelList();
            for (int i = 0; i < channelMementos.size(); i++) {
                ChannelMemento channel = channelMementos.get(i);
                // Channel names come from list position, so the first channel is CH0 whatever the
                // memento holds.
                FolderNode channelNode = new FolderNode(String.format("CH%d", i));
                Map<String, Object> values = channel.getValues();

                for (ParameterMemento p : parameters) {
                    ParameterDescriptor pd = p.getDescriptor();

                    // Hidden descriptors are skipped for every channel, so they never appear in
                    // the tree.
                    if (!pd.isVisible())
                        continue;

                    // get the channel value for the current descriptor
                    Object value = values.get(pd.getId());
                    // if value is null, fetch board defaults
                    if (value == null) {
                        value = boardDefaults.get(pd.getId()).getValue();
                    }
                    // if the value is still null, do not show any value for this parameter
                    if (value == null) {
                        // Parameters with neither a channel value nor a board default are omitted
                        // instead of showing an empty entry.
                        continue;
                    }

                    ParameterDescriptorController pdc = new ParameterDescriptorController(pd);
                    sb = new StringBuilder();
                    // Leaf text is the localized name, a colon with no space, then the
                    // controller's text for the value.
                    sb.append(pd.getLocalizedName()).append(':');
                    sb.append(pdc.getText(value));

                    channelNode.add(new LeafNode(sb.toString()));
                }

                boardNode.add(channelNode);
            }

            // Boards are appended in the order the memento lists them.
            top.add(boardNode);
        }

    }

}
