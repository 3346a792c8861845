/*
 * call() connects the DPP client if needed and pulls two XML strings, the server definitions and
 * the library definitions. It parses eight parameter groups from the first and two category maps
 * from the second. All the results go into the server model. Every helper reparses its input
 * string from scratch, using one DocumentBuilder and one XPath object. Both are built lazily by
 * the static getters and shared by every instance and call.
 */
package it.caen.compass.controller.configuration;

import it.caen.compass.CompassApp;
import it.caen.compass.services.server.ServerModel;
import it.caen.compass.services.server.ServerParameter;
import it.caen.compass.services.server.ServerParameterValue;
import it.caen.spectroscopy.DppClient;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Controller responsible for fetching the server and library definitions and saving them inside
 * the server model.
 */
public class DefinitionFetchController implements Callable<Void> {

    private final static Logger LOG = Logger.getLogger(DefinitionFetchController.class.getName());

    /**
     * These four statics start as null and are filled on first use by the getters at the end of
     * the class, then reused for the life of the process.
     */
    private static DocumentBuilderFactory documentBuilderFactory = null;
    private static DocumentBuilder documentBuilder = null;
    private static XPathFactory xPathFactory = null;
    private static XPath xPath = null;

    public static final String PROBES_CATEGORY_CODENAME = "VIRTUAL_PROBES";
    public static final short CMD_PARAMETER_INFO_GET = 14;
    public static final short CMD_GLOBAL_DEFINITIONS_GET = 25;

    public static final short PRF_RANGE = 0;
    public static final short PRF_LIST = 1;

    @Override
    public Void call() throws Exception {
        final DppClient dppClient = CompassApp.getInstance().getModel().getDppClient();

        // ensure that the client is connected
        if (dppClient.isConnected() == false) {
            // connect() is only attempted when the client reports it is not connected, so repeated
            // fetches reuse an open connection.
            dppClient.connect();
        }

        // dump definitions
        final String serverDefinitions = dppClient.getServerDefinitions();
        final String libraryDefinitions = dppClient.getLibraryDefinitions();

        // parse parameters
        final ServerParameter[] boardParameters =
                parseParameterDefinitions(serverDefinitions, "/ServerDefinitions/ServerParameters/SRVBoardParameters/*");
        final ServerParameter[] channelParameters =
                parseParameterDefinitions(serverDefinitions, "/ServerDefinitions/ServerParameters/SRVChannelParameters/*");
        final ServerParameter[] groupParameters =
                parseParameterDefinitions(serverDefinitions, "/ServerDefinitions/ServerParameters/SRVGroupParameters/*");
        final ServerParameter[] lvdsGroupParameters =
                parseParameterDefinitions(serverDefinitions, "/ServerDefinitions/ServerParameters/SRVLVDSGroupParameters/*");
        final ServerParameter[] virtualTraceParameters =
                parseParameterDefinitions(serverDefinitions, "/ServerDefinitions/ServerParameters/SRVVirtualTraceParameters/*");
        final ServerParameter[] hvChannelParameters =
                parseParameterDefinitions(serverDefinitions, "/ServerDefinitions/ServerParameters/SRVHVChannelParameters/*");
        final ServerParameter[] hvRangeParameters =
                parseParameterDefinitions(serverDefinitions, "/ServerDefinitions/ServerParameters/SRVHVRangeParameters/*");
        final ServerParameter[] vgaParameters =
                parseParameterDefinitions(serverDefinitions, "/ServerDefinitions/ServerParameters/SRVVGAParameters/*");

        // parse library definitions
        Map<String, Integer> parameterCategoryCodeMap = parseParameterCategoryCode(libraryDefinitions);
        Map<Integer, List<ServerParameterValue>> parameterValuesCategories = parseParameterCategoriesDefinitions(libraryDefinitions);

        // save parsed data
        final ServerModel model = CompassApp.getInstance().getModel().getServerModel();
        model.addServerParameters(boardParameters);
        model.addServerParameters(groupParameters);
        model.addServerParameters(channelParameters);
        model.addServerParameters(lvdsGroupParameters);
        model.addServerParameters(virtualTraceParameters);
        model.addServerParameters(hvChannelParameters);
        model.addServerParameters(hvRangeParameters);
        model.addServerParameters(vgaParameters);
        model.setCategoryCodeMap(parameterCategoryCodeMap);
        model.setParameterValueMap(parameterValuesCategories);

        LOG.info("Server definitions have been loaded");

        return null;
    }

