package no.dravivio.mgt;

import no.dravivio.common.msg.AxxException;

/**
 * Thrown when a managed object with the same id already exists.
 */
public class InstanceAlreadyExistsException extends AxxException {

    /**
     * Unchecked, like its base, so no throws clause is needed.
     */
    public InstanceAlreadyExistsException(String message) {
        super(message);
    }
}
