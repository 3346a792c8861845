/*
 * Task that reads a whole file into a string as UTF-8 and exposes it through getText after a
 * successful run. Checks run in this order: null path, missing path, directory; each fails with
 * its own localized message key.
 */
package it.caen.compass.controller.utils;

import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.LocalizedException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReadTextFileTask extends Task {

    private final Path path;
    /**
     * Stays null until run completes without error.
     */
    private String text = null;

    public ReadTextFileTask(Path path) {
        super("Read text file task");
        this.path = path;
    }

    public String getText() {
        return text;
    }

    @Override
    public void run() {
        if (path == null) {
            throw new LocalizedException("Selected path is null", "task.readtextfile.error.nullpath");
        }
        // notExists is false when existence can't be determined, so such a path goes on to the
        // read and fails there.
        if (Files.notExists(path)) {
            throw new LocalizedException("Selected path doesn't exists", "task.readtextfile.error.notexists");
        }
        if (Files.isDirectory(path)) {
            throw new LocalizedException("Selected path is a folder", "task.readtextfile.error.folder");
        }
        try {
            text = new String(Files.readAllBytes(path), "UTF-8");
        }
        catch (IOException ex) {
            // The I/O cause is logged here before the localized exception is thrown.
            Logger.getLogger(ReadTextFileTask.class.getName()).log(Level.SEVERE, "Error reading file " + path.toString(), ex);
            throw new LocalizedException("Error reading file " + path.toString(), "task.readtextfile.error.read");
        }
    }
}
