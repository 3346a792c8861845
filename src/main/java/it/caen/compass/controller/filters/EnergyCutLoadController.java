/*
 * Lets the user pick an XML energy-cut file in a dialog owned by a given frame and reads the
 * file's text. The no-argument constructor uses the application's main frame as the owner.
 */
package it.caen.compass.controller.filters;

import it.caen.compass.CompassApp;
import it.caen.compass.controller.NoopController;
import it.caen.compass.model.I18n;
import it.caen.compass.view.utils.FileChooser;
import it.caen.compass.view.utils.SimpleFileFilter;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class EnergyCutLoadController extends NoopController {

  private final Frame owner;

  public EnergyCutLoadController() {
    this(CompassApp.getInstance().getView().getMainFrame());
  }

  public EnergyCutLoadController(Frame owner) {
    this.owner = owner;
  }

  @Override
  public void execute() {
    FileChooser fc = new FileChooser();
    fc.setFileFilter(new SimpleFileFilter("xml", I18n.getString("view.energy.cut.file.filter.description")));
    int value = fc.showOpenDialog(owner);
    // Only a dialog result of 0 goes on to reading a file; any other result ends the action.
    if (value != 0) {
      return;
    }

    Path selectedPath = fc.getSelectedPath();
    if (selectedPath == null) {
      return;
    }

    try {
      load(selectedPath);
    } catch (IOException ex) {
      // The checked IOException is rethrown unchecked because execute() declares no checked
      // exceptions.
      throw new RuntimeException(ex);
    }

    throw new UnsupportedOperationException();
  }

  /**
   * Concatenates the file line by line; readLine strips line terminators, so the result has no
   * line breaks, and an empty file gives "".
   */
  private String load(Path selectedPath) throws IOException {
    StringBuilder sb = new StringBuilder();
    try (BufferedReader br = Files.newBufferedReader(selectedPath)) {
      String line;
      while ((line = br.readLine()) != null) {
        sb.append(line);
      }
    }
    return sb.toString();
  }
}
