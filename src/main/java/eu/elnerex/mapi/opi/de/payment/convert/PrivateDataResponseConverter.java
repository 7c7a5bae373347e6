/*
 * Reads a private-data element of a terminal response into PrivateDataResponse for the Simple XML
 * framework, and write is a no-op. If the element's own text contains an equals sign, the whole
 * text is stored as a key-value string. Otherwise, known child elements are picked out by name,
 * case-insensitively, and unknown ones are skipped.
 */
package eu.elnerex.mapi.opi.de.payment.convert;

import eu.elnerex.mapi.opi.de.payment.PrivateDataResponse;
import eu.elnerex.mapi.opi.de.payment.administration.NFCData;

import hidden.org.simpleframework.xml.convert.Converter;
import hidden.org.simpleframework.xml.stream.InputNode;
import hidden.org.simpleframework.xml.stream.OutputNode;

public class PrivateDataResponseConverter implements Converter<PrivateDataResponse> {
    @Override
    public PrivateDataResponse read(InputNode node) throws Exception {
        PrivateDataResponse privateDataResponse = new PrivateDataResponse();

        String keyValueString = node.getValue();
        // Text without '=', or no text at all, means the data is held in child elements instead.
        if (keyValueString != null && keyValueString.contains("=")) {
            privateDataResponse.setKeyValue(keyValueString);
        } else {
            InputNode currentNode = node.getNext();
            while (currentNode != null) {
                if (currentNode.getName().equalsIgnoreCase("HashData")) {
                    privateDataResponse.hashData(currentNode.getValue());
                } else if (currentNode.getName().equalsIgnoreCase("CardHolderAuthentication")) {
                    privateDataResponse.cardHolderAuthentication(currentNode.getValue());
                } else if (currentNode.getName().equalsIgnoreCase("NFCData")) {
                    // The UID is taken as the next node read after NFCData; if that node has any
                    // other name, no NFC data is set.
                    InputNode nfcNode = node.getNext();
                    if (nfcNode.getName().equalsIgnoreCase("UID")) {
                        privateDataResponse.nfcData(new NFCData(nfcNode.getValue()));
                    }
                }
                // A null result after the last child ends the loop.
                currentNode = node.getNext();
            }
        }
        return privateDataResponse;
    }

    @Override
    public void write(OutputNode node, PrivateDataResponse value) throws Exception {
        // Nothing is written for responses
    }
}
