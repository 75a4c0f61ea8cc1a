package no.dravivio.mgt;

import java.io.Serializable;

/**
 * The id of a managed object within its resource.
 */
public class OID implements Serializable {

    private final String id;

    public OID(String id) {
        // Must not be null: equals and hashCode call methods on it.
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean equals(Object obj) {
        return obj instanceof OID && id.equals(((OID) obj).id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    /**
     * @return the id
     */
    public String toString() {
        // Returns the bare id, so MOID.toString shows it as it is.
        return id;
    }
}
