/*
 * Converts objects of one JAXB-bound class to XML text and back. The JAXBContext is built once in
 * the constructor, and each call creates its own marshaller or unmarshaller from it. A
 * JAXBException at any step is rethrown unchecked, wrapped in a RuntimeException.
 */
package it.caen.compass.controller.persistence;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Marshals JAX-B annotated objects to XML strings and back.
 *
 * @param <T> the type of the root object
 */
public class JaxbXmlMarshaller<T> implements Marshaller<T> {

    private final Class<T> type;
    private final JAXBContext context;

    public JaxbXmlMarshaller(Class<T> type) {
        this.type = type;
        try {
            // Context creation fails for a type JAXB cannot bind, so the error shows when the
            // marshaller is built rather than at first use.
            context = JAXBContext.newInstance(type);
        } catch (JAXBException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public T unmarshall(String string) {
        try {
            // type.cast throws ClassCastException when the XML root maps to a bound class other
            // than T.
            return type.cast(context.createUnmarshaller().unmarshal(new StringReader(string)));
        } catch (JAXBException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public String marshall(T obj) {
        try {
            javax.xml.bind.Marshaller marshaller = context.createMarshaller();
            // Formatted output gives indented XML with line breaks instead of a single line.
            marshaller.setProperty(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, true);
            StringWriter writer = new StringWriter();
            marshaller.marshal(obj, writer);
            return writer.toString();
        } catch (JAXBException ex) {
            throw new RuntimeException(ex);
        }
    }

}
