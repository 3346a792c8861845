/*
 * Keeps the plotter's actual visibility in step with the plotter model's "plotterVisible"
 * property. The constructor registers this object on the plotter model and at once pushes the
 * current visibility. It then watches application state transitions to attach or detach itself.
 * Visibility is applied only while the plotter is running, and failures become error events on the
 * application event model instead of propagating.
 */
package it.caen.compass.controller.configuration.listeners;

import it.caen.compass.model.ApplicationState;
import it.caen.compass.model.CompassModel;
import it.caen.compass.model.LocalizedException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EnumSet;
import java.util.Set;

/**
 * This class listens to changes to plotter's model, in particular the
 * visibility of the plotter.
 */
public class PlotterSettingsChangeListener implements PropertyChangeListener {

  private final CompassModel model;
  private final Set<ApplicationState> activeStateSet;

  /**
   * This constructor set the model and the class-adds itself to as a
   * listener.
   *
   * @param model the application model to listen changes to.
   */
  public PlotterSettingsChangeListener(final CompassModel model) {
    this.model = model;

    // The set holds every ApplicationState value, so contains() is true for any non-null state.
    this.activeStateSet = EnumSet.allOf(ApplicationState.class);

    // add() also applies the current visibility once, so the plotter matches the model before any
    // change event arrives.
    add();

    model.getStateModel().addCurrentStateListener((e) -> {
      final ApplicationState old = (ApplicationState) e.getOldValue();
      final ApplicationState current = (ApplicationState) e.getNewValue();
      onApplicationStateChange(old, current);
    });
  }

  @Override
  public void propertyChange(final PropertyChangeEvent evt) {
    // Only "plotterVisible" is handled; other plotter model properties fall through to the empty
    // default and are ignored.
    switch (evt.getPropertyName()) {
      case "plotterVisible":
        onVisibilityChange((Boolean) evt.getNewValue());
        break;
      default:
    }
  }

  /**
   * Handles visibility change event
   *
   * @param current visibility flag
   */
  private void onVisibilityChange(final Boolean current) {
    // When the plotter is not running nothing is applied; a later add() or visibility event
    // applies the flag again.
    if (!model.getPlotter().isRunning()) {
      return;
    }

    try {
      model.getPlotter().setVisibility(current);
    } catch (LocalizedException ex) {
      // A LocalizedException is passed on as is, and any other exception is wrapped with a
      // localization key, so the error event always carries a LocalizedException.
      this.model.getApplicationEventModel().addErrorEvent(ex);
    } catch (Exception ex) {
      this.model.getApplicationEventModel().addErrorEvent(
              new LocalizedException(
                      "An error occurred settings plotter visibility",
                      "controller.plotter.error.visibility",
                      ex));
    }
  }

  private void onApplicationStateChange(final ApplicationState old, final ApplicationState current) {
    // Attaches only when the state moves from outside the set into it, and detaches only on the
    // reverse move; a transition that stays inside or outside the set leaves the registration
    // unchanged, so the listener is not added twice.
    if (!activeStateSet.contains(old) && activeStateSet.contains(current)) {
      add();
    } else if (activeStateSet.contains(old) && !activeStateSet.contains(current)) {
      remove();
    }
  }

  private void remove() {
    this.model.getPlotterModel().removePropertyChangeListener(this);
  }

  private void add() {
    this.model.getPlotterModel().addPropertyChangeListener(this);
    onVisibilityChange(this.model.getPlotterModel().isPlotterVisible());
  }
}
