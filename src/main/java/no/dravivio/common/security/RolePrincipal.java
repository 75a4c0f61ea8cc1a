/*
 * Names a role as a serializable Principal whose equality and hash rest only on the name.
 */
package no.dravivio.common.security;

import java.io.Serializable;
import java.security.Principal;

/**
 * A role that a subject has, e.g. "operator".
 */
public class RolePrincipal implements Principal, Serializable {

    private final String name;

    public RolePrincipal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object obj) {
        // A UserPrincipal of the same name is never equal, and the name must be non-null because
        // equals and hashCode dereference it.
        return obj instanceof RolePrincipal && name.equals(((RolePrincipal) obj).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return "RolePrincipal[" + name + "]";
    }
}
