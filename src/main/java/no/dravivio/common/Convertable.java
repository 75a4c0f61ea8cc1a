package no.dravivio.common;

/**
 * A type that can make its values from other objects.
 */
public interface Convertable {

    /**
     * @param value the object to convert
     * @return the value made from it, or null when the object is not supported
     */
    Object createValue(Object value);
}
