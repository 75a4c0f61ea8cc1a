package no.dravivio.mgt.query;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.QueryExp;

/**
 * A step of a query path: follow relations of a type from one role to another, to the MOIDs
 * that match the element's MOID. A null relation type or role matches any.
 */
public class QueryPathElement {

    private final String relationType;
    /**
     * roleFrom is the role the current MOID plays, and roleTo the role the MOIDs reached play.
     */
    private final String roleFrom;
    private final String roleTo;
    /**
     * The MOIDs this step reaches must match it; in the first element it is the starting MOID
     * itself.
     */
    private final MOID elementMOID;
    private final QueryExp queryExp;

    public QueryPathElement(String relationType, String roleFrom, String roleTo, MOID elementMOID, QueryExp queryExp) {
        this.relationType = relationType;
        this.roleFrom = roleFrom;
        this.roleTo = roleTo;
        this.elementMOID = elementMOID;
        this.queryExp = queryExp;
    }

    public String getRelationType() {
        return relationType;
    }

    public String getRoleFrom() {
        return roleFrom;
    }

    public String getRoleTo() {
        return roleTo;
    }

    public MOID getElementMOID() {
        return elementMOID;
    }

    public QueryExp getQueryExp() {
        return queryExp;
    }
}
