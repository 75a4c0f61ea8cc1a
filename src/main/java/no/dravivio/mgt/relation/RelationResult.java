package no.dravivio.mgt.relation;

import no.dravivio.mgt.MOID;

/**
 * A MOID found by a relation query.
 */
public class RelationResult {

    private final MOID moid;

    /**
     * Keeps the MOID as given; null is not rejected.
     */
    public RelationResult(MOID moid) {
        this.moid = moid;
    }

    public MOID getMOID() {
        return moid;
    }
}
