/*
 * Logs an uncaught throwable at SEVERE and posts it as an error event on the application event
 * model, first turning anything that is not already a LocalizedException into one.
 */
package it.caen.compass.controller;

import it.caen.compass.model.CompassModel;
import it.caen.compass.model.I18n;
import it.caen.compass.model.LocalizedException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultExceptionHandler implements ExceptionHandler {

  private static final Logger LOG = Logger.getLogger(DefaultExceptionHandler.class.getName());

  private final CompassModel model;

  public DefaultExceptionHandler(CompassModel model) {
    this.model = model;
  }

  @Override
  public void handle(Throwable th) {
    LOG.log(Level.SEVERE, "unexpected exception occurred", th);
    LocalizedException lex;
    if (th instanceof LocalizedException) {
      lex = (LocalizedException) th;
    } else {
      // A non-localized throwable is replaced by a LocalizedException holding the localized
      // generic error text.
      lex = new LocalizedException(I18n.getString("generic.error", "A generic error has occurred", th));
    }
    model.getApplicationEventModel().addErrorEvent(lex);
  }

  @Override
  public void handle(Throwable th, String message) {
    LOG.log(Level.SEVERE, message, th);
    // The caller's message is logged first, then the one-argument handle logs the throwable again
    // and posts the event.
    handle(th);
  }

}
