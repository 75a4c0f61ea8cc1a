package no.dravivio.common.config;

import no.dravivio.common.as.ServiceLocator;

/**
 * Holds the type managers of the configuration, by type.
 */
public interface ConfigManager {

    /**
     * @return the type manager of the type, or null when there is none
     */
    ConfigTypeManager getTypeManager(String type);

    /**
     * Finds the program's ConfigManager.
     */
    class Default {

        /**
         * @return the ConfigManager bound as "ConfigManager" in the ServiceLocator, or null
         */
        public static ConfigManager lookup() {
            // Quiet, so nothing is logged when none is bound; another type bound under the name
            // fails the cast.
            return (ConfigManager) ServiceLocator.getInstance().lookup("ConfigManager", true);
        }
    }
}
