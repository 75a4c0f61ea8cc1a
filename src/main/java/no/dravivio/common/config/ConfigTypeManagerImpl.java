package no.dravivio.common.config;

import java.util.LinkedHashSet;
import java.util.Set;

import no.dravivio.common.msg.AxxException;
import no.dravivio.common.msg.Msg;

/**
 * A type manager that is itself a container of its containers, so its listeners are told when
 * a container is added or removed.
 */
public class ConfigTypeManagerImpl extends AbstractConfigContainer<ConfigContainer> implements ConfigTypeManager {

    /**
     * The class needs a public constructor taking the name, looked up on each creation.
     */
    private final Class<? extends ConfigContainer> containerClass;

    /**
     * A type manager that makes ConfigContainerImpl containers.
     */
    public ConfigTypeManagerImpl(String type) {
        this(type, ConfigContainerImpl.class);
    }

    /**
     * @param containerClass the class of the containers it makes; it needs a public constructor
     *                       taking the container's name
     */
    public ConfigTypeManagerImpl(String type, Class<? extends ConfigContainer> containerClass) {
        super(type);
        this.containerClass = containerClass;
    }

    public ConfigContainer getContainer(String name) {
        return get(name);
    }

    public ConfigContainer getContainer(String name, boolean create) {
        ConfigContainer container = get(name);
        if (container == null && create) {
            try {
                // Any reflective failure, a missing constructor or one that throws, becomes an
                // AxxException, and nothing is stored.
                container = containerClass.getConstructor(String.class).newInstance(name);
            } catch (ReflectiveOperationException e) {
                throw new AxxException(new Msg(1, -10000, "Unable to make container " + name, e));
            }
            // The put tells this type manager's listeners that a container was added.
            put(name, container);
        }
        return container;
    }

    public Set getContainers() {
        // A new set on each call, built by the containers' own equals.
        return new LinkedHashSet<ConfigContainer>(values());
    }
}
