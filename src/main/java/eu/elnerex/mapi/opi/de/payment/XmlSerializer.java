/*
 * Converts objects to and from XML text using the Simple XML persister. Two custom converters are
 * registered for the private-data types, and a matcher maps five enum types to text through their
 * toString() form. serialize() writes with a fixed UTF-8 XML declaration and then strips empty
 * self-closing elements that have no attributes. deserialize() reads in non-strict mode. Callers
 * either share the lazily created instance() or build their own, and matcher() exposes the same
 * matcher the persister uses.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.serializers.Serializer;
import eu.elnerex.mapi.opi.core.terminal.DeviceTarget;
import eu.elnerex.mapi.opi.de.payment.convert.DefaultPrivateDataConverter;
import eu.elnerex.mapi.opi.de.payment.convert.PrivateDataResponseConverter;

import hidden.org.simpleframework.xml.convert.Registry;
import hidden.org.simpleframework.xml.convert.RegistryStrategy;
import hidden.org.simpleframework.xml.core.Persister;
import hidden.org.simpleframework.xml.stream.Format;
import hidden.org.simpleframework.xml.transform.Matcher;
import hidden.org.simpleframework.xml.transform.Transform;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class XmlSerializer implements Serializer {

    /**
     * Created by the first call to instance() and returned unchanged on later calls. The public
     * constructor is not tied to it, so other serializers can exist alongside it.
     */
    private static XmlSerializer instance;
    private Matcher matcher;
    private final Persister persister;

    public static XmlSerializer instance() {
        if (instance == null) {
            instance = new XmlSerializer();
        }
        return instance;
    }

    public XmlSerializer() {

        final var registry = new Registry();
        final var strategy = new RegistryStrategy(registry);
        // Registry.bind declares a checked Exception, so a binding failure is rethrown unchecked
        // and the constructor fails instead of producing a serializer without the converters.
        try {
            registry.bind(PrivateDataResponse.class, PrivateDataResponseConverter.class);
            registry.bind(DefaultPrivateData.class, DefaultPrivateDataConverter.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Chooses a custom Transform for each type the persister handles. Only the five listed
        // enums get one, and each is matched by exact class equality.
        this.matcher = new Matcher() {
            @Override
            public Transform match(final Class cls) {
                if (cls.isEnum()) {
                    if (cls.equals(RequestType.class)) {
                        return new RequestTypeTransform(cls);
                    } else if (cls.equals(ResultState.class)) {
                        return new StatusTransform(cls);
                    } else if (cls.equals(Result.class)) {
                        return new StateTransformer(cls);
                    } else if (cls.equals(CardCircuit.class)) {
                        return new CardCircuitTransform(cls);
                    } else if (cls.equals(DeviceTarget.class)) {
                        return new OutDeviceTargetTransform(cls);
                    }
                }
                // Returning null lets the persister fall back to its own handling, for non-enum
                // types and for any enum not listed above.
                return null;
            }
        };

        // The Format prolog makes every serialized document start with this exact XML declaration.
        // The strategy routes the two registered types to their converters.
        this.persister = new Persister(strategy, matcher, new Format("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"));
    }

    @Override
    public String serialize(final Object input) {

        final var output = new ByteArrayOutputStream();
        try {
            // Any write failure is logged with the input's toString() and rethrown unchecked, so
            // serialize() never returns partial output.
            this.persister.write(input, output);
        } catch (Exception e) {
            MPALogging.log("Unable to serialize input: " + input);
            throw new RuntimeException(e);
        }

        String serialisedInput;
        try {
            // The pattern removes only empty elements whose name is letters and digits, with
            // optional whitespace before "/>". For example, "<A><Amount/><Id>7</Id></A>" becomes
            // "<A><Id>7</Id></A>". "<Amount x=\"1\"/>" and "<my-tag/>" are kept because of the
            // attribute and the hyphen.
            serialisedInput = new String(output.toByteArray(), "UTF-8").replaceAll("<[A-Za-z0-9]+?\\s*?\\/>", "");
        } catch (UnsupportedEncodingException e) {
            MPALogging.log("Unable to encode input " + input + " using UTF-8");
            throw new RuntimeException(e);
        }

        return serialisedInput;
    }

    @Override
    public <T> T deserialize(final String input, final Class<T> type) {
        T t;
        try {
            // The third argument is false, so reading is non-strict: elements and attributes in
            // the XML that the target type does not map are ignored rather than failing the read.
            t = this.persister.read(type, input, false);
        } catch (Exception e) {
            MPALogging.log("Unable to deserialize input: " + input + " to type " + type.getSimpleName());
            throw new RuntimeException(e);
        }
        return t;
    }

    /**
     * Each of the five transforms writes its enum as value.toString() and reads it back by
     * scanning the constants for the same toString() text. This keeps reading symmetric with
     * writing even where toString() differs from the constant name.
     */
    final class RequestTypeTransform implements Transform<RequestType> {

        private final Class type;

        public RequestTypeTransform(final Class cls) {
            this.type = cls;
        }

        public final String write(final RequestType value) throws Exception {
            return value.toString();
        }

        public final RequestType read(final String value) throws Exception {
            final Object[] enumConstants;
            // Linear scan over getEnumConstants(). The first constant whose toString() equals the
            // text wins, so two constants with the same text would resolve to the earlier one.
            for (int length = (enumConstants = this.type.getEnumConstants()).length, i = 0; i < length; ++i) {
                final Object o = enumConstants[i];
                if (o.toString().equals(value)) {
                    return (RequestType) o;
                }
            }
            // Unmatched text, including an empty string, yields null rather than an exception, so
            // the field is read as null.
            return null;
        }
    }

    final class StatusTransform implements Transform<ResultState> {

        private final Class type;

        public StatusTransform(final Class cls) {
            this.type = cls;
        }

        public final String write(final ResultState value) throws Exception {
            return value.toString();
        }

        public final ResultState read(final String value) throws Exception {
            final Object[] enumConstants;
            for (int length = (enumConstants = this.type.getEnumConstants()).length, i = 0; i < length; ++i) {
                final Object o = enumConstants[i];
                if (o.toString().equals(value)) {
                    return (ResultState) o;
                }
            }
            return null;
        }
    }

    final class CardCircuitTransform implements Transform<CardCircuit> {

        private final Class type;

        public CardCircuitTransform(final Class cls) {
            this.type = cls;
        }

        public final String write(final CardCircuit value) throws Exception {
            return value.toString();
        }

        public final CardCircuit read(final String value) throws Exception {
            final Object[] enumConstants;
            for (int length = (enumConstants = this.type.getEnumConstants()).length, i = 0; i < length; ++i) {
                final Object o = enumConstants[i];
                if (o.toString().equals(value)) {
                    return (CardCircuit) o;
                }
            }
            return null;
        }
    }

    final class OutDeviceTargetTransform implements Transform<DeviceTarget> {

        private final Class type;

        public OutDeviceTargetTransform(final Class cls) {
            this.type = cls;
        }

        public final String write(final DeviceTarget value) throws Exception {
            return value.toString();
        }

        public final DeviceTarget read(final String value) throws Exception {
            final Object[] enumConstants;
            for (int length = (enumConstants = this.type.getEnumConstants()).length, i = 0; i < length; ++i) {
                final Object o = enumConstants[i];
                if (o.toString().equals(value)) {
                    return (DeviceTarget) o;
                }
            }
            return null;
        }
    }

    final class StateTransformer implements Transform<Result> {

        private final Class type;

        public StateTransformer(final Class cls) {
            this.type = cls;
        }

        public final String write(final Result value) throws Exception {
            return value.toString();
        }

        public final Result read(final String value) throws Exception {
            final Object[] enumConstants;
            for (int length = (enumConstants = this.type.getEnumConstants()).length, i = 0; i < length; ++i) {
                final Object o = enumConstants[i];
                if (o.toString().equals(value)) {
                    return (Result) o;
                }
            }
            return null;
        }
    }

    /**
     * Returns the same matcher instance that was passed to the persister, so callers resolve enum
     * transforms exactly as this serializer does.
     */
    public Matcher matcher() {
        return this.matcher;
    }
}
