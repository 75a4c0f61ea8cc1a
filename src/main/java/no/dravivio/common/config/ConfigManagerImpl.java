package no.dravivio.common.config;

/**
 * The ConfigManager: a container of the type managers, keyed by type.
 */
public class ConfigManagerImpl extends AbstractConfigContainer<ConfigTypeManager> implements ConfigManager {

    public ConfigManagerImpl() {
        super("ConfigManager");
    }

    /**
     * Null for an unknown type; nothing is made.
     */
    public ConfigTypeManager getTypeManager(String type) {
        return get(type);
    }
}
