/*
 * Directory chooser that, when preview is requested, shows a ConfigurationExplorer beside the file
 * list and, on every selection change, looks for a .compass folder holding settings.xml inside the
 * selected directory and previews that file.
 */
package it.caen.compass.view.utils;

import it.caen.compass.view.CompassView;

import java.beans.PropertyChangeEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

public class ConfigurationFileChooser extends FileChooser {

    private static final Logger LOG = Logger.getLogger(ConfigurationFileChooser.class.getName());

    private final ConfigurationExplorer explorer;

    public ConfigurationFileChooser(CompassView view, Path path) {
        this(view, path, false);
    }

    public ConfigurationFileChooser(CompassView view, Path path, boolean showPreview) {
        super(path);
        // The explorer is always built but attached as the accessory only when preview is enabled.
        this.explorer = new ConfigurationExplorer(view);
        init(showPreview);
    }

    private void init(boolean showPreview) {
        // Directories are chosen because the settings file is looked up inside the chosen folder.
        setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        if (!showPreview) {
            return;
        }

        setAccessory(explorer);
        addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, (PropertyChangeEvent e) -> {
            try {
                // Clearing first means every early return below leaves an empty preview instead of
                // the previous directory's tree.
                explorer.setFile(null);

                Path file = getSelectedPath();
                if (file == null) {
                    return;
                }
                final Path hidden = file.resolve(".compass");
                if (Files.notExists(hidden)) {
                    return;
                }

                final Path settings = hidden.resolve("settings.xml");
                if (Files.notExists(settings)) {
                    return;
                }

                explorer.setFile(settings);
            } catch (Exception ex) {
                LOG.log(Level.SEVERE, null, ex);
            } finally {
                // The chooser itself is relaid out so the accessory's new content is sized.
                revalidate();
                repaint();
            }
        });

    }

}
