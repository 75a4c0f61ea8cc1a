package no.dravivio.common.val;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import no.dravivio.common.config.ContId;

/**
 * Holds constraint factories by constraint id, one repository per key. A constraint is made by
 * the factory found here or in a parent, always with this repository's factory context, so a
 * resource's repository makes equipment-wide constraints for that resource.
 */
public class ConstraintRepositoryImpl implements ConstraintRepository {

    /**
     * Holds one repository per key for the whole program. Entries are never removed; clear() only
     * empties one repository.
     */
    private static final Map<Object, ConstraintRepositoryImpl> INSTANCES = new HashMap<Object, ConstraintRepositoryImpl>();

    private final Map<String, ConstraintFactory> factories = new HashMap<String, ConstraintFactory>();
    /**
     * addParent takes no lock. The copy-on-write list keeps a lookup that is running meanwhile
     * consistent.
     */
    private final List<ConstraintRepositoryImpl> parents = new CopyOnWriteArrayList<ConstraintRepositoryImpl>();
    private ConstraintFactoryContext factoryContext;

    private ConstraintRepositoryImpl() {
    }

    /**
     * @return the repository of the name (e.g. an equipment type), made on first use
     */
    public static ConstraintRepository getInstance(String name) {
        return instance(name);
    }

    /**
     * @return the repository of the id, made on first use
     */
    public static ConstraintRepository getInstance(ContId id) {
        return instance(id);
    }

    /**
     * The lock makes callers who ask for the same key at once share one repository. Both
     * getInstance overloads use this map, and keys are compared by equals.
     */
    private static synchronized ConstraintRepositoryImpl instance(Object key) {
        return INSTANCES.computeIfAbsent(key, k -> new ConstraintRepositoryImpl());
    }

    public void setFactoryContext(ConstraintFactoryContext factoryContext) {
        this.factoryContext = factoryContext;
    }

    /**
     * Adds a repository whose factories this one uses too.
     */
    public void addParent(ConstraintRepositoryImpl parent) {
        parents.add(parent);
    }

    public synchronized void addConstraintFactory(String id, ConstraintFactory factory) {
        factories.put(id, factory);
    }

    public AxxValueConstraint getConstraint(String id) {
        ConstraintFactory factory = findFactory(id);
        // The factory runs outside the lock and gets this repository's context, even when it was
        // found in a parent.
        return factory == null ? null : factory.createConstraint(factoryContext);
    }

    private synchronized ConstraintFactory findFactory(String id) {
        // Own factories win. Parents are searched in the order added, each one's own parents
        // first, and the first match ends the search.
        ConstraintFactory factory = factories.get(id);
        for (int i = 0; factory == null && i < parents.size(); i++) {
            factory = parents.get(i).findFactory(id);
        }
        return factory;
    }

    /**
     * Drops the factories and the parents.
     */
    public synchronized void clear() {
        // Afterwards a repository that has this one as a parent finds nothing here.
        factories.clear();
        parents.clear();
    }
}
