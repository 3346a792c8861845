package it.caen.compass.model.events;

import it.caen.compass.model.AbstractModel;
import it.caen.compass.model.I18n;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

/**
 * The model class associated to event tracking.
 *
 */
public class ApplicationEventModel extends AbstractModel {

	/** The Constant LOG. */
	private static final Logger LOG = Logger.getLogger(ApplicationEventModel.class.getName());

	/**
	 * Property "{@value}" referred to the model
	 */
	public static final String PROP_CLEAR = "clear";

	/**
	 * Property "{@value}" as reference of the last {@link ApplicationEvent}
	 * tracked.
	 */
	public static final String PROP_LASTEVENT = "lastEvent";

	/**
	 * Property "{@value}" as reference of the last {@link ApplicationEvent}
	 * tracked.
	 */
	public static final String PROP_LASTEVENT2 = "lastEvent2";

	/**
	 * The last event tracked
	 */
	private ApplicationEvent lastEvent = null;

	/**
	 * The list of all tracked events
	 */
	private final List<ApplicationEvent> events = Collections
			.synchronizedList( new ArrayList<ApplicationEvent>() );

	/**
	 * The list of current uncleared events
	 */
	private final List<ApplicationEvent> uncleared = Collections
			.synchronizedList( new ArrayList<ApplicationEvent>() );

	/**
	 * Flagging for the presence of events in the category
	 */
	private final AtomicBoolean warnings = new AtomicBoolean( false );

	/**
	 * Flagging for the presence of events in the category
	 */
	private final AtomicBoolean errors = new AtomicBoolean( false );

	/**
	 * Flagging for the presence of events in the category
	 */
	private final AtomicBoolean infos = new AtomicBoolean( false );

	/**
	 * Retrieves the last {@link ApplicationEvent} as to be notified as
	 * {@link #PROP_LASTEVENT}
	 *
	 * @return the last event
	 */
	public ApplicationEvent getLastEvent() {
		return lastEvent;
	}

	/**
	 * Retrieves the {@link ApplicationEvent} referred to the provided index
	 *
	 * @param index
	 * @return the event
	 */
	public ApplicationEvent getEvent(int index) {
		return events.get( index );
	}

	/**
	 * Adds a new {@link ApplicationEvent} to the manager
	 *
	 * @param event
	 */
	public void addEvent(ApplicationEvent event) {
		if ( event == null )
			return;

		switch ( event.getLevel() ) {
			case WARNING:
				warnings.set( true );
				break;

			case ERROR:
				errors.set( true );
				break;

			case INFORMATION:
				infos.set( true );
				break;

			default:
				break;
		}

		events.add( event );
		uncleared.add( event );

		ApplicationEvent old = lastEvent;
		this.lastEvent = event;

		firePropertyChange( PROP_LASTEVENT2, old, event );
		firePropertyChange( PROP_LASTEVENT, old, event );
	}

	/**
	 * Clears all reference to the uncleared events
	 */
	public void clear() {
		uncleared.clear();

		warnings.set( false );
		errors.set( false );
		infos.set( false );

		firePropertyChange( PROP_CLEAR, false, true );
	}

	/**
	 * Clears just the given event, if present in the list.
	 *
	 * @param event
	 */
	public void clear(ApplicationEvent event) {
		uncleared.remove( event );

		warnings.set( false );
		errors.set( false );
		infos.set( false );
		for ( ApplicationEvent e : uncleared )
			switch ( e.getLevel() ) {
				case WARNING:
					warnings.set( true );
					break;

				case ERROR:
					errors.set( true );
					break;

				case INFORMATION:
					infos.set( true );
					break;

				default:
					break;
			}

		firePropertyChange( PROP_CLEAR, false, true );
	}

	/**
	 * Retrieves the whole list of tracked events
	 *
	 * @return the events
	 */
	public List<ApplicationEvent> getEvents() {
		return Collections.unmodifiableList( events );
	}

