/*
 * Base for handlers that expect a fixed token count. Subclasses call this parse first, and it
 * throws IllegalArgumentException whenever the count differs.
 */
package it.caen.compass.services.handlers;

public class AbstractProcessOutputHandler implements ProcessOutputHandler {

    private final int argumentCount;

    public AbstractProcessOutputHandler(int argumentCount) {
        this.argumentCount = argumentCount;
    }

    @Override
    public void parse(String... tokens) {
        if (tokens.length != argumentCount) {
            throw new IllegalArgumentException("Invalid argument count");
        }
    }
}
