package it.caen.pattern.mvc;

import java.beans.PropertyChangeListener;

/**
 * @brief Model of the MVC pattern: an object whose property changes can be listened to.
 */
public interface Model {

    void addPropertyChangeListener(PropertyChangeListener listener);

    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);

}