	/**
	 * Retrieves all the events tracked with the specified value of
	 * {@link ApplicationEvent.Level}
	 *
	 * @param level
	 * @return the events
	 */
	public List<ApplicationEvent> getEvents(ApplicationEvent.Level level) {
		List<ApplicationEvent> list = new ArrayList<>();
		for ( ApplicationEvent event : events.toArray( new ApplicationEvent[0] ) )
			if ( level.equals( event.getLevel() ) )
				list.add( event );

		return Collections.unmodifiableList( list );
	}

	/**
	 * Retrieves the list of the uncleared events
	 *
	 * @return the uncleared
	 */
	public List<ApplicationEvent> getUncleared() {
		return Collections.unmodifiableList( uncleared );
	}

	/**
	 * Retrieves if there is any uncleared event present for the
	 * selected {@link ApplicationEvent.Level}.
	 * This uncleared events are not event actually tracked but just events that
	 * are considered not read by the user.
	 *
	 * @param level
	 * @return true/false atomic upon the presence of this
	 *         {@link ApplicationEvent.Level}
	 */
	public AtomicBoolean getLevelPresence(ApplicationEvent.Level level) {
		switch ( level ) {
			case WARNING:
				return warnings;
			case ERROR:
				return errors;
			case INFORMATION:
				return infos;
			default:
				return new AtomicBoolean( false );
		}
	}

	public ApplicationEventModel addInformationEvent(String message) {
		addEvent( new ApplicationEventBuilder().setLevel( ApplicationEvent.Level.INFORMATION )
				.setMessage( message )
				.setShowPopup( true )
				.build() );
		return this;
	}

	public ApplicationEventModel addInformationEvent(String key, String description, Object... args) {
		addEvent( new ApplicationEventBuilder().setLevel( ApplicationEvent.Level.INFORMATION )
				.setMessage( I18n.getString( key, null, args ) )
				.setDescription( String.format( description, args ) )
				.setShowPopup( true )
				.build() );
		return this;
	}

	public ApplicationEventModel addWarningEvent(String message, Throwable th) {
		addEvent( new ApplicationEventBuilder().setLevel( ApplicationEvent.Level.WARNING )
				.setMessage( message )
				.setThrowable( th )
				.setShowPopup( true )
				.build() );
		return this;
	}

	public ApplicationEventModel addWarningEvent(Throwable th) {
		addEvent( new ApplicationEventBuilder().setLevel( ApplicationEvent.Level.WARNING )
				.setMessage( th.getLocalizedMessage() )
				.setThrowable( th )
				.setShowPopup( true )
				.build() );
		return this;
	}

	public ApplicationEventModel addWarningEvent(Throwable th, Path path) {
		addEvent( new ApplicationEventBuilder().setLevel( ApplicationEvent.Level.WARNING )
				.setMessage( th.getLocalizedMessage() )
				.setThrowable( th )
				.setShowPopupPath( true )
				.setPath( path )
				.build() );
		return this;
	}

	public ApplicationEventModel addErrorEvent(String message, Throwable th) {
		addEvent( new ApplicationEventBuilder().setLevel( ApplicationEvent.Level.ERROR )
				.setMessage( message )
				.setThrowable( th )
				.setShowPopup( true )
				.build() );
		return this;
	}

	public ApplicationEventModel addErrorEvent(Throwable th) {
		addEvent( new ApplicationEventBuilder().setLevel( ApplicationEvent.Level.ERROR )
				.setMessage( th.getLocalizedMessage() )
				.setThrowable( th )
				.setShowPopup( true )
				.build() );
		return this;
	}

	public ApplicationEventModel addErrorEvent(Throwable th, Path path) {
		addEvent( new ApplicationEventBuilder().setLevel( ApplicationEvent.Level.ERROR )
				.setMessage( th.getLocalizedMessage() )
				.setThrowable( th )
				.setShowPopupPath( true )
				.setPath( path )
				.build() );
		return this;
	}

}
