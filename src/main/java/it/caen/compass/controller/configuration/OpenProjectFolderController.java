/*
 * Shows a folder chooser opened at the model's last selected folder, saves the user's choice as
 * the new last folder, and returns it only if it exists and is a directory. A cancelled dialog
 * gives null, and an invalid choice raises a LocalizedException, which reaches whoever invokes the
 * Callable.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.controller.CompassController;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.view.utils.ConfigurationFileChooser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;

/**
 * Controller for selecting a project folder.
 */
public class OpenProjectFolderController implements Callable<Path> {

  private final CompassController controller;

  /**
   * Constructor
   *
   * @param controller main application controller
   */
  public OpenProjectFolderController(CompassController controller) {
    this.controller = controller;
  }

  @Override
  public Path call() throws Exception {
    Path folder = controller.getModel().getLastSelectedFolder();

    ConfigurationFileChooser fc = new ConfigurationFileChooser(controller.getView(), folder, true);
    Path selectedPath = null;

    if (fc.showOpenDialog(controller.getView().getMainFrame()) == JFileChooser.APPROVE_OPTION) {
      selectedPath = fc.getSelectedPath();
    }

    // A cancelled dialog or an empty selection returns before the model is touched.
    if (selectedPath == null) {
      return null;
    }

    // Saved before validation, so even a missing or non-folder path becomes the next starting
    // folder.
    controller.getModel().setLastSelectedFolder(selectedPath);

    if (Files.notExists(selectedPath)) {
      // Unlike the directory check below, this exception carries no message key.
      throw new LocalizedException("Selected path doesn't exists");
    }

    if (!Files.isDirectory(selectedPath)) {
      throw new LocalizedException("Selected path is not a folder", "controller.configuration.create.notafolder");
    }

    return selectedPath;
  }
}
