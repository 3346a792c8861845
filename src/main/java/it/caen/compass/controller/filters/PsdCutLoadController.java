/*
 * Shows an open dialog for XML PSD-cut files, owned by the main frame, and prints the chosen path
 * to standard output.
 */
package it.caen.compass.controller.filters;

import it.caen.compass.controller.NoopController;
import it.caen.compass.model.I18n;
import it.caen.compass.view.utils.FileChooser;
import it.caen.compass.view.utils.SimpleFileFilter;

import java.nio.file.Path;

public class PsdCutLoadController extends NoopController {

  @Override
  public void execute() {
    FileChooser fc = new FileChooser();
    fc.setFileFilter(new SimpleFileFilter("xml", I18n.getString("view.psd.cut.file.filter.description")));
    int value = fc.showOpenDialog(getApp().getView().getMainFrame());
    // Only a dialog result of 0 with a non-null selection reaches the print.
    if (value != 0) {
      return;
    }

    Path selectedPath = fc.getSelectedPath();
    if (selectedPath == null) {
      return;
    }

    System.out.println("path " + selectedPath + " has been selected");
  }
}
