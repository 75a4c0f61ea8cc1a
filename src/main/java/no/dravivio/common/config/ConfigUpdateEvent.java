package no.dravivio.common.config;

import java.util.EventObject;

/**
 * Tells that the entries of a container changed; the container is the source.
 */
public class ConfigUpdateEvent extends EventObject {

    /**
     * The source is the container that changed, not the entry.
     */
    public ConfigUpdateEvent(Object source) {
        super(source);
    }
}
