package no.dravivio.mgt;

import java.io.Serializable;

/**
 * A managed object.
 */
public interface Mo extends Serializable {

    /**
     * Identifies the object by its class, object id and resource.
     */
    MOID getId();
}
