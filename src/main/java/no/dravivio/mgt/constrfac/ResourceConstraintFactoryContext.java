package no.dravivio.mgt.constrfac;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintFactoryContext;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.ManagedResource;

/**
 * The context in which resource constraint factories make the constraints of one resource. It
 * caches the constraints they make, by constraint id.
 */
public class ResourceConstraintFactoryContext implements ConstraintFactoryContext {

    private final ConstraintRepository repository;
    private final ManagedResource resource;
    private final Map<String, AxxValueConstraint> cache = new HashMap<String, AxxValueConstraint>();
    /**
     * Holds the time each constraint was put, in wall-clock milliseconds. It is always updated
     * together with cache under the lock.
     */
    private final Map<String, Long> cachedAt = new HashMap<String, Long>();

    public ResourceConstraintFactoryContext(ConstraintRepository repository, ManagedResource resource) {
        this.repository = repository;
        this.resource = resource;
    }

    public ConstraintRepository getRepository() {
        return repository;
    }

    public ManagedResource getResource() {
        return resource;
    }

    public synchronized void putCachedConstraint(AxxValueConstraint constraint, String id) {
        // Replaces any entry of the id and restarts its age. Old entries are never removed, only
        // ignored once stale.
        cache.put(id, constraint);
        cachedAt.put(id, System.currentTimeMillis());
    }

    /**
     * @return the constraint cached under the id, or null when there is none or it is older than
     *         ttlMillis
     */
    public synchronized AxxValueConstraint getCachedConstraint(String id, long ttlMillis) {
        Long time = cachedAt.get(id);
        // An entry put at 1000 with a ttl of 500 is returned up to 1500 and is null from 1501. A
        // negative ttl never hits.
        if (time == null || System.currentTimeMillis() - time > ttlMillis) {
            return null;
        }
        // A null constraint that was put is returned as null even while it is fresh.
        return cache.get(id);
    }
}
