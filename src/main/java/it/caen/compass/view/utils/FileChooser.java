/*
 * JFileChooser that, after each constructor, walks all nested child components and gives them the
 * family from LocaleController, keeping each one's style and size, and that also returns the
 * selection as a Path. The Path constructor goes through the File constructor, and every other
 * constructor applies the font itself.
 */
package it.caen.compass.view.utils;

import it.caen.compass.controller.LocaleController;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.io.File;
import java.nio.file.Path;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

public class FileChooser extends JFileChooser {
    private static final Logger LOG = Logger.getLogger(FileChooser.class.getName());

    public FileChooser() {
        // Runs after the superclass constructor, once the chooser's child components exist.
        setFont(getComponents());
    }

    public FileChooser(Path path) {
        // A null path throws NullPointerException here because toFile is called on it.
        this(path.toFile());
    }

    public FileChooser(String currentDirectoryPath) {
        super(currentDirectoryPath);
        setFont(getComponents());
    }

    public FileChooser(File currentDirectory) {
        super(currentDirectory);
        setFont(getComponents());
    }

    public FileChooser(FileSystemView fsv) {
        super(fsv);
        setFont(getComponents());
    }

    public FileChooser(File currentDirectory, FileSystemView fsv) {
        super(currentDirectory, fsv);
        setFont(getComponents());
    }

    public FileChooser(String currentDirectoryPath, FileSystemView fsv) {
        super(currentDirectoryPath, fsv);
        setFont(getComponents());
    }

    /**
     * Gets the selected item as {@link Path}.
     * 
     * @return The {@link Path} of the selected item, or {@code null} if no item is selected.
     */
    public Path getSelectedPath() {
        File file = getSelectedFile();
        return file == null ? null : file.toPath();
    }

    /**
     * Depth-first: a container's children are handled before the container, and the chooser's own
     * font is left as is. Components added later, such as an accessory, are not covered.
     */
    private void setFont(Component[] comp) {
        for (Component c : comp) {
            if (c instanceof Container) {
                setFont(((Container) c).getComponents());
            }

            if (LocaleController.fontName() != null) {
                // Only the family changes; when no font name is configured, components keep their
                // fonts.
                c.setFont(new Font(LocaleController.fontName(), c.getFont().getStyle(),
                        c.getFont().getSize()));
            }
        }
    }
}
