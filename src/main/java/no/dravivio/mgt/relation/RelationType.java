package no.dravivio.mgt.relation;

import java.io.Serializable;

/**
 * A type of relation, e.g. "contains".
 */
public class RelationType implements Serializable {

    private final String name;

    public RelationType(String name) {
        // Relation types are looked up and removed by this name.
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
