package no.dravivio.mgt.db;

import no.dravivio.mgt.MBeanFactory;

/**
 * Base of the MBean databases; keeps the MBean factory that the resource hands in.
 */
public abstract class AbstractContainerDB implements MBeanContainerDB {

    /**
     * This is null until setMBeanFactory is called.
     */
    private MBeanFactory mbeanFactory;

    public void setMBeanFactory(MBeanFactory factory) {
        this.mbeanFactory = factory;
    }

    public MBeanFactory getMBeanFactory() {
        return mbeanFactory;
    }
}
