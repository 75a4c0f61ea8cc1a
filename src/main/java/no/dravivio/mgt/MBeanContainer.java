package no.dravivio.mgt;

/**
 * The program's container of MBeans, which a resource is started in.
 */
public interface MBeanContainer {

    /**
     * This is the repository of MBeans that resources started in this container use.
     */
    MBeanRepository getMBeanRepository();
}
