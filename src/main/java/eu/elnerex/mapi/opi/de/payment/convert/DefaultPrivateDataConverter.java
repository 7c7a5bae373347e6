/*
 * Converts the XML private-data element to and from DefaultPrivateData for the Simple XML
 * framework. When the element's type attribute names the config-data operation, read walks its
 * children by hand; any other element goes to a Persister using the shared serializer's matcher.
 * write drops the given node and writes the value with a default Persister under that node's
 * parent.
 */
package eu.elnerex.mapi.opi.de.payment.convert;

import eu.elnerex.mapi.core.api.request.TerminalAdministrationOperationType;
import eu.elnerex.mapi.opi.de.payment.DefaultPrivateData;
import eu.elnerex.mapi.opi.de.payment.ProcessingUnit;
import eu.elnerex.mapi.opi.de.payment.XmlSerializer;

import hidden.org.simpleframework.xml.convert.Converter;
import hidden.org.simpleframework.xml.core.Persister;
import hidden.org.simpleframework.xml.stream.InputNode;
import hidden.org.simpleframework.xml.stream.OutputNode;

public class DefaultPrivateDataConverter implements Converter<DefaultPrivateData> {
    @Override
    public DefaultPrivateData read(InputNode node) throws Exception {
        DefaultPrivateData defaultPrivateData = new DefaultPrivateData();
        // Only config data is parsed by hand; the attribute is checked for null first, so a
        // missing type falls through to the Persister.
        if (node.getAttribute("type") != null && node.getAttribute("type").getValue().equals(TerminalAdministrationOperationType.CONFIG_DATA.description())) {
            defaultPrivateData.type(node.getAttribute("type").getValue());

            InputNode currentNode = node.getNext();
            // getNext on the parent returns each child in document order and null after the last
            // one, which ends the loop.
            while (currentNode != null) {
                if (currentNode.getName().equalsIgnoreCase("ProcessingUnit")) {
                    // PUNumber must be present and numeric, or getValue or Integer.valueOf throws
                    // and read fails.
                    defaultPrivateData.processingUnits().add(new ProcessingUnit(Integer.valueOf(currentNode.getAttribute("PUNumber").getValue()), currentNode.getValue()));
                } else if (currentNode.getName().equalsIgnoreCase("AvailableLanguages")) {
                    defaultPrivateData.availableLanguages(currentNode.getValue());
                } else {
                    // Any other child is kept as a configuration entry keyed by its element name.
                    defaultPrivateData.addConfigurationData(currentNode.getName(), currentNode.getValue());
                }

                currentNode = node.getNext();
            }

            return defaultPrivateData;
        }

        Persister persister = new Persister(XmlSerializer.instance().matcher());
        // The read is non-strict, so elements that DefaultPrivateData does not map do not fail the
        // parse.
        return persister.read(DefaultPrivateData.class, node, false);
    }

    @Override
    public void write(OutputNode node, DefaultPrivateData value) throws Exception {
        OutputNode outputNode = node.getParent();
        // The node handed to the converter is removed, and the value is written under its parent,
        // so the Persister's own element takes its place.
        node.remove();

        Persister persister = new Persister();
        persister.write(value, outputNode);
    }
}
