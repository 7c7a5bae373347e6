package eu.elnerex.mapi.opi.nl.property_resolver;

/**
 * A getter chain, written as a lambda, whose value PropertyResolver reads.
 */
@FunctionalInterface
public interface PropertyExpression<T> {

    T get();
}
