package it.caen.compass.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * @brief State model for the MVC architecture component.
 *
 * @details The CoMPASS state finite automata is related to its
 *          global behavior. It is a property of
 *          the problem domain that is used for different aspects,
 *          such as control, data validation, and so on.
 *
 * @param T derivation of the State interface.
 */
public class StateModel<T extends State>
    extends AbstractModel
{

  /**
   * The logger facility.
   */
  private static final Logger LOG = Logger.getLogger(StateModel.class.getName());

  /**
   * \brief The current state of the automata.
   */
  private T currentState;

  /**
   * \brief Current state changed event.
   */
  public static final String PROP_CURRENTSTATE = "currentState";

  /**
   * \brief The automata state label.
   */
  private String stateText;

  /**
   * \brief State text changed event.
   */
  public static final String PROP_STATETEXT = "stateText";

  /**
   * \brief The list of available states.
   */
  private final Map<String, T> states = new HashMap<>();

  /**
   * \brief Creates the state model with a set of states 
   *        and a default initial state.
   *
   * \param states A set of possible states.
   * \param initial The default state.
   */
  public StateModel(Set<T> states, T initial) {
    for (T state : states) {
      this.states.put(state.getId(), state);
    }
    currentState = initial;
  }

  /**
   * \brief Gives back the current state of the automata.
   *
   * \return currentState.
   */
  public synchronized T getCurrentState() {
    return currentState;
  }

  /**
   * \brief Sets the automata current state.
   *
   * \param currentState The new state to be assigned to the automata.
   */
  public synchronized void setCurrentState(T currentState) {
    T old = getCurrentState();
    this.currentState = currentState;
    LOG.log(Level.INFO, "CURRENT STATE SET TO {0}", currentState);
    firePropertyChange(PROP_CURRENTSTATE, old, currentState);
  }

  /**
   * \brief Retrieves the current state label.
   *
   * \return The current text set in the label.
   */
  public String getStateText() {
    return stateText;
  }

  /**
   * \brief Sets the automata current state label.
   *
   * \param stateText The automata current state label.
   */
  public void setStateText(String stateText) {
    String old = getStateText();
    this.stateText = stateText;
    firePropertyChange(PROP_STATETEXT, old, stateText);
  }

  /**
   * \brief Notify about property change in model on the Swing event thread.
   *
   * \param event Property change event.
   */
  @Override
  public void firePropertyChange(final PropertyChangeEvent event) {
    SwingUtilities.invokeLater(() -> propertyChangeSupport.firePropertyChange(event));
  }

  /**
   * \brief Adds listener for the current state property.
   *
   * \param listener Current state listener.
   */
  public void addCurrentStateListener(PropertyChangeListener listener) {
    addPropertyChangeListener(PROP_CURRENTSTATE, listener);
  }

  /**
   * \brief Removes listener for the current state property.
   *
   * \param listener Current state listener.
   */
  public void removeCurrentStateListener(PropertyChangeListener listener) {
    removePropertyChangeListener(PROP_CURRENTSTATE, listener);
  }

}
