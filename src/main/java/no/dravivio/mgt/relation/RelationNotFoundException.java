package no.dravivio.mgt.relation;

import no.dravivio.common.msg.AxxException;

/**
 * Thrown when no relation has the given id.
 */
public class RelationNotFoundException extends AxxException {

    /**
     * The message is handed to AxxException as it is.
     */
    public RelationNotFoundException(String message) {
        super(message);
    }
}
