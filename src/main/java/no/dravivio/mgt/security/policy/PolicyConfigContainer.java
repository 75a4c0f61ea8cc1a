package no.dravivio.mgt.security.policy;

import java.security.Permission;
import java.security.PermissionCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.common.config.AbstractConfigContainer;
import no.dravivio.common.config.ConfigContainer;
import no.dravivio.mgt.security.CollectionDefinition;
import no.dravivio.mgt.security.NegatablePermissionCollection;

import org.apache.commons.collections.Transformer;

/**
 * The policy of one principal name: a CollectionDefinition of permissions per principal class,
 * the transformers that make the permissions a permission implies, and the containers that
 * this one includes.
 */
public class PolicyConfigContainer extends AbstractConfigContainer<CollectionDefinition> {

    /**
     * Both lists are guarded by this container's lock; getters hand out copies.
     */
    private final Map<Class<?>, List<Transformer>> implyTransformers = new HashMap<Class<?>, List<Transformer>>();
    private final List<ConfigContainer<CollectionDefinition>> including = new ArrayList<ConfigContainer<CollectionDefinition>>();

    public PolicyConfigContainer(String name) {
        super(name);
    }

    /**
     * Grants the permission to the principals of the class.
     */
    public synchronized void add(String roleClass, Permission permission) {
        CollectionDefinition definition = get(roleClass);
        if (definition == null) {
            definition = new CollectionDefinition(roleClass);
        }
        definition.add(permission);
        // Put back in both cases; for a new definition, this is what stores it.
        put(roleClass, definition);
    }

    /**
     * Takes the permission from the principals of the class.
     */
    public synchronized void remove(String roleClass, Permission permission) {
        CollectionDefinition definition = get(roleClass);
        if (definition != null) {
            definition.remove(permission);
            // Put back after the change, as add does.
            put(roleClass, definition);
        }
    }

    /**
     * @return the permissions of the principals of the class; empty when none are granted
     */
    public PermissionCollection getPermissions(String roleClass) {
        CollectionDefinition definition = get(roleClass);
        // The empty collection is new on each call and is not stored, so adding to it grants
        // nothing.
        return definition == null ? new NegatablePermissionCollection() : definition;
    }

    /**
     * Registers a transformer that makes, from a permission of the class, a permission it
     * implies (or null for none).
     */
    public synchronized void addImplyTransformer(Class<? extends Permission> permissionClass, Transformer transformer) {
        // Keyed by the exact class, so transformers added for a superclass are not found for its
        // subclasses.
        implyTransformers.computeIfAbsent(permissionClass, c -> new ArrayList<Transformer>()).add(transformer);
    }

    /**
     * @return the transformers for the class of the permission, or null when there are none
     */
    public synchronized Collection<Transformer> getImplyTransformers(Permission permission) {
        List<Transformer> transformers = implyTransformers.get(permission.getClass());
        // A copy, so the caller may iterate while transformers are added; this gives null rather
        // than an empty list when there are none.
        return transformers == null ? null : new ArrayList<Transformer>(transformers);
    }

    public synchronized void include(ConfigContainer<CollectionDefinition> container) {
        // Kept in the order included; the same container may be added more than once.
        including.add(container);
    }

    /**
     * @return the containers this one includes
     */
    public synchronized Collection<ConfigContainer<CollectionDefinition>> getIncluding() {
        // The copy is taken under the lock, so later includes do not show in it.
        return new ArrayList<ConfigContainer<CollectionDefinition>>(including);
    }
}
