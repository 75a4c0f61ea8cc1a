package no.dravivio.mgt;

/**
 * A query expression on MBeans.
 */
public interface QueryExp {
}
