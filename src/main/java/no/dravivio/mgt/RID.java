/*
 * Wraps a resource id string. Equality, hash and toString all come from that string, so the id
 * must be non-null, and two RIDs holding one id act as the same map key.
 */
package no.dravivio.mgt;

import java.io.Serializable;

/**
 * The id of a managed resource.
 */
public class RID implements Serializable {

    private final String id;

    public RID(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean equals(Object obj) {
        return obj instanceof RID && id.equals(((RID) obj).id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    /**
     * @return the id
     */
    public String toString() {
        return id;
    }
}
