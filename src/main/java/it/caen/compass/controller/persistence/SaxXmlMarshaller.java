/*
 * Base for marshallers that map objects to XML through the DOM API. Subclasses supply toXmlElement
 * and fromXmlElement. marshall builds an empty document, appends the subclass's element as its
 * root and serializes it to a single-line string. unmarshall parses the string and hands the root
 * element to the subclass. Helpers read the text of a named element and parse it into a wrapper
 * type, and parser and transformer failures are rethrown as unchecked RuntimeException.
 */
package it.caen.compass.controller.persistence;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public abstract class SaxXmlMarshaller<T> implements Marshaller<T> {

    protected static final Logger LOG = Logger.getLogger(SaxXmlMarshaller.class.getName());

    protected Document parse(String string) {
        return parse(string, false);
    }

    protected Document parse(String string, boolean validate) {
        try {
            // A new factory is created per call, so the validate flag and feature settings made
            // here never carry over to another parse.
            DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
            domFactory.setValidating(validate);
            // External entities are not resolved; the external DTD is only loaded when validating
            domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            if (!validate) {
                domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            DocumentBuilder builder = domFactory.newDocumentBuilder();

            // The handler only logs and never rethrows, so errors and warnings reported to it do
            // not stop the parse by themselves; anything parse throws is still wrapped in the
            // catch below.
            builder.setErrorHandler(new ErrorHandler() {
                @Override
                public void error(SAXParseException exception) throws SAXException {
                    LOG.log(Level.SEVERE, "Error unmarshalling a parameter", exception);
                }

                @Override
                public void fatalError(SAXParseException exception) throws SAXException {
                    LOG.log(Level.SEVERE, "Fatal error unmarshalling a parameter", exception);
                }

                @Override
                public void warning(SAXParseException exception) throws SAXException {
                    LOG.log(Level.WARNING, "Warning unmarshalling a parameter", exception);
                }
            });

            Document doc = builder.parse(new InputSource(new StringReader(string)));
            // Merges adjacent text nodes and drops empty ones under the root, so getTextContent in
            // the helpers sees one text value per element.
            doc.getDocumentElement().normalize();

            return doc;
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            throw new RuntimeException(ex);
        }
    }
    
    protected Document createDocument() {
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            return docBuilder.newDocument();
        } catch (ParserConfigurationException ex) {
            throw new RuntimeException(ex);
        }
    }

    protected String toXmlString(Document doc) {
        return nodeToString(doc);
    }

    protected String nodeToString(Node node) {
        try {
            StringWriter writer = new StringWriter();
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(node), new StreamResult(writer));
            // Every \n and \r is removed, including any inside text content, so the returned
            // string is always a single line.
            return writer.getBuffer().toString().replaceAll("\n|\r", "");
        } catch (TransformerException te) {
            throw new RuntimeException(te);
        }
    }

    /**
     * Searches all descendants, not only direct children, and returns the text of the first match
     * in document order, or null when the tag does not occur.
     */
    protected String getValue(Element root, String name) {
        NodeList minimum = root.getElementsByTagName(name);

        if (minimum.getLength() > 0) {
            return minimum.item(0).getTextContent();

        }

        return null;
    }
    
    protected Boolean getBoolean(Element root, String name) {
        // A missing tag gives null, which parseBoolean turns into false rather than an error.
        return Boolean.parseBoolean(getValue(root, name));
    }

    protected Integer getInteger(Element root, String name) {
        // The numeric helpers throw when the tag is missing or its text is not a number: Integer
        // and Long with NumberFormatException, Float and Double with NullPointerException for a
        // missing tag.
        return Integer.parseInt(getValue(root, name));
    }

    protected Long getLong(Element root, String name) {
        return Long.parseLong(getValue(root, name));
    }

    protected Float getFloat(Element root, String name) {
        return Float.parseFloat(getValue(root, name));
    }

    protected Double getDouble(Element root, String name) {
        return Double.parseDouble(getValue(root, name));
    }

    public abstract Element toXmlElement(T obj, Document doc);
    public abstract T fromXmlElement(Element root);
    
    @Override
    public T unmarshall(String string) {
        Document doc = parse(string);
        return fromXmlElement(doc.getDocumentElement());
    }

    @Override
    public String marshall(T obj) {
        Document doc = createDocument();
        // The subclass must build its element with this same document for appendChild to accept
        // it; once appended it becomes the document root.
        doc.appendChild(toXmlElement(obj, doc));
        
        return toXmlString(doc);
    }

}
