/*
 * Formats each log record as a line holding a bracketed timestamp, the level and the message with
 * numbered placeholders filled in. A stack trace follows when one is attached.
 */
package it.caen.compass.controller.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter {

    private final SimpleDateFormat sdf;
    private final static String LINEFEED = System.getProperty("line.separator");

    public LogFormatter() {
        super();
        // Year down to milliseconds with no separators between the fields.
        sdf = new SimpleDateFormat("yyyyMMddHHmmss.SSS");
    }

    @Override
    public String format(LogRecord record) {
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(sdf.format(new Date(record.getMillis()))).append(']');
        sb.append(' ').append(record.getLevel());
        Object[] params = record.getParameters();
        // Without parameters the message is appended as is, so any literal {0} text stays.
        if (params == null || params.length == 0) {
            sb.append(' ').append(record.getMessage());
        }
        else {
            sb.append(' ').append(replaceParameters(record.getMessage(), params));
        }
        sb.append(LINEFEED);
        Throwable t = record.getThrown();
        if (t == null) {
            return sb.toString();
        }
        StringWriter sw = new StringWriter();
        // The trace is printed into memory and appended after the message line.
        t.printStackTrace(new PrintWriter(sw));
        sb.append(sw.toString()).append(LINEFEED);
        return sb.toString();
    }

    /**
     * Replaces the last occurrence of each parameter placeholder {#} with its value
     *
     * @param message message template
     * @param params message parameters
     * @return formatted string
     */
    private static String replaceParameters(String message, Object[] params) {
        // Each index replaces only the last occurrence of its token, so "{0} and {0}" with
        // parameter x becomes "{0} and x". A missing token is skipped, and tokens beyond the
        // parameter count stay as they are.
        StringBuilder sb = new StringBuilder(message);
        for (int i = 0; i < params.length; i++) {
            StringBuilder token = new StringBuilder();
            token.append('{').append(i).append('}');
            int index = sb.lastIndexOf(token.toString());
            if (index >= 0) {
                sb.replace(index, index + token.length(), params[i].toString());
            }
        }
        return sb.toString();
    }
}
