package no.dravivio.mgt.query_new;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.query.QueryPath;

/**
 * Loads the MOIDs of the query paths it accepts while the caller waits; a resource registers
 * its loaders with its SynchLoaderManager.
 */
public interface SynchLoader {

    /**
     * @return true when the loader follows relations, false when it loads single instances
     */
    boolean isRelationLoader();

    /**
     * Only a loader that accepts the path is asked to query it.
     */
    boolean accepts(QueryPath qp);

    /**
     * Called with the manager's resource, and only after accepts returned true for the path.
     */
    MOIDList queryMBeans(ManagedResource resource, QueryPath qp);

    /**
     * @return whether setting these attributes changes the tree that the path leads to
     */
    boolean isTreeEffectingAttribute(QueryPath qp, AttributeList attributes);
}
