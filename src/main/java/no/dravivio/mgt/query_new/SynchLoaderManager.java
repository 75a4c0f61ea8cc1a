package no.dravivio.mgt.query_new;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.query.QueryPath;

/**
 * The synchronous loaders of a resource.
 */
public class SynchLoaderManager {

    private final ManagedResource resource;
    /**
     * Copy-on-write, so loaders can be added while queries iterate; the order of adding decides
     * which loader wins.
     */
    private final List<SynchLoader> loaders = new CopyOnWriteArrayList<SynchLoader>();

    public SynchLoaderManager(ManagedResource resource) {
        this.resource = resource;
    }

    public void addLoader(SynchLoader loader) {
        loaders.add(loader);
    }

    public boolean hasRelationLoader(QueryPath qp) {
        return find(qp, true) != null;
    }

    public boolean hasInstanceLoader(QueryPath qp) {
        return find(qp, false) != null;
    }

    /**
     * Returns the first loader added that is of the kind asked for and accepts the path.
     */
    private SynchLoader find(QueryPath qp, boolean relation) {
        for (SynchLoader loader : loaders) {
            if (loader.isRelationLoader() == relation && loader.accepts(qp)) {
                return loader;
            }
        }
        return null;
    }

    /**
     * @return the MOIDs from the relation loader that accepts the path, else from the instance
     *         loader that does; empty when none does
     */
    public MOIDList queryMBeans(QueryPath qp) {
        // Relation loaders come first; an instance loader is used only when no relation loader
        // accepts.
        SynchLoader loader = find(qp, true);
        if (loader == null) {
            loader = find(qp, false);
        }
        // Gives an empty list, never null, when no loader accepts.
        return loader == null ? new MOIDList() : loader.queryMBeans(resource, qp);
    }

    /**
     * @return whether any loader finds that the attributes change the tree of the path
     */
    public boolean isTreeEffectingAttribute(QueryPath qp, AttributeList attributes) {
        // Every loader is asked, not only those that accept the path.
        for (SynchLoader loader : loaders) {
            if (loader.isTreeEffectingAttribute(qp, attributes)) {
                return true;
            }
        }
        return false;
    }
}
