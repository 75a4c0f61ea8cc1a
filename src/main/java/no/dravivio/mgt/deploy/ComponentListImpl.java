package no.dravivio.mgt.deploy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The program's list of deployed components.
 */
public final class ComponentListImpl implements ComponentList {

    /**
     * One list for the whole program, made when the class loads.
     */
    private static final ComponentListImpl INSTANCE = new ComponentListImpl();

    /**
     * Synchronized so that components can be added and read from several threads at once.
     */
    private final Map<String, Component> components = Collections.synchronizedMap(new HashMap<String, Component>());

    private ComponentListImpl() {
    }

    public static ComponentListImpl getInstance() {
        return INSTANCE;
    }

    public Component getComponent(String name) {
        return components.get(name);
    }

    /**
     * Deploys the component under the name, replacing one deployed before.
     */
    public void addComponent(String name, Component component) {
        // The map is not copied, so a later change to the component shows through getComponent.
        components.put(name, component);
    }
}
