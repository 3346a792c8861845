/*
 * Accepts any message and ignores it, doing nothing for any tokens.
 */
package it.caen.compass.services.handlers;

public class NoopProcessOutputHandler implements ProcessOutputHandler {

    @Override
    public void parse(String... tokens) {

    }
}
