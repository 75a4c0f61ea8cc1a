package no.dravivio.mgt;

/**
 * Is told when a resource shuts down.
 */
public interface ShutdownListener {

    /**
     * Receives the resource that is shutting down.
     */
    void shutdown(ManagedResource resource);
}
