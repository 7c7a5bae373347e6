package eu.elnerex.mapi.opi.nl.domain;

/**
 * Converts OPI transfer objects to XML text and back. Failures are unchecked.
 */
public interface XmlMapper {

    String convertToString(Object object);

    <T> T convertToInstance(String xml, Class<T> type);
}
