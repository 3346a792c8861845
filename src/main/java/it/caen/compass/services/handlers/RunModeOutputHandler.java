/*
 * Sets the project data source from token 1 and only afterwards marks the plotter's run source as
 * defined.
 */
package it.caen.compass.services.handlers;

import it.caen.compass.CompassApp;
import it.caen.compass.model.DataSource;

public class RunModeOutputHandler extends AbstractProcessOutputHandler {

    public RunModeOutputHandler() {
        super(2);
    }

    @Override
    public void parse(String... string) {
        super.parse(string);

        CompassApp.getInstance().getModel().setProjectDataSource(DataSource.fromString(string[1]));
        // Raised after the source is stored, so the flag is never set while the old source is
        // still in place.
        CompassApp.getInstance().getModel().getPlotter().setRunSourceDefined(true);
    }
    
}
