package no.dravivio.common.as;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.Logger;

/**
 * Finds the services of the program by name. The program binds its services here.
 */
public final class ServiceLocator {

    private static final ServiceLocator INSTANCE = new ServiceLocator();

    /**
     * Guarded by the synchronized methods.
     */
    private final Map<String, Object> services = new HashMap<String, Object>();

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    /**
     * Binds the service to the name, replacing the one bound before; null unbinds it.
     */
    public synchronized void bind(String name, Object service) {
        // A null service is stored as is, and lookup then returns null as for an unbound name.
        services.put(name, service);
    }

    /**
     * @param name  the name the service is bound to
     * @param quiet false to log a warning when no service is bound to the name
     * @return the service, or null when none is bound
     */
    public synchronized Object lookup(String name, boolean quiet) {
        Object service = services.get(name);
        // Quiet lookups of an unbound name log nothing.
        if (service == null && !quiet) {
            Logger.getLogger(ServiceLocator.class).warn("No service bound to " + name);
        }
        return service;
    }
}
