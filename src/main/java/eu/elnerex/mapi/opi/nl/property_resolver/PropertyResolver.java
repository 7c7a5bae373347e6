package eu.elnerex.mapi.opi.nl.property_resolver;

import java.util.Optional;

/**
 * Reads a getter chain such as {@code () -> response.tender().totalAmount().amount()}. A null link
 * anywhere in the chain gives an empty Optional instead of a NullPointerException.
 */
public final class PropertyResolver {

    private PropertyResolver() {
    }

    public static <T> Optional<T> resolve(PropertyExpression<T> expression) {
        try {
            return Optional.ofNullable(expression.get());
        } catch (NullPointerException e) {
            return Optional.empty();
        }
    }
}
