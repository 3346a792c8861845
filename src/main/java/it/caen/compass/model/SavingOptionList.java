package it.caen.compass.model;

/**
 * List creation saving options list.
 *
 * They are used as enumerator for classifying the
 * different possible choices of the user.
 */
public enum SavingOptionList {
  /**
   * Save list in single file mode.
   */
  SINGLEFILE,
  /**
   * Save a file for each channel.
   */
  NCHFILES
}
