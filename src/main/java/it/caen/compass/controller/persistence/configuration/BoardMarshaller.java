/*
 * Turns a Board into a string by saving it to a BoardMemento that a JAXB XML marshaller writes,
 * and rebuilds a new Board by restoring the parsed memento into it.
 */
package it.caen.compass.controller.persistence.configuration;

import it.caen.compass.controller.persistence.JaxbXmlMarshaller;
import it.caen.compass.controller.persistence.Marshaller;
import it.caen.compass.model.Board;
import it.caen.compass.model.mementos.BoardMemento;

public class BoardMarshaller implements Marshaller<Board> {

	private final Marshaller<BoardMemento> delegate;
	
	public BoardMarshaller() {
		delegate = new JaxbXmlMarshaller<>(BoardMemento.class);
	}

	@Override
	public Board unmarshall(String string) {
		Board b = new Board();
		BoardMemento bm = delegate.unmarshall(string);
		b.restoreFromMemento(bm);
		return b;
	}

	@Override
	public String marshall(Board obj) {
		return delegate.marshall(obj.saveToMemento());
	}
}
