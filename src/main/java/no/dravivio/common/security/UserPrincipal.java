/*
 * Names a user as a serializable Principal whose equality and hash rest only on the name.
 */
package no.dravivio.common.security;

import java.io.Serializable;
import java.security.Principal;

/**
 * A user that a subject is.
 */
public class UserPrincipal implements Principal, Serializable {

    private final String name;

    public UserPrincipal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object obj) {
        // A RolePrincipal of the same name is never equal, so a user and a role named alike stay
        // distinct in sets; the name must be non-null.
        return obj instanceof UserPrincipal && name.equals(((UserPrincipal) obj).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return "UserPrincipal[" + name + "]";
    }
}
