package no.dravivio.mgt;

import no.dravivio.common.msg.AxxException;

/**
 * Thrown when an attribute value is not valid.
 */
public class InvalidAttributeValueException extends AxxException {

    /**
     * Unchecked, like its base, so no throws clause is needed.
     */
    public InvalidAttributeValueException(String message) {
        super(message);
    }
}
