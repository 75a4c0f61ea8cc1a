package no.dravivio.common.config;

import java.io.Serializable;
import java.util.EventListener;

/**
 * Is told when the entries of a container change.
 */
public interface ConfigUpdateListener extends EventListener, Serializable {

    /**
     * Called on the thread that put or removed, after the change.
     */
    void configUpdated(ConfigUpdateEvent evt);
}
