package it.caen.compass.controller.events;

import it.caen.compass.model.CompassModel;
import it.caen.compass.model.events.ApplicationEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * This class listens to application events and tells the plotter whether
 * errors or warnings are present so it can display that information.
 */
public class ApplicationEventListener implements PropertyChangeListener {

  private final CompassModel model;

  /**
   * Build the listener.
   *
   * @param model the application model.
   */
  public ApplicationEventListener(final CompassModel model) {
    this.model = model;
  }

  /**
   * Add the listener to the model.
   */
  public void add() {
    this.model.getApplicationEventModel().addPropertyChangeListener("lastEvent2", this);
    this.model.getApplicationEventModel().addPropertyChangeListener("clear", this);
  }

  /**
   * remove the listener from the model.
   */
  public void remove() {
    this.model.getApplicationEventModel().removePropertyChangeListener("lastEvent2", this);
    this.model.getApplicationEventModel().removePropertyChangeListener("clear", this);
  }

  @Override
  public void propertyChange(final PropertyChangeEvent evt) {
    final boolean err = this.model.getApplicationEventModel().getLevelPresence(ApplicationEvent.Level.ERROR).get();
    final boolean war = this.model.getApplicationEventModel().getLevelPresence(ApplicationEvent.Level.WARNING).get();
    this.model.getPlotter().sendApplicationEvent(err, war);
  }
}
