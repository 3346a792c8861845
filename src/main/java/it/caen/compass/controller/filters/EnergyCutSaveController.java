/*
 * Asks for a destination through a save dialog owned by the main frame and writes the energy-cut
 * XML text there. An ".xml" extension is added when the chosen name lacks one. Write failures are
 * logged, not propagated.
 */
package it.caen.compass.controller.filters;

import it.caen.compass.controller.NoopController;
import it.caen.compass.model.I18n;
import it.caen.compass.view.utils.FileChooser;
import it.caen.compass.view.utils.SimpleFileFilter;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EnergyCutSaveController extends NoopController {

  @Override
  public void execute() {
    FileChooser fc = new FileChooser();
    fc.setFileFilter(new SimpleFileFilter("xml", I18n.getString("view.energy.cut.file.filter.description")));
    int value = fc.showSaveDialog(getApp().getView().getMainFrame());
    if (value != 0) {
      return;
    }

    Path selectedPath = fc.getSelectedPath();
    if (selectedPath == null) {
      return;
    }

    Path destination;
    // The check ignores case, so a name such as "cuts.XML" is kept as chosen.
    if (selectedPath.getFileName().toString().toLowerCase().endsWith(".xml")) {
      destination = selectedPath;
    } else {
      String selectedString = selectedPath.toString();
      // For an absolute selection such as /data/cuts, resolve() returns the given absolute path,
      // giving /data/cuts.xml.
      destination = selectedPath.getParent().resolve(selectedString + ".xml");
    }

    String xml = getXml();
    // Files.newOutputStream with no options creates the file or truncates it, so an existing file
    // is overwritten.
    try (PrintWriter pw = new PrintWriter(Files.newOutputStream(destination))) {
      pw.print(xml);
      pw.flush();
    } catch (IOException ex) {
      Logger.getLogger(EnergyCutSaveController.class.getName()).log(Level.SEVERE, null, ex);
    }
  }

  private String getXml() {
    throw new UnsupportedOperationException();
  }
}
