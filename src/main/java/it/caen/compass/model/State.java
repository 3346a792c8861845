package it.caen.compass.model;

/**
 * @brief State for the MVC architecture component.
 */
public interface State {

  /**
   * \brief Retrieve the state description string.
   *
   * \return The string that identifies
   *         the state.
   */
  String getId();

}
