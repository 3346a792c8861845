package it.caen.compass.model.events;

import java.nio.file.Path;

/**
 * Read-only view of an {@link ApplicationEvent} delegating to another event.
 *
 */
public class UnmodifiableApplicationEvent implements ApplicationEvent {

	private final ApplicationEvent delegate;

	/**
	 * Instantiates a new unmodifiable application event.
	 *
	 * @param delegate the delegate
	 */
	public UnmodifiableApplicationEvent(ApplicationEvent delegate) {
		this.delegate = delegate;
	}

	/*
	 * (non-Javadoc)
	 * @see it.caen.compass.model.events.ApplicationEvent#getDescription()
	 */
	@Override
	public String getDescription() {
		return delegate.getDescription();
	}

	/*
	 * (non-Javadoc)
	 * @see it.caen.compass.model.events.ApplicationEvent#getLevel()
	 */
	@Override
	public Level getLevel() {
		return delegate.getLevel();
	}

	/*
	 * (non-Javadoc)
	 * @see it.caen.compass.model.events.ApplicationEvent#getMessage()
	 */
	@Override
	public String getMessage() {
		return delegate.getMessage();
	}

	/*
	 * (non-Javadoc)
	 * @see it.caen.compass.model.events.ApplicationEvent#getSource()
	 */
	@Override
	public Object getSource() {
		return delegate.getSource();
	}

	/*
	 * (non-Javadoc)
	 * @see it.caen.compass.model.events.ApplicationEvent#getThrowable()
	 */
	@Override
	public Throwable getThrowable() {
		return delegate.getThrowable();
	}

	/*
	 * (non-Javadoc)
	 * @see it.caen.compass.model.events.ApplicationEvent#getTimestamp()
	 */
	@Override
	public long getTimestamp() {
		return delegate.getTimestamp();
	}

	/*
	 * (non-Javadoc)
	 * @see it.caen.compass.model.events.ApplicationEvent#getPath()
	 */
	@Override
	public Path getPath() {
		return delegate.getPath();
	}

	/*
	 * (non-Javadoc)
	 * @see it.caen.compass.model.events.ApplicationEvent#isShowPopup()
	 */
	@Override
	public boolean isShowPopup() {
		return delegate.isShowPopup();
	}

	/*
	 * (non-Javadoc)
	 * @see it.caen.compass.model.events.ApplicationEvent#isShowPopupPath()
	 */
	@Override
	public boolean isShowPopupPath() {
		return delegate.isShowPopupPath();
	}

}
