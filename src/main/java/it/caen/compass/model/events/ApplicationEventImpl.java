/*
 * Mutable holder for every field of an application event. clone returns a shallow field-by-field
 * copy, so one filled-in prototype can be copied for each event. Each copy shares the source,
 * throwable and path objects with the object it came from.
 */
package it.caen.compass.model.events;

import java.nio.file.Path;

/**
 * Modifiable {@link ApplicationEvent}, used as prototype by {@link ApplicationEventBuilder}.
 * Equality is identity: two events with the same content are still two events.
 */
public class ApplicationEventImpl implements ApplicationEvent, Cloneable {

	/**
	 * Every field keeps its Java default (null, false or 0) until its setter is called, and no
	 * setter checks its value.
	 */
	private String message;
	private String description;
	private Object source;
	private Level level;
	private Throwable throwable;
	private Path path;
	private boolean showPopup;
	private boolean showPopupPath;
	private long timestamp;

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public Object getSource() {
		return source;
	}

	public void setSource(Object source) {
		this.source = source;
	}

	@Override
	public Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	@Override
	public Throwable getThrowable() {
		return throwable;
	}

	public void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}

	@Override
	public Path getPath() {
		return path;
	}

	public void setPath(Path path) {
		this.path = path;
	}

	@Override
	public boolean isShowPopup() {
		return showPopup;
	}

	public void setShowPopup(boolean showPopup) {
		this.showPopup = showPopup;
	}

	@Override
	public boolean isShowPopupPath() {
		return showPopupPath;
	}

	public void setShowPopupPath(boolean showPopupPath) {
		this.showPopupPath = showPopupPath;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * The class implements Cloneable, so super.clone cannot throw here; the catch only satisfies
	 * the checked exception and turns the impossible case into an AssertionError.
	 */
	@Override
	public ApplicationEventImpl clone() {
		try {
			return (ApplicationEventImpl) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

}
