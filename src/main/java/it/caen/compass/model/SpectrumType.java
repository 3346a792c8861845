package it.caen.compass.model;

import java.util.ArrayList;

/**
 * @brief Spectra type list.
 */
public enum SpectrumType {

  /**
   * Energy spectrum.
   */
  ENERGY("Energy"),
  /**
   * PSD spectrum.
   */
  PSD("PSD"),
  /**
   * Time distribution spectrum.
   */
  TIME_DISTRIBUTION("Time distribution"),
  /**
   * Delta T spectrum.
   */
  DELTA_T("\u0394T"),
  /**
   * Energy vs PSD matrix.
   */
  ENERGY_PSD("PSD/Energy"),
  /**
   * Energy for ADC1 vs Energy for ADC2 matrix.
   */
  ENERGY_ENERGY("Energy/Energy"),
  /**
   * TOF vs Energy matrix.
   */
  TOF_ENERGY("TOF/Energy"),
  /**
   * MCS spectrum.
   */
  MCS("MCS");

  /**
   * \brief Says if the spectra can be saved when enabled to do it.
   */
  private final boolean savingEnabled;

  /**
   * \brief The text describing the spectrum type.
   */
  private final String text;

  /**
   * \brief Creates the spectrum type.
   *
   * \param text The text to be shown in the view by the spectrum type.
   */
  SpectrumType(String text) {
    this(text, true);
  }

  /**
   * \brief Creates the spectrum type with a text that describes it.
   *
   * \param text          The text to be shown in the view by the spectrum type.
   * \param savingEnabled The interface of saving spectra is shown and enabled for this spectrum type.
   */
  SpectrumType(String text, boolean savingEnabled) {
    this.savingEnabled = savingEnabled;
    this.text = text;
  }

  /**
   * Retrieve the localized name of the spectrum type.
   */
  public String getI18n() {
    return I18n.getString("spectrum.type." + this.name());
  }

  /**
   * Get savingEnabled property.
   */
  public boolean isSavingEnabled() {
    return this.savingEnabled;
  }

  /**
   * \brief Returns the string describing the spectrum type.
   *
   * \return text.
   */
  @Override
  public String toString() {
    return text;
  }

  /**
   * \brief Converts the spectra list toward a string array.
   *
   * \param includeNotSaved Flag that enables the spectra which could not be saved.
   *
   * \return An array of string describing the saved spectra.
   */
  public static String[] toStringArray(boolean includeNotSaved) {
    ArrayList<String> list = new ArrayList<>();
    for (int i = 0; i < SpectrumType.values().length; i++) {
      if (includeNotSaved || SpectrumType.values()[i].isSavingEnabled()) {
        list.add(SpectrumType.values()[i].toString());
      }
    }

    String[] result = new String[list.size()];
    for (int i = 0; i < list.size(); i++) {
      result[i] = list.get(i);
    }

    return result;
  }

  /**
   * \brief Converts a string value to the right spectrum type.
   *
   * \param text The text to be converted.
   *
   * \return The spectrum type related to the given string.
   */
  public static SpectrumType valueOfString(String text) {
    for (SpectrumType type : SpectrumType.values()) {
      if (type.toString().compareTo(text) == 0) {
        return type;
      }
    }

    return null;
  }

}
