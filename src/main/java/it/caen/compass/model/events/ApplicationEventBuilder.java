package it.caen.compass.model.events;

import java.nio.file.Path;

/**
 * Builder for {@link ApplicationEvent}
 *
 */
public class ApplicationEventBuilder {

	private ApplicationEventImpl prototype = new ApplicationEventImpl();

	/**
	 * Assigns the message for the event.
	 *
	 * @param message the message
	 * @return the application event builder
	 */
	public ApplicationEventBuilder setMessage(String message) {
		this.prototype.setMessage(message);
		return this;
	}

	/**
	 * Assigns the description for the event.
	 *
	 * @param description the description
	 * @return the application event builder
	 */
	public ApplicationEventBuilder setDescription(String description) {
		this.prototype.setDescription(description);
		return this;
	}

	/**
	 * Assigns the source for the event.
	 *
	 * @param source the source
	 * @return the application event builder
	 */
	public ApplicationEventBuilder setSource(Object source) {
		this.prototype.setSource(source);
		return this;
	}

	/**
	 * Assigns the importance level for the event.
	 *
	 * @param level the level
	 * @return the application event builder
	 */
	public ApplicationEventBuilder setLevel(ApplicationEvent.Level level) {
		this.prototype.setLevel(level);
		return this;
	}

	/**
	 * Assigns the throwable for the event.
	 *
	 * @param throwable the throwable
	 * @return the application event builder
	 */
	public ApplicationEventBuilder setThrowable(Throwable throwable) {
		this.prototype.setThrowable(throwable);
		return this;
	}

	/**
	 * Assigns the path for the event.
	 *
	 * @param path the path
	 * @return the application event builder
	 */
	public ApplicationEventBuilder setPath(Path path) {
		this.prototype.setPath(path);
		return this;
	}

	/**
	 * Assigns the showPopup flag for the event.
	 *
	 * @param showPopup the showPopup flag
	 * @return the application event builder
	 */
	public ApplicationEventBuilder setShowPopup(boolean showPopup) {
		this.prototype.setShowPopup(showPopup);
		return this;
	}

	/**
	 * Assigns the showPopupPath flag for the event.
	 *
	 * @param showPopupPath the showPopupPath flag
	 * @return the application event builder
	 */
	public ApplicationEventBuilder setShowPopupPath(boolean showPopupPath) {
		this.prototype.setShowPopupPath(showPopupPath);
		return this;
	}

	/**
	 * Stamps the prototype with the current time and returns a copy of it as
	 * an {@link ApplicationEvent}.
	 *
	 * @return an {@link ApplicationEvent}
	 */
	public ApplicationEvent build() {
		this.prototype.setTimestamp( System.currentTimeMillis() );
		return this.prototype.clone();
	}

}
