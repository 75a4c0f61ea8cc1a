/*
 * Holds permissions in a copy-on-write list, so implies and elements walk a snapshot while add and
 * remove change it.
 */
package no.dravivio.mgt.security;

import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A collection of permissions of any classes; it implies a permission when one of them does.
 */
public class NegatablePermissionCollection extends PermissionCollection {

    private final List<Permission> permissions = new CopyOnWriteArrayList<Permission>();

    public void add(Permission permission) {
        if (isReadOnly()) {
            throw new SecurityException("Collection is read-only");
        }
        // Duplicates are kept, and remove then drops only the first equal one.
        permissions.add(permission);
    }

    /**
     * Removes the permission, when held.
     */
    public void remove(Permission permission) {
        permissions.remove(permission);
    }

    public boolean implies(Permission permission) {
        // Checks held permissions in the order added, stopping at the first that implies; an empty
        // collection implies nothing.
        for (Permission held : permissions) {
            if (held.implies(permission)) {
                return true;
            }
        }
        return false;
    }

    public Enumeration<Permission> elements() {
        return Collections.enumeration(permissions);
    }
}
