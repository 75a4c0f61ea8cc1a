package no.dravivio.mgt;

import no.dravivio.common.msg.AxxException;

/**
 * Thrown when a managed object or resource is not found.
 */
public class InstanceNotFoundException extends AxxException {

    /**
     * Unchecked, like its base, so no throws clause is needed.
     */
    public InstanceNotFoundException(String message) {
        super(message);
    }
}
