package no.dravivio.mgt;

/**
 * A managed object whose id is given by the database that stores it.
 */
public interface MBean extends Mo {

    /**
     * The database that stores the object sets the id through this.
     */
    void setId(MOID id);
}
