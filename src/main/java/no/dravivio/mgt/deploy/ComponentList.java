package no.dravivio.mgt.deploy;

/**
 * The deployed components, by name.
 */
public interface ComponentList {

    /**
     * @return the component of the name, or null
     */
    Component getComponent(String name);
}
