/*
 * Lets the user pick or create a folder for a new project and returns its path, or null when the
 * user backs out. call() opens a chooser limited to directories, starting at the model's last
 * selected folder, and writes the choice back to the model. It then creates the folder if it is
 * missing, or asks for confirmation if it already holds entries. Finally it removes any ".compass"
 * subtree inside it. An existing path that is not a directory raises an exception instead of
 * returning.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.CompassApp;
import it.caen.compass.controller.CompassController;
import it.caen.compass.model.I18n;
import it.caen.compass.view.OptionPane;
import it.caen.compass.view.utils.FileChooser;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

public class CreateProjectFolderController implements Callable<Path> {
    protected final static Logger LOG = Logger.getLogger(CreateProjectFolderController.class.getName());

    private final CompassController controller;

    public CreateProjectFolderController(CompassController controller) {
        this.controller = controller;
    }

    @Override
    public Path call() throws Exception {
        Path lastSelectedFolder = CompassApp.getInstance().getModel().getLastSelectedFolder();
        FileChooser chooser = new FileChooser();
        chooser.setCurrentDirectory(lastSelectedFolder.toFile());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Any chooser result other than approval, such as cancel or close, returns null before the
        // model is touched.
        if (chooser.showDialog(controller.getView().getMainFrame(), I18n.getString("controller.configuration.create.selectfolder", "Select project folder")) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File selectedFile = chooser.getSelectedFile();
        if (selectedFile == null) {
            return null;
        }
        final Path path = selectedFile.toPath();
        // The folder is stored before any validation, so the next chooser opens there even if this
        // selection is then rejected or the confirmation is declined.
        CompassApp.getInstance().getModel().setLastSelectedFolder(path);
        if (Files.notExists(path)) {
            Files.createDirectories(path);
        } else {
            if (Files.isDirectory(path) == false) {
                throw new Exception(I18n.getString("controller.configuration.create.notafolder", "Selected path is not a folder"));
            }
            // The confirmation is only asked for folders that already existed; a folder just
            // created by createDirectories skips it.
            if (isDirEmpty(path) == false) {
                if (OptionPane.confirm(I18n.getString("controller.configuration.create.notempty")) == false) {
                    return null;
                }
            }
        }
        // The subtree is purged even in a folder that was just created. In that case the walk
        // fails on the missing start path and only the warning below is logged.
        final Path hidden = path.resolve(".compass");
        try {
            // Files are deleted as they are visited and each directory only after its contents,
            // because a directory must be empty before Files.delete can remove it.
            Files.walkFileTree(hidden, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    Files.delete(file);
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                    Files.delete(dir);
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (Exception ex) {
            LOG.warning("Error while purging compass hidden folder to create new project");
        }
        return path;
    }


    /**
     * Only asks the directory stream for a first entry, so large folders are not listed in full.
     * The try-with-resources block closes the stream on both return and exception.
     */
    private static boolean isDirEmpty(final Path directory) throws IOException {
        try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(directory)) {
            return !dirStream.iterator().hasNext();
        }
    }
}
