package no.dravivio.mgt.relation;

import no.dravivio.common.msg.AxxException;

/**
 * Thrown when a relation type cannot be added, e.g. when its name is taken.
 */
public class InvalidRelationTypeException extends AxxException {

    /**
     * The message is handed to AxxException as it is.
     */
    public InvalidRelationTypeException(String message) {
        super(message);
    }
}
