/*
 * Turns a popup message into an application event, where token 1 picks the level and tokens 2 and
 * 3 carry the message. Errors and warnings are wrapped in a LocalizedException built as (token 3,
 * token 2), while information events pass (token 2, token 3) in that order.
 */
package it.caen.compass.services.handlers;

import it.caen.compass.CompassApp;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.LocalizedException;
import it.caen.compass.model.events.ApplicationEvent;

import java.util.logging.Logger;

public class PopupOutputHandler extends AbstractProcessOutputHandler {

    private static final Logger LOG = Logger.getLogger(PopupOutputHandler.class.getName());

    public PopupOutputHandler() {
        super(4);
    }

    @Override
    public void parse(String... string) {
        super.parse(string);

        CompassModel model = CompassApp.getInstance().getModel();

        ApplicationEvent.Level popupLevel = ApplicationEvent.fromString(string[1]);

        // fromString yields null for an unrecognised level, so the popup is logged and dropped
        // here; a null would otherwise make the enum switch throw NullPointerException.
        if (popupLevel == null) {
            LOG.warning("Unknown popup level, ignoring popup");
            return;
        }

        switch (popupLevel) {
            case ERROR: {
                LocalizedException lex = new LocalizedException(string[3], string[2]);
                model.getApplicationEventModel().addErrorEvent(lex);
                break;
            }
            case WARNING: {
                LocalizedException lex = new LocalizedException(string[3], string[2]);
                model.getApplicationEventModel().addWarningEvent(lex);
                break;
            }
            case INFORMATION: {
                model.getApplicationEventModel().addInformationEvent(string[2], string[3]);

                break;
            }
        }
    }
}
