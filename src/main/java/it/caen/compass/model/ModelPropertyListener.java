package it.caen.compass.model;

import it.caen.pattern.mvc.Model;

import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * @brief Utility for adding a property listener to a model.
 */
public abstract class ModelPropertyListener<T extends Model>
    implements PropertyChangeListener {

  /**
   * Reference to model.
   */
  private final T model;

  /**
   * Set of properties to define where to listen.
   *
   * <p>Empty set means that all model events will be listened.
   */
  private final Set<String> propertyNameSet;

  /**
   * Creates listener for all model properties.
   *
   * @param model Model to listen to.
   */
  public ModelPropertyListener(T model) {
    this.model = model;
    this.propertyNameSet = (Set<String>) Collections.EMPTY_SET;
  }

  /**
   * Creates listener for the given properties set.
   *
   * @param model           Model to listen to.
   * @param propertyNameSet Set of properties to define where to listen.
   */
  public ModelPropertyListener(T model, Set<String> propertyNameSet) {
    this.model = model;
    this.propertyNameSet = propertyNameSet;
  }

  /**
   * Creates listener for the given properties names.
   *
   * @param model         Model to listen to.
   * @param propertyNames properties names to listen to.
   */
  public ModelPropertyListener(T model, String... propertyNames) {
    this.model = model;
    Set<String> set = new HashSet<>();
    for (String name : propertyNames) {
      set.add(name);
    }
    this.propertyNameSet = Collections.unmodifiableSet(set);
  }

  /**
   * Returns model listen to.
   */
  public T getModel() {
    return model;
  }

  /**
   * Adds property listener to a model.
   */
  public void add() {
    if (propertyNameSet.isEmpty()) {
      model.addPropertyChangeListener(this);
    } else {
      for (String property : propertyNameSet) {
        model.addPropertyChangeListener(property, this);
      }
    }
  }

  /**
   * Removes property listener to a model.
   */
  public void remove() {
    if (propertyNameSet.isEmpty()) {
      model.removePropertyChangeListener(this);
    } else {
      for (String property : propertyNameSet) {
        model.removePropertyChangeListener(property, this);
      }
    }
  }
}
