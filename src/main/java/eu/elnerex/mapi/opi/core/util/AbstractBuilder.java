package eu.elnerex.mapi.opi.core.util;

/**
 * Builder that creates the object under construction up front, so setters can write into it.
 */
public abstract class AbstractBuilder<S> {

    protected S construction;

    protected AbstractBuilder() {
        construction = createConstruction();
    }

    protected abstract S createConstruction();

    public S build() {
        return construction;
    }
}
