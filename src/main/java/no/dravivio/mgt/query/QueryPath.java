package no.dravivio.mgt.query;

import no.dravivio.mgt.MOID;

/**
 * A path of query steps; the first element gives where the path starts.
 */
public class QueryPath {

    private final QueryPathElement[] elements;

    /**
     * A path from one MOID to those related to it by any relation that match the other.
     */
    public QueryPath(MOID from, MOID to) {
        // The first element only gives the start; the second has no relation type or roles, so any
        // relation is followed.
        this(new QueryPathElement[] {new QueryPathElement(null, null, null, from, null),
                new QueryPathElement(null, null, null, to, null)});
    }

    public QueryPath(QueryPathElement[] elements) {
        // The array is kept, not copied. It needs at least one element, because
        // RelationServiceDBImpl.queryMBeans reads the first.
        this.elements = elements;
    }

    public QueryPathElement[] getQueryPathElements() {
        return elements;
    }
}
