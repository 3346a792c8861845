/*
 * File chooser filter that shows directories and the files whose name ends with the given
 * extension, in any case.
 */
package it.caen.compass.view.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows directories and the files with one extension (case-insensitive).
 */
public class SimpleFileFilter extends FileFilter {

    private final String suffix;
    private final String description;

    public SimpleFileFilter(String extension, String description) {
        // Stored lower-case with the dot, so "txt" matches "A.TXT" but not "atxt".
        this.suffix = "." + extension.toLowerCase();
        this.description = description;
    }

    @Override
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(suffix);
    }

    @Override
    public String getDescription() {
        return description;
    }
}
