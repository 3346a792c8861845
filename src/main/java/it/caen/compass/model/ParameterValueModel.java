package it.caen.compass.model;

/**
 * \brief Parameter value model update interface.
 */
public interface ParameterValueModel {

  /**
   * \brief Returns the cached model property.
   *
   * \param path The returned value is stored in a temporary property,
   *             then the updated value is displayed in the view.
   *
   * \return The value property corresponding to the given path.
   */
  Object getValue(String path);

  /**
   * \brief Sets the cached model value property.
   *
   * \param path  The value to be set is stored in a temporary property,
   *              then the updated value is set in both model and view.
   * \param value Value to be sent to the property path.
   */
  void setValue(String path, Object value);

}
