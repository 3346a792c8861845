package it.caen.compass.model;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/**
 * @brief The Internationalization and Localization Interface.
 */
public class I18n {

  /**
   * The logger facility.
   */
  private static final Logger LOG = Logger.getLogger(I18n.class.getName());

  /**
   * The preferences key storing the current locale.
   */
  public static final String LOCALE_KEY = "currentLocale";

  static {
    // Reads the system property, for example -Ddebug.i18n=true.
    if (Boolean.getBoolean("debug.i18n")) {
      LOG.setLevel(Level.ALL);
    } else {
      LOG.setLevel(Level.SEVERE);
    }
  }

  /**
   * @brief Retrieve a key from the resource bundle.
   *
   * @param key The key to retrieve.
   */
  public static String getString(String key) {
    return getString(key, null);
  }

  /**
   * @brief Retrieve a key from the resource bundle.
   *
   * @param key           The key to retrieve.
   * @param defaultString The default string.
   */
  public static String getString(String key, String defaultString) {
    try {
      // The lookup uses the current default locale on every call, so it follows later setLocale
      // changes. It uses a different bundle base than the instance bundle.
      ResourceBundle resourceBundle = ResourceBundle.getBundle(
          "it/caen/compass/i18n",
          Locale.getDefault()
      );
      return resourceBundle.getString(key);
    } catch (MissingResourceException ex) {
      LOG.log(Level.WARNING, "missing resource " + key);
      // With no default given, the key itself is returned so the UI never shows null.
      if (defaultString == null) {
        return key;
      }
      return defaultString;
    } catch (Exception ex) {
      LOG.log(Level.SEVERE, "resource bundle error", ex);
      if (defaultString == null) {
        return key;
      }
      return defaultString;
    }
  }

  /**
   * @brief Retrieve a key from the resource bundle.
   *
   * @param key           The key to retrieve.
   * @param defaultString The default string.
   * @param params        The parameters to use with
   *                      the format method.
   */
  public static String getString(
      String key,
      String defaultString,
      Object... params)
  {
    String pattern = getString(key, defaultString);
    // The default locale is used for formatting. A missing key makes the key the pattern.
    return String.format(pattern, params);
  }

  /**
   * @brief Retrieve the color corresponding to the i18n key param.
   *
   * @param key The key used to retrieve the i18n
   *            string, representing the color to
   *            retrieve encoded in RGB
   *            hexadecimal.
   */
  public static Color getColor(String key) {
    return getColor(key, null);
  }

  /**
   * @brief Retrieve the color corresponding to the i18n key param.
   *
   * @param key          The key used to retrieve the i18n
   *                     string, representing the color to
   *                     retrieve encoded in RGB
   *                     hexadecimal.
   * @param defaultColor The default color to return
   *                     in case of failure.
   */
  public static Color getColor(String key, Color defaultColor) {
    String string = getString(key);
    // A missing key comes back as the key itself, so equality with the key means "not found". A
    // translation whose text equals its key is also treated as missing.
    if (string == null || string.equals(key)) {
      return defaultColor;
    } else {
      // The value is plain hex without a prefix, for example "FF8000" gives 0xFF8000 (orange). Any
      // non-hex text throws NumberFormatException, which is not caught here.
      int rgb = Integer.parseInt(string, 16);
      return new Color(rgb);
    }
  }

  /**
   * @brief Format a time stamp with the i18n date format.
   *
   * @param timestamp The time stamp to convert.
   */
  public static String getDate(long timestamp) {
    // A new formatter is built per call because SimpleDateFormat is not thread-safe.
    SimpleDateFormat sdf = new SimpleDateFormat(getString("date.format", "HH:mm:ss dd/MM/yyyy"));
    return sdf.format(new Date(timestamp));
  }

  /**
   * @brief Format a string in American format.
   *
   * This method is used to provide a simple way to
   * format string avoiding passing Locale.US always. There is
   * no I18n involved in this. It is just a US wrapper
   * to the String.format method.
   */
  public static String formatUS(String format, Object... args) {
    return String.format(Locale.US, format, args);
  }

  /**
   * The resource bundle.
   */
  private ResourceBundle bundle;

  /**
   * Retrieve the bundle.
   */
  public ResourceBundle getBundle() {
    return this.bundle;
  }

  /**
   * Set the bundle.
   *
   * @param bundle The bundle to set.
   */
  public void setBundle(ResourceBundle bundle) {
    this.bundle = bundle;
  }

  /**
   * @brief Set the default locale.
   *
   * @param locale The locale object to set.
   */
  public static void setLocale(Locale locale) {
    // The default must be set before the bundle lookup below, which reads Locale.getDefault().
    Locale.setDefault(locale);
    Preferences prefs = Preferences.userNodeForPackage(I18n.class);
    prefs.put(
        LOCALE_KEY,
        locale.toString()
    );
    getInstance().setBundle(ResourceBundle.getBundle(
        "it/caen/compass/locales",
        Locale.getDefault()
    ));
    LOG.log(Level.INFO, "Default locale has been set to {0}", Locale.getDefault().toString());
  }

  /**
   * Private constructor.
   */
  private I18n() {
    Preferences prefs = Preferences.userNodeForPackage(I18n.class);

    String tag = prefs.get(
        LOCALE_KEY,
        Locale.US.toString()
    );

    // Preferences hold the Locale.toString() form, for example "en_US". forLanguageTag expects
    // "en-US", so underscores are swapped first.
    Locale currentLocale = Locale.forLanguageTag(tag.replace('_', '-'));
    Locale.setDefault(currentLocale);
    this.bundle = ResourceBundle.getBundle(
        "it/caen/compass/locales",
        Locale.getDefault()
    );
  }

  /**
   * The holder class.
   */
  private static class I18nHolder {
    /**
     * The holder defers construction until the first getInstance() call, and class initialisation
     * makes it thread-safe. Construction also changes the JVM default locale.
     */
    private static final I18n INSTANCE = new I18n();
  }

  /**
   * Retrieve the class instance (singleton).
   */
  public static I18n getInstance() {
    return I18nHolder.INSTANCE;
  }

}
