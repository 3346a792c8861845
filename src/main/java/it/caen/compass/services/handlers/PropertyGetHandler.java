/*
 * Answers a property query by looking up the parameter descriptor named in token 3 and having the
 * plotter send its value for the board in token 1 and the channel in token 2.
 */
package it.caen.compass.services.handlers;

import it.caen.compass.CompassApp;
import it.caen.compass.model.parameters.ParameterDescriptor;

import java.util.logging.Logger;

public class PropertyGetHandler extends AbstractProcessOutputHandler {

    private static final Logger LOG = Logger.getLogger(PropertyGetHandler.class.getName());

    public PropertyGetHandler() {
        super(4);
    }

    @Override
    public void parse(String... string) {
        super.parse(string);

        String parameterId = string[3];

        // With an empty id nothing is looked up or sent.
        if (parameterId.isEmpty()) {
            LOG.warning("Parameter name is missing");
            return;
        }

        ParameterDescriptor parameter = CompassApp.getInstance().getModel().getConfiguration().getParameter(parameterId);

        String board = string[1];
        // An empty token 2 leaves channel at -1; any other value must parse as an integer or
        // parseInt throws.
        int channel = -1;
        if (!string[2].isEmpty()) {
            channel = Integer.parseInt(string[2]);
        }

        CompassApp.getInstance().getModel().getPlotter().sendValue(parameter, board, channel);
    }
}
