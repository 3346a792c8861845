/*
 * Saves a Configuration as a string and restores it again: marshall writes the
 * ConfigurationMemento through a JAXB XML marshaller, and unmarshall parses such a memento and
 * restores it into a new Configuration.
 */
package it.caen.compass.controller.persistence.configuration;

import it.caen.compass.controller.persistence.JaxbXmlMarshaller;
import it.caen.compass.controller.persistence.Marshaller;
import it.caen.compass.model.Configuration;
import it.caen.compass.model.mementos.ConfigurationMemento;

public class ConfigurationMarshaller implements Marshaller<Configuration> {

	/**
	 * Always a JAXB XML marshaller for the memento type, since no constructor accepts another.
	 */
	private final Marshaller<ConfigurationMemento> delegate;

	public ConfigurationMarshaller() {
		delegate = new JaxbXmlMarshaller<>(ConfigurationMemento.class);
	}

	@Override
	public Configuration unmarshall(String string) {
		Configuration configuration = new Configuration();
		ConfigurationMemento m = delegate.unmarshall(string);
		configuration.restoreFromMemento(m);
		return configuration;
	}

	@Override
	public String marshall(Configuration obj) {
		return delegate.marshall(obj.saveToMemento());
	}

}
