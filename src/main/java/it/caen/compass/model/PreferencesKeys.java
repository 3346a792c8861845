package it.caen.compass.model;

/**
 * The list of keys used in the preferences tree.
 */
public enum  PreferencesKeys {

  /**
   * \brief Default project repository folder.
   *
   * @values The default project repository folder path (String).
   */
  REPOSITORY_FOLDER,
  /**
   * \brief Last open project folder.
   *
   * @values The path of last opened project folder (String).
   */
  LAST_OPEN_FILE

}
