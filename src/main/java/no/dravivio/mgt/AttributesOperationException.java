package no.dravivio.mgt;

import no.dravivio.common.msg.AxxException;

/**
 * Thrown when an operation on a list of attributes gets wrong parameters.
 */
public class AttributesOperationException extends AxxException {

    public AttributesOperationException(String message) {
        super(message);
    }
}
