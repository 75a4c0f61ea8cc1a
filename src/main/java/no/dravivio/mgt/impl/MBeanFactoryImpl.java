package no.dravivio.mgt.impl;

import no.dravivio.mgt.MBeanFactory;
import no.dravivio.mgt.MBeanRepository;

/**
 * The MBean factory of a resource's database: the program's MBean repository and the
 * resource's equipment type.
 */
public class MBeanFactoryImpl implements MBeanFactory {

    private final MBeanRepository repository;
    /**
     * Null until setEqId is called, and toString shows it as null until then.
     */
    private String eqId;

    public MBeanFactoryImpl(MBeanRepository repository) {
        this.repository = repository;
    }

    public void setEqId(String eqId) {
        this.eqId = eqId;
    }

    public String toString() {
        return "MBeanFactory[" + eqId + "," + repository + "]";
    }
}
