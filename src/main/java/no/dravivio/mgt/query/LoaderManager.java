package no.dravivio.mgt.query;

import no.dravivio.mgt.MOIDList;

/**
 * Loads the MOIDs of query paths from the managed equipment; a resource sets its own.
 */
public interface LoaderManager {

    MOIDList queryMBeans(QueryPath qp);
}
