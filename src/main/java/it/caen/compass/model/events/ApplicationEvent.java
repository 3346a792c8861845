package it.caen.compass.model.events;

import java.nio.file.Path;

/**
 * Event tracked by the {@link ApplicationEventModel} of the application.
 *
 */
public interface ApplicationEvent {

	/**
	 * Defines an aggregate of levels of importance of messages on the event;
	 * starting from {@link #INFORMATION} up to {@link #ERROR}.
	 */
	enum Level {
		/**
		 * Defines an INFORMATION level
		 */
		INFORMATION,
		/**
		 * Defines a WARNING level
		 */
		WARNING,
		/**
		 * Define a ERROR level
		 */
		ERROR
	}

	/**
	 * Instantiates a new {@link Level} from the given string returned by
	 * {@link Level#toString()}.
	 *
	 * @param s the {@code String}
	 * @return The instantiated {@link Level}, {@code null} if the {@code String}
	 *         does not match with the one of possibilities.
	 */
	static Level fromString(String s) {
		for ( Level l : Level.values() )
			if ( s.compareTo(l.toString()) == 0 )
				return l;

		return null;
	}

	/**
	 * Retrieves the event description.
	 *
	 * @return the description
	 */
	String getDescription();

	/**
	 * Retrieve the level of importance of the event
	 *
	 * @return the level
	 */
	Level getLevel();

	/**
	 * Gets the event message.
	 *
	 * @return the message
	 */
	String getMessage();

	Object getSource();

	/**
	 * Returns the throwable attached to the event if present.
	 *
	 * @return null or Throwable that caused the event
	 */
	Throwable getThrowable();

	/**
	 * @return the path
	 */
	Path getPath();

	/**
	 * Returns the timestamp referred to the event.
	 *
	 * @return the timestamp
	 */
	long getTimestamp();

	/**
	 * @return the showPopup
	 */
	boolean isShowPopup();

	/**
	 * @return the showPopupPath
	 */
	boolean isShowPopupPath();

}
