/*
 * Converts a Channel to and from a string through its ChannelMemento; the format comes from the
 * delegate, a JAXB XML marshaller unless another is passed in.
 */
package it.caen.compass.controller.persistence.configuration;

import it.caen.compass.controller.persistence.JaxbXmlMarshaller;
import it.caen.compass.controller.persistence.Marshaller;
import it.caen.compass.model.Channel;
import it.caen.compass.model.mementos.ChannelMemento;

public class ChannelMarshaller implements Marshaller<Channel> {

	private final Marshaller<ChannelMemento> delegate;

	public ChannelMarshaller(Marshaller<ChannelMemento> delegate) {
		this.delegate = delegate;
	}

	public ChannelMarshaller() {
		this(new JaxbXmlMarshaller<>(ChannelMemento.class));
	}

	@Override
	public Channel unmarshall(String string) {
		Channel c = new Channel();
		// The parsed memento fills a freshly built Channel, so no earlier instance is reused.
		c.restoreFromMemento(delegate.unmarshall(string));
		return c;
	}

	@Override
	public String marshall(Channel obj) {
		return delegate.marshall(obj.saveToMemento());
	}
}
