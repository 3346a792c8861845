package it.caen.compass.model;

/**
 * @brief This class is derived from standard %Exception
 * and it differs from them for an added
 * property: #localizedMessage.
 */
public class LocalizedException extends RuntimeException {

  /**
   * @brief Default exception.
   *
   * This is a constant value which is used to describe
   * a generic error. The localizedMessage is set to
   * the i18n value retrieved from the string
   * `error.generic`.
   */
  public static final LocalizedException GENERIC = new LocalizedException("A generic error has occurred", "error.generic");

  /**
   * Localized message property.
   */
  private String localizedMessage;

  /**
   * @brief Create a localized exception without i18n.
   *
   * In this constructor the #localizedMessage property is
   * set to the given message.
   *
   * @param localizedMessage The message to use for both
   *                         exception message and the
   *                         #localizedMessage property.
   */
  public LocalizedException(String localizedMessage) {
    super(localizedMessage);
    this.localizedMessage = localizedMessage;
  }

  /**
   * @brief Create a localized exception without i18n.
   *
   * In this constructor the #localizedMessage property is set
   * to the given message.
   *
   * @param localizedMessage The message to use for both
   *                         exception message and the #localizedMessage
   *                         property.
   * @param cause            The cause of the exception.
   */
  public LocalizedException(String localizedMessage, Throwable cause) {
    super(localizedMessage, cause);
    this.localizedMessage = localizedMessage;
  }

  /**
   * @brief Create a localized exception.
   *
   * Create the exception with the message set to the
   * exception message; the #localizedMessage property gets
   * the i18n value of the key, or the message if missing.
   *
   * @param message The exception message, also used as fallback.
   * @param key     The i18n key content associated to the context that
   *                produced the error. The i18n value associated to the
   *                key is set to the exception #localizedMessage property.
   */
  public LocalizedException(String message, String key) {
    super(message);
    this.localizedMessage = I18n.getString(key, message);
  }

  /**
   * @brief Create a localized exception.
   *
   * Create the exception with the message set to the
   * exception message; the #localizedMessage property gets
   * the i18n value of the key, or the message if missing.
   * The cause is also set.
   *
   * @param message The exception message, also used as fallback.
   * @param key     The i18n key content associated to the context
   *                that produced the error. The i18n value associated
   *                to the key is set to the exception #localizedMessage property.
   * @param cause   The exception cause.
   */
  public LocalizedException(String message, String key, Throwable cause) {
    super(message, cause);
    this.localizedMessage = I18n.getString(key, message);
  }

  /**
   * @brief Create a localized exception.
   *
   * Create the exception with the formatted message
   * that is both set to the exception message and
   * to the #localizedMessage property.
   *
   * @param message The pattern message to set to
   *                the exception #localizedMessage property.
   * @param key     The i18n key content associated to the context
   *                that produced the error. The i18n value associated
   *                to the key is set to the exception #localizedMessage property.
   * @param params  The parameters for composing the formatted message.
   */
  public LocalizedException(String message, String key, Object... params) {
    super(String.format(message, params));
    this.localizedMessage = I18n.getString(key, message, params);
  }

  /**
   * @brief Create a localized exception.
   *
   * Create the exception with the formatted message
   * that is both set to the exception message and
   * to the #localizedMessage property.
   *
   * @param message The pattern message to set to
   *                the exception #localizedMessage property.
   * @param key     The i18n key content associated to the context
   *                that produced the error. The i18n value associated
   *                to the key is set to the exception #localizedMessage property.
   * @param cause   The exception cause.
   * @param params  The parameters for composing the formatted message.
   */
  public LocalizedException(String message, String key, Throwable cause, Object... params) {
    super(String.format(message, params), cause);
    this.localizedMessage = I18n.getString(key, message, params);
  }

  /**
   * Retrieve the #localizedMessage property which contains
   * the localized version of the exception message to display to the user.
   */
  @Override
  public String getLocalizedMessage() {
    return this.localizedMessage;
  }

  /**
   * Set the #localizedMessage property.
   *
   * @param localizedMessage The message to set.
   */
  public void setLocalizedMessage(String localizedMessage) {
    this.localizedMessage = localizedMessage;
  }

}
