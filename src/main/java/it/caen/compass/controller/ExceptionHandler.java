/*
 * Callback for reporting a throwable, with or without a message.
 */
package it.caen.compass.controller;

public interface ExceptionHandler {
    void handle(Throwable ex);
    void handle(Throwable ex, String message);
}
