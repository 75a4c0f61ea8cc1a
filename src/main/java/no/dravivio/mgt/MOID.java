package no.dravivio.mgt;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies a managed object: its class name, its object id and its resource.
 */
public class MOID implements Serializable {

    /**
     * The MOID of no object.
     */
    public static final MOID NULL = new MOID(null, null, null);

    /**
     * Any of the three parts may be null, and NULL has all three null.
     */
    private final String classname;
    private final OID oid;
    private final RID rid;

    /**
     * @param oid the object id, or null for none
     */
    public MOID(String classname, String oid, RID rid) {
        this.classname = classname;
        // The text is wrapped so that object ids compare through OID.equals.
        this.oid = oid == null ? null : new OID(oid);
        this.rid = rid;
    }

    public String getClassname() {
        return classname;
    }

    /**
     * @return the object id, or null when there is none
     */
    public OID getObjectId() {
        return oid;
    }

    public RID getResourceId() {
        return rid;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof MOID)) {
            return false;
        }
        MOID other = (MOID) obj;
        // Objects.equals treats two nulls as equal, so any MOID with three null parts equals NULL.
        return Objects.equals(classname, other.classname) && Objects.equals(oid, other.oid)
                && Objects.equals(rid, other.rid);
    }

    public int hashCode() {
        // Uses the same three fields as equals, so equal MOIDs hash alike.
        return Objects.hash(classname, oid, rid);
    }

    /**
     * @return e.g. "MOID[Card,1,R1]"
     */
    public String toString() {
        // NULL prints as "MOID[null,null,null]".
        return "MOID[" + classname + "," + oid + "," + rid + "]";
    }
}
