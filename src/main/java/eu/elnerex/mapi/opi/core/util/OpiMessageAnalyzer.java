/*
 * Inspects OPI XML messages held as strings. Substring tests tell card-service messages from
 * device requests, a regular expression cuts out the E-Journal element, and a DOM parse with XPath
 * reads the first RequestID attribute. The parser and the compiled XPath expression are built once
 * in the constructor and reused by each extractRequestId call, with the parser factory set not to
 * load external entities or DTDs.
 */
package eu.elnerex.mapi.opi.core.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class OpiMessageAnalyzer {

    private DocumentBuilder builder;
    private XPath xPath;
    private XPathExpression requestIdXpathExpression;

    public OpiMessageAnalyzer() {
        initialize();
    }

    private void initialize() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            disableExternalEntities(factory);
            builder = factory.newDocumentBuilder();

            final XPathFactory xPathFactory = XPathFactory.newInstance();
            xPath = xPathFactory.newXPath();
            // Matches a RequestID attribute on any element at any depth.
            requestIdXpathExpression = xPath.compile("//@RequestID");
        } catch (final Exception e) {
            // Any setup failure surfaces as an unchecked exception from the constructor.
            throw new RuntimeException(e);
        }
    }

    // Best effort: parsers that do not support a feature are left as they are
    private static void disableExternalEntities(final DocumentBuilderFactory factory) {
        final String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        for (final String feature : features) {
            try {
                factory.setFeature(feature, false);
            } catch (final ParserConfigurationException | RuntimeException ignored) {
                // feature not supported by this parser
            }
        }
        // Entity references stay unexpanded in the parsed tree.
        factory.setExpandEntityReferences(false);
    }

    public boolean isCardServiceMessage(final String opiMessage) {
        // Case-insensitive prefix test, so it matches both CardServiceRequest and
        // CardServiceResponse; null gives false.
        return opiMessage != null && opiMessage.toLowerCase().contains("<cardservice");
    }

    public boolean isDeviceRequest(final String opiMessage) {
        // Needs a space after the element name, so "<DeviceRequest>" without attributes does not
        // match; null input throws.
        return opiMessage.toLowerCase().contains("<devicerequest ");
    }

    public String retrieveEJournalXml(final String opiMessage) {
        try {
            // Both patterns run before filtering, and the full element is preferred. DOTALL lets
            // its content span lines, and the greedy group runs from the first opening tag to the
            // last closing tag.
            Optional<String> eJournalXml = Stream.of(findByPattern(opiMessage, "<E-Journal>(.*)</E-Journal>"), findByPattern(opiMessage, "<E-Journal/>"))
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .findFirst();
            if (!eJournalXml.isPresent()) {
                // This and any other failure reach the caller wrapped in a RuntimeException.
                throw new RuntimeException("No E-Journal element found");
            }
            return eJournalXml.get();
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    private Optional<String> findByPattern(final String source, final String regex) {
        // Compiled on each call; group() returns the whole match, tags included.
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher matcher = pattern.matcher(source);
        if (matcher.find()) {
            return Optional.of(matcher.group());
        }
        return Optional.empty();
    }

    public Optional<String> extractRequestId(final String opiMessage) {
        try {
            // Parsed as UTF-8; malformed XML ends in a RuntimeException, not an empty result.
            Document document = builder.parse(new ByteArrayInputStream(opiMessage.getBytes("UTF-8")));
            NodeList requestIdNodeSet = (NodeList) requestIdXpathExpression.evaluate(document, XPathConstants.NODESET);
            if (requestIdNodeSet != null && requestIdNodeSet.getLength() > 0) {
                // Only the first attribute in document order is used, so RequestID="7" on the root
                // wins over one on a child.
                return Optional.of(requestIdNodeSet.item(0).getNodeValue());
            }
        } catch (final IOException | XPathExpressionException | SAXException e) {
            throw new RuntimeException("Failed to extract requestId from XML message", e);
        }
        // Empty when the message has no RequestID attribute.
        return Optional.empty();
    }

}
