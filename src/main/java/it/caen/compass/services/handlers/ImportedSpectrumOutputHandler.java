/*
 * Sets the plotter's imported-spectrum status from a two-token reply. A second token equal to TRUE
 * in any letter case gives LOADED, and any other text gives FAILED.
 */
package it.caen.compass.services.handlers;

import it.caen.compass.CompassApp;
import it.caen.compass.model.ImportStatus;

public class ImportedSpectrumOutputHandler extends AbstractProcessOutputHandler {

    public ImportedSpectrumOutputHandler() {
        super(2);
    }

    @Override
    public void parse(String... tokens) {
        super.parse(tokens);

        if(tokens[1].compareToIgnoreCase("TRUE")==0) {
            CompassApp.getInstance().getModel().getPlotter().setImportedSpectrum(ImportStatus.LOADED);
        } else {
            CompassApp.getInstance().getModel().getPlotter().setImportedSpectrum(ImportStatus.FAILED);
        }
    }
}
