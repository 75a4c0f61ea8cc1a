/*
 * Keeps named entries in insertion order behind the container's monitor and tells each registered
 * listener after every put or remove. Readers get copies of keys and values, so later changes
 * never reach an iteration already begun. Listeners are called after the lock is released, from a
 * copy-on-write list. A listener may therefore read the container, or add and remove listeners,
 * while being notified.
 */
package no.dravivio.common.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the entries of a container in the order they were put, and tells its listeners when
 * they change.
 */
public abstract class AbstractConfigContainer<T> implements ConfigContainer<T> {

    private final SourceId id;
    private final Map<String, T> entries = new LinkedHashMap<String, T>();
    /**
     * Copy-on-write lets fireConfigUpdated loop over the listeners while one of them registers or
     * removes a listener.
     */
    private final List<ConfigUpdateListener> listeners = new CopyOnWriteArrayList<ConfigUpdateListener>();

    protected AbstractConfigContainer(String id) {
        // ContId is equal by the string, so two containers given the same id have equal ids.
        this.id = new ContId(id);
    }

    public SourceId getId() {
        return id;
    }

    public synchronized boolean containsKey(String key) {
        return entries.containsKey(key);
    }

    public synchronized T get(String key) {
        return entries.get(key);
    }

    public synchronized Set<String> keySet() {
        // A new set each call, so callers may change it without touching the entries.
        return new LinkedHashSet<String>(entries.keySet());
    }

    public synchronized Collection<T> values() {
        return new ArrayList<T>(entries.values());
    }

    public Iterator<T> iterator() {
        return values().iterator();
    }

    public void put(String key, T value) {
        synchronized (this) {
            entries.put(key, value);
        }
        // Fired after leaving the lock, even when the same value was put again.
        fireConfigUpdated();
    }

    /**
     * @return the entry removed, or null
     */
    public T remove(String key) {
        T old;
        synchronized (this) {
            old = entries.remove(key);
        }
        // Fired even when the key was absent and nothing was removed.
        fireConfigUpdated();
        return old;
    }

    public void addConfigUpdateListener(ConfigUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeConfigUpdateListener(ConfigUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells each listener that the entries changed.
     */
    protected void fireConfigUpdated() {
        ConfigUpdateEvent event = new ConfigUpdateEvent(this);
        for (ConfigUpdateListener listener : listeners) {
            listener.configUpdated(event);
        }
    }
}
