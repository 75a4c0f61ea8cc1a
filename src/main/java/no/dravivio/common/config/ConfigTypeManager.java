package no.dravivio.common.config;

import java.util.Set;

/**
 * Holds the containers of one type of configuration (e.g. "features", "policy"), by name.
 */
public interface ConfigTypeManager {

    /**
     * @return the container of the name, or null
     */
    ConfigContainer getContainer(String name);

    /**
     * @param create true to make the container when there is none
     * @return the container of the name, or null when there is none and create is false
     */
    ConfigContainer getContainer(String name, boolean create);

    /**
     * @return a new set of all the containers
     */
    Set getContainers();
}
