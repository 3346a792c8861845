/*
 * Converts a Trace to and from a string through a TraceMemento that a JAXB XML marshaller writes
 * and reads.
 */
package it.caen.compass.controller.persistence.configuration;

import it.caen.compass.controller.persistence.JaxbXmlMarshaller;
import it.caen.compass.controller.persistence.Marshaller;
import it.caen.compass.model.Trace;
import it.caen.compass.model.mementos.TraceMemento;

/**
 * A {@link Marshaller} implementation for {@link Trace}.
 *
 */
public class TraceMarshaller implements Marshaller<Trace> {

	private final Marshaller<TraceMemento> delegate;
	
	/**
	 * Builds a default {@link TraceMarshaller}.
	 */
	public TraceMarshaller() {
		delegate = new JaxbXmlMarshaller<>(TraceMemento.class);
	}

	@Override
	public Trace unmarshall(String string) {
		Trace trace = new Trace();
		// The memento parsed from the string is applied to a new Trace through restoreToMemento,
		// the counterpart here of saveToMemento in marshall.
		trace.restoreToMemento(delegate.unmarshall(string));
		return trace;
	}

	@Override
	public String marshall(Trace obj) {
		return delegate.marshall(obj.saveToMemento());
	}
}
