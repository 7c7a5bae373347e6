package eu.elnerex.mapi.core.serializers;

/**
 * Turns request objects into terminal messages and messages back into response objects.
 */
public interface Serializer {

    String serialize(Object input);

    <T> T deserialize(String input, Class<T> type);
}
