package no.dravivio.mgt;

/**
 * Makes the MBeans of one equipment type.
 */
public interface MBeanFactory {

    /**
     * Ties the factory to the equipment type whose MBeans it makes.
     */
    void setEqId(String eqId);
}
