package it.caen.compass.model;

/**
 * @brief The %DAQ list import status enumerator.
 */
public enum ImportStatus {
  /**
   * The idle value.
   */
  IDLE,
  /**
   * The runnable has finished its execution
   * and a valid %DAQ list can be imported.
   */
  LOADED,
  /**
   * A critical error in runnable execution
   * prevented a correct list loading.
   */
  FAILED
}
