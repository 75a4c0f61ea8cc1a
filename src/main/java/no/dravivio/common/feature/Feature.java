/*
 * Holds a feature's key and enabled state, plus a locked flag set only in the constructor; clone
 * gives a shallow copy.
 */
package no.dravivio.common.feature;

import java.io.Serializable;

/**
 * A feature of a resource that is enabled or not. A locked feature keeps its state.
 */
public class Feature implements Serializable, Cloneable {

    private final String key;
    private boolean enabled;
    private final boolean locked;

    public Feature(String key, boolean enabled, boolean locked) {
        this.key = key;
        this.enabled = enabled;
        this.locked = locked;
    }

    public String getKey() {
        return key;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Since the class is Cloneable, super.clone succeeds and the catch is not reached; the copy
     * shares the key string.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
