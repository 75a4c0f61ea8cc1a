/*
 * A NegatablePermissionCollection with a name; PolicyConfigContainer names each one by its
 * principal class.
 */
package no.dravivio.mgt.security;

/**
 * A named set of permissions.
 */
public class CollectionDefinition extends NegatablePermissionCollection {

    private final String name;

    public CollectionDefinition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
