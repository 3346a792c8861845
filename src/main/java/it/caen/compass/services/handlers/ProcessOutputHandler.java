package it.caen.compass.services.handlers;

public interface ProcessOutputHandler {

    /**
     * Parse a plotter output message.
     * @param token plotter output message
     */
    void parse(String... token);
}
