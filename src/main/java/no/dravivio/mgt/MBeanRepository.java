package no.dravivio.mgt;

/**
 * The program's repository of MBeans.
 */
public interface MBeanRepository {
}
