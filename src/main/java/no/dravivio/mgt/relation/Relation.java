package no.dravivio.mgt.relation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import no.dravivio.mgt.MOID;

/**
 * A relation of a type between MOIDs, each playing one or more roles.
 */
public class Relation implements Serializable {

    private final String id;
    private final String relationTypeName;
    /**
     * Per MOID, the roles it plays in the order they were added; a role added twice is listed
     * twice.
     */
    private final HashMap<MOID, ArrayList<String>> referencedMBeans = new HashMap<MOID, ArrayList<String>>();

    public Relation(String id, String relationTypeName) {
        this.id = id;
        this.relationTypeName = relationTypeName;
    }

    public String getId() {
        return id;
    }

    public String getRelationTypeName() {
        return relationTypeName;
    }

    /**
     * Adds the role to those the MOID plays in the relation.
     */
    public void addReferencedMBean(MOID moid, String roleName) {
        referencedMBeans.computeIfAbsent(moid, m -> new ArrayList<String>()).add(roleName);
    }

    /**
     * @return each MOID of the relation with the list of its roles
     */
    public HashMap<MOID, ArrayList<String>> getReferencedMBeans() {
        // The live map, not a copy; changing it changes the relation.
        return referencedMBeans;
    }
}
