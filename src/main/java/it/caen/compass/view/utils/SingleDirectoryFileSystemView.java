package it.caen.compass.view.utils;

import java.io.File;

/**
 * A {@link DirectoryRestrictedFileSystemView} rooted at a single directory, which is also the
 * home and default directory of the file chooser.
 */
public class SingleDirectoryFileSystemView extends DirectoryRestrictedFileSystemView {

    private final File directory;

    public SingleDirectoryFileSystemView(File directory) {
        super(directory);
        this.directory = directory;
    }

    @Override
    public File getHomeDirectory() {
        return directory;
    }

    @Override
    public File getDefaultDirectory() {
        return directory;
    }
}
