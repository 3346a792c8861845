/*
 * Turns events published on an ApplicationEventModel's "lastEvent" property into log records and
 * optional popup dialogs. The constructor only builds the listener, which is not registered until
 * add() is called; remove() detaches it again. The event level selects the log level and the popup
 * kind, and once a popup has been shown the event is cleared from the model.
 */
package it.caen.compass.controller.events;

import it.caen.compass.CompassApp;
import it.caen.compass.model.events.ApplicationEvent;
import it.caen.compass.model.events.ApplicationEventModel;
import it.caen.compass.view.OptionPane;

import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ApplicationEventController {

  private static final Logger LOG = Logger.getLogger(ApplicationEventController.class.getName());
  private final ApplicationEventModel model;
  private final PropertyChangeListener listener;

  public ApplicationEventController(final ApplicationEventModel model) {
    this.model = model;

    this.listener = (e) -> {
      // The preference is read on every event, so a change applies to the next warning without
      // registering again; it suppresses only warning popups, not error or info popups.
      final boolean hideWarningPopup = CompassApp.getInstance().getController().getPreferencesController().getHideWarningPopup();
      final ApplicationEvent event = (ApplicationEvent) e.getNewValue();
      switch (event.getLevel()) {
        case ERROR:
          LOG.log(Level.SEVERE, event.getThrowable().getMessage(), event.getThrowable());
          // The path variant wins when both popup flags are set; with neither flag the event is
          // logged but stays in the model.
          if (event.isShowPopupPath()) {
            OptionPane.error_path(event.getMessage(), event.getPath());
            model.clear(event);
          } else if (event.isShowPopup()) {
            OptionPane.error(event.getMessage());
            model.clear(event);
          }
          break;
        case WARNING:
          LOG.log(Level.WARNING, event.getThrowable().getMessage(), event.getThrowable());

          if (event.isShowPopupPath() && !hideWarningPopup) {
            OptionPane.warning_path(event.getMessage(), event.getPath());
            model.clear(event);
          } else if (event.isShowPopup() && !hideWarningPopup) {
            OptionPane.warning(event.getMessage());
            model.clear(event);
          }
          break;
        // Any level other than ERROR or WARNING is logged at INFO only when it has a description,
        // and no throwable is read here.
        default:
          if (event.getDescription() != null) {
            LOG.log(Level.INFO, event.getDescription());
          }
          if (event.isShowPopup()) {
            OptionPane.info(event.getMessage());
            model.clear(event);
          }
          break;
      }
    };

    init();
  }

  public void add() {
    this.model.addPropertyChangeListener("lastEvent", listener);
  }

  public void remove() {
    this.model.removePropertyChangeListener("lastEvent", listener);
  }

  private void init() {
    //NOP
  }
}
