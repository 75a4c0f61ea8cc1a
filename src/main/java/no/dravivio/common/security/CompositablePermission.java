package no.dravivio.common.security;

import java.security.Permission;

/**
 * A permission made of other permissions; it is granted when every element is.
 */
public interface CompositablePermission {

    /**
     * Returns the parts of the composite; by the rule above, every one must be granted.
     */
    Permission[] getCompositeElements();
}
