package it.caen.compass.controller;

import it.caen.compass.CompassApp;
import it.caen.compass.controller.configuration.BoardScanController;
import it.caen.compass.controller.utils.task.Task;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.LocalizedException;
import it.caen.spectroscopy.packets.DppException;

import java.util.logging.Level;

/**
 * Task that performs scanning task
 */
public class ScanningTask extends Task {

    public ScanningTask() {
        super("Scanning task");
    }

    @Override
    public void run() {
        // Gets application instance
        CompassApp app = CompassApp.getInstance();
        // Gets local configuration model
        Configuration config = app.getModel().getConfiguration();

        // Tries to perform boards scanning
        try {
            // Creates and calls boards scannign controller
            config.setBoardList(new BoardScanController(app.getController()).call());
        } catch (DppException dpp) {
            // Creates a localized exception
            LocalizedException lex = new LocalizedException("A dpp error has occurred, see logs for more details",
                    "task.scanning.error.dpp");
            // Set initial cause
            lex.initCause(dpp);
            // The exception is rethrown
            throw lex;
        } catch (LocalizedException lex) {
            // The localized exception rethrown by calling layer
            throw lex;
        } catch (Exception unexpectedError) {
            // Creates a localized exception
            LocalizedException lex = new LocalizedException("An unexpected error has occurred",
                    "task.scanning.error.unexpected");
            // Set initial cause
            lex.initCause(unexpectedError);
            // The exception is rethrown
            throw lex;
        }
        LOG.log(Level.INFO,
                "Scanning task successfully ended, {0} boards has been found.",
                config.getBoardList().size());
    }

}
