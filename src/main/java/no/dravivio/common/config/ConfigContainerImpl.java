/*
 * A concrete container with the base class's ordered entries and listeners, adding nothing.
 */
package no.dravivio.common.config;

/**
 * A plain configuration container.
 */
public class ConfigContainerImpl<T> extends AbstractConfigContainer<T> {

    public ConfigContainerImpl(String id) {
        super(id);
    }
}
