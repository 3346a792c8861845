/*
 * Confines a Swing file chooser to one or more root directories: getRoots and isRoot report only
 * those roots, and isTraversable lets a directory be entered only if walking up its parents
 * reaches a root. createNewFolder picks a free localized folder name. The roots array is stored as
 * given and returned as is.
 */
package it.caen.compass.view.utils;

import it.caen.compass.model.I18n;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.filechooser.FileSystemView;

public class DirectoryRestrictedFileSystemView extends FileSystemView {

    private final File[] rootDirectories;

    public DirectoryRestrictedFileSystemView(File rootDirectory) {
        this.rootDirectories = new File[]{rootDirectory};
    }

    public DirectoryRestrictedFileSystemView(File[] rootDirectories) {
        this.rootDirectories = rootDirectories;
    }

    DirectoryRestrictedFileSystemView(Path root) {
        this(root.toFile());
    }

    @Override
    public File createNewFolder(File containingDir) throws IOException {
        // Tries the bare name first, then "name (2)", "name (3)" and so on; count is incremented
        // before formatting, so the first suffix is 2.
        String name = I18n.getString("generic.newfolder", "New folder");
        Path parent = containingDir.toPath();
        boolean done = false;
        Path folder;
        int count = 0;
        do {
            if (count++ == 0) {
                folder = parent.resolve(name);
            } else {
                folder = parent.resolve(I18n.formatUS("%s (%d)", name, count));
            }

            if (Files.notExists(folder)) {
                done = true;
            }
        } while (!done);

        Files.createDirectories(folder);
        return folder.toFile();
    }

    @Override
    public File[] getRoots() {
        return rootDirectories;
    }

    @Override
    public boolean isRoot(File file) {
        for (File root : rootDirectories) {
            if (root.equals(file)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Boolean isTraversable(File f) {
        for (File root : rootDirectories) {
            if (f.isDirectory() && isInSubDirectory(root, f)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Climbs getParentFile until a parent equals dir (true) or the top is passed (null, false);
     * File.equals compares paths, so both must share one form.
     */
    private static boolean isInSubDirectory(File dir, File file) {
        if (file == null) {
            return false;
        }
        if (file.equals(dir)) {
            return true;
        }
        return isInSubDirectory(dir, file.getParentFile());
    }
}
