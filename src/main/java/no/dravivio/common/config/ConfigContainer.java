package no.dravivio.common.config;

import java.util.Collection;
import java.util.Set;

/**
 * A container of named configuration entries; iterating gives the entries.
 *
 * @param <T> the type of the entries
 */
public interface ConfigContainer<T> extends Iterable<T> {

    SourceId getId();

    boolean containsKey(String key);

    /**
     * @return the entry of the key, or null
     */
    T get(String key);

    /**
     * In AbstractConfigContainer this is a copy, in the order entries were put.
     */
    Set<String> keySet();

    /**
     * @return a new list of the entries
     */
    Collection<T> values();

    /**
     * Puts the entry under the key, replacing the one there.
     */
    void put(String key, T value);
}
