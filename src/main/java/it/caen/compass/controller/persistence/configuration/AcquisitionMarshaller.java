/*
 * Converts an AcquisitionModel to and from a string through its AcquisitionMemento, and leaves the
 * string format to a delegate marshaller, which by default is a JAXB XML one.
 */
package it.caen.compass.controller.persistence.configuration;

import it.caen.compass.controller.persistence.JaxbXmlMarshaller;
import it.caen.compass.controller.persistence.Marshaller;
import it.caen.compass.model.AcquisitionModel;
import it.caen.compass.model.mementos.AcquisitionMemento;

public class AcquisitionMarshaller implements Marshaller<AcquisitionModel> {

	private final Marshaller<AcquisitionMemento> delegate;

	public AcquisitionMarshaller(Marshaller<AcquisitionMemento> delegate) {
		this.delegate = delegate;
	}

	public AcquisitionMarshaller() {
		this(new JaxbXmlMarshaller<>(AcquisitionMemento.class));
	}

	@Override
	public AcquisitionModel unmarshall(String string) {
		AcquisitionModel model = new AcquisitionModel();
		// Unmarshalling always yields a new model whose state comes only from the parsed memento.
		model.restoreFromMemento(delegate.unmarshall(string));
		return model;
	}

	@Override
	public String marshall(AcquisitionModel obj) {
		return delegate.marshall(obj.saveToMemento());
	}
}
