package eu.elnerex.mapi.opi.nl.xml;

import eu.elnerex.mapi.opi.nl.domain.XmlMapper;

import hidden.org.simpleframework.xml.Serializer;
import hidden.org.simpleframework.xml.convert.AnnotationStrategy;
import hidden.org.simpleframework.xml.core.Persister;
import hidden.org.simpleframework.xml.stream.Format;

import java.io.StringWriter;

/**
 * XmlMapper on Simple XML. The annotation strategy makes @Convert fields (amounts) use their
 * converters; reading is not strict, because terminal replies carry elements the SDK does not map.
 */
public class SimpleXmlMapper implements XmlMapper {

    private final Serializer serializer =
            new Persister(new AnnotationStrategy(), new Format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));

    public SimpleXmlMapper() {
    }

    @Override
    public String convertToString(Object object) {
        try {
            StringWriter writer = new StringWriter();
            serializer.write(object, writer);
            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException("Failed to write " + object.getClass().getSimpleName() + " as XML", e);
        }
    }

    @Override
    public <T> T convertToInstance(String xml, Class<T> type) {
        try {
            return serializer.read(type, xml, false);
        } catch (Exception e) {
            throw new RuntimeException("Failed to read XML as " + type.getSimpleName(), e);
        }
    }
}