    /**
     * Parse the given definitions and return array of parsed parameters
     */
    private ServerParameter[] parseParameterDefinitions(final String definitions, final String elemPath) throws Exception {
        // The string is re-encoded as UTF-8 bytes so the parser reads a byte stream, and the
        // shared builder parses a fresh document on every call.
        final Document document = getDocumentBuilder().parse(new ByteArrayInputStream(definitions.getBytes(StandardCharsets.UTF_8)));
        final XPathExpression expr = getXPath().compile(elemPath);

        List<ServerParameter> values = new ArrayList<>();

        // for each node...
        final NodeList nList = (NodeList) expr.evaluate(document, XPathConstants.NODESET);
        for (int n = 0; n < nList.getLength(); n++) {
            final Node node = nList.item(n);
            // Text and comment nodes between parameter elements are skipped; only element children
            // become parameters.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                values.add(parseServerParameter((Element) node));
            }
        }

        // sort parameters according to their mapping value
        values.sort((ServerParameter o1, ServerParameter o2) -> {
            if (o1.getValue() < o2.getValue()) {
                return -1;
            } else if (o1.getValue() > o2.getValue()) {
                return 1;
            }
            return 0;
        });

        ServerParameter[] result = new ServerParameter[values.size()];
        // The array passed in already has the list's size, so toArray fills it and returns that
        // same array.
        result = values.toArray(result);
        return result;
    }

    /**
     * Builds a map from each category element's name under /Definitions/ParameterValues to its
     * integer "code" attribute. If two categories share a name, the later one overwrites the
     * earlier.
     */
    private Map<String, Integer> parseParameterCategoryCode(final String definitions) throws Exception {
        final Map<String, Integer> map = new HashMap<>();
        final Document document = getDocumentBuilder().parse(new ByteArrayInputStream(definitions.getBytes(StandardCharsets.UTF_8)));
        final XPathExpression expr = getXPath().compile("/Definitions/ParameterValues/*");
        final NodeList nList = (NodeList) expr.evaluate(document, XPathConstants.NODESET);
        for (int n = 0; n < nList.getLength(); n++) {
            final Node categoryNode = nList.item(n);
            if (categoryNode.getNodeType() == Node.ELEMENT_NODE) {
                // A missing or non-numeric "code" attribute makes Integer.parseInt throw, which
                // aborts the whole fetch rather than skipping the category.
                map.put(categoryNode.getNodeName(), getCategoryCode((Element) categoryNode));
            }
        }
        return map;
    }

    /**
     * Builds a map from each category code to that category's value elements in document order.
     * Elements that parse to null are dropped. A category with no value elements maps to an empty
     * list. Two categories with the same code keep only the later list.
     */
    private Map<Integer, List<ServerParameterValue>> parseParameterCategoriesDefinitions(final String definitions) throws Exception {
        final Map<Integer, List<ServerParameterValue>> map = new HashMap<>();
        final Document document = getDocumentBuilder().parse(new ByteArrayInputStream(definitions.getBytes(StandardCharsets.UTF_8)));

        // first build parameters list
        final XPathExpression expr = getXPath().compile("/Definitions/ParameterValues/*");

        // walk through parameter categories
        final NodeList nList = (NodeList) expr.evaluate(document, XPathConstants.NODESET);
        for (int n = 0; n < nList.getLength(); n++) {
            final Node categoryNode = nList.item(n);
            if (categoryNode.getNodeType() == Node.ELEMENT_NODE) {
                // walk through category elements
                final NodeList valuesNodes = categoryNode.getChildNodes();
                List<ServerParameterValue> valuesArrayList = new ArrayList<>();
                for (int v = 0; v < valuesNodes.getLength(); v++) {
                    final Node valuenode = valuesNodes.item(v);
                    if (valuenode.getNodeType() == Node.ELEMENT_NODE) {
                        final ServerParameterValue value = parseServerParameterValue((Element) valuenode);
                        if (value != null) {
                            valuesArrayList.add(value);
                        }
                    }
                }
                map.put(getCategoryCode((Element) categoryNode), valuesArrayList);
            }
        }

        return map;
    }

    public static int getCategoryCode(final Element elem) throws Exception {
        return Integer.parseInt(elem.getAttribute("code"));
    }

    /**
     * Takes the value from the element's first text-node child, and the display name from the
     * "name" attribute, falling back to the value text. Text starting with "0x" is decoded as an
     * int, for example "0x1F" gives 31.0. Anything else goes through Double.parseDouble, for
     * example "2.5" gives 2.5. Returns null, after logging, when there is no usable text.
     */
    public static ServerParameterValue parseServerParameterValue(final Element elem) throws Exception {
        // get text inside element
        String valueStr = null;
        Node txtChild = elem.getFirstChild();
        while (txtChild != null) {
            // Node type 3 is Node.TEXT_NODE, so a value held only in a CDATA section (type 4) is
            // not picked up here.
            if (txtChild.getNodeType() == 3) {
                valueStr = txtChild.getNodeValue();
                break;
            }
            txtChild = txtChild.getNextSibling();
        }

        if (valueStr == null || valueStr.equals("")) {
            LOG.log(Level.WARNING, "code attribute is missing: {0}", elem.toString());
            return null;
        }

        final String name;
        final String nameAttribute = elem.getAttribute("name");
        if (nameAttribute.equals("")) {
            name = valueStr;
        } else {
            name = nameAttribute;
        }
        final double value;
        if (valueStr.startsWith("0x")) {
            // Integer.decode limits hex values to the int range, so a value such as "0x80000000"
            // throws NumberFormatException instead of becoming a double.
            value = Integer.decode(valueStr);
        } else {
            value = Double.parseDouble(valueStr);
        }
        return new ServerParameterValue(elem.getNodeName(), value, name);
    }

    /**
     * Starts from the "code" attribute and replaces it with the first text-node child when one
     * exists, so text content wins. For example, <P code="5">7</P> gives 7. Name and hex/decimal
     * handling match parseServerParameterValue. Note the constructor here takes name before value,
     * the reverse of ServerParameterValue.
     */
    public static ServerParameter parseServerParameter(final Element elem) throws Exception {
        // get text inside element
        String valueStr = elem.getAttribute("code");
        Node txtChild = elem.getFirstChild();
        while (txtChild != null) {
            if (txtChild.getNodeType() == 3) {
                valueStr = txtChild.getNodeValue();
                break;
            }
            txtChild = txtChild.getNextSibling();
        }

        // Empty only when the element has neither a "code" attribute nor a text child; such an
        // element is logged and returned as null.
        if (valueStr.equals("")) {
            LOG.log(Level.WARNING, "code attribute is missing:{0}", elem.toString());
            return null;
        }
        final String name;
        final String nameAttribute = elem.getAttribute("name");
        if (nameAttribute.equals("")) {
            name = valueStr;
        } else {
            name = nameAttribute;
        }
        final double value;
        if (valueStr.startsWith("0x")) {
            value = Integer.decode(valueStr);
        } else {
            value = Double.parseDouble(valueStr);
        }
        return new ServerParameter(elem.getNodeName(), name, value);
    }

    // XML handling static methods
    public static DocumentBuilderFactory getDocumentBuilderFactory() throws ParserConfigurationException {
        // The factory's access attributes are set only at creation, so every builder made later
        // inherits them.
        if (documentBuilderFactory == null) {
            documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // do not resolve external DTDs or schemas
            documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
        }
        return documentBuilderFactory;
    }

    public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
        // A single DocumentBuilder is reused for every parse in this class.
        if (documentBuilder == null) {
            documentBuilder = getDocumentBuilderFactory().newDocumentBuilder();
        }
        return documentBuilder;
    }

    public static XPathFactory getXPathFactory() throws ParserConfigurationException {
        if (xPathFactory == null) {
            xPathFactory = XPathFactory.newInstance();
        }
        return xPathFactory;
    }

    public static XPath getXPath() throws ParserConfigurationException {
        // The same XPath object compiles every expression used here.
        if (xPath == null) {
            xPath = getXPathFactory().newXPath();
        }
        return xPath;
    }
}
