/*
 * Logs each message's tokens as one line, between a fixed prefix and suffix, at a fixed level.
 */
package it.caen.compass.services.handlers;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogProcessOutputHandler implements ProcessOutputHandler {

    private static final Logger LOG = Logger.getLogger(LogProcessOutputHandler.class.getName());

    private final Level logLevel;
    private final String prefix;
    private final String suffix;

    /**
     * A null prefix or suffix becomes an empty string, and a null level becomes INFO. The shorter
     * constructors pass null, so the no-argument form logs bare tokens at INFO.
     */
    public LogProcessOutputHandler(Level logLevel, String prefix, String suffix) {
        this.prefix = prefix == null ? "" : prefix;
        this.suffix = suffix == null ? "" : suffix;
        this.logLevel = logLevel == null ? Level.INFO : logLevel;
    }

    public LogProcessOutputHandler(Level logLevel, String prefix) {
        this(logLevel, prefix, null);
    }

    public LogProcessOutputHandler(Level logLevel) {
        this(logLevel, null);
    }

    public LogProcessOutputHandler() {
        this(null);
    }

    @Override
    public void parse(String... tokens) {
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        // A null token array is logged as [] just like an empty one. For example, prefix "srv: "
        // with tokens A and B produces "srv: [A, B]".
        if (tokens != null) {
            sb.append(Arrays.toString(tokens));
        }
        else {
            sb.append(Arrays.toString(new String[]{}));
        }
        sb.append(suffix);
        LOG.log(logLevel, sb.toString());
    }
}
