package no.dravivio.mgt.relation;

import no.dravivio.common.msg.AxxException;

/**
 * Thrown when no relation type has the given name.
 */
public class RelationTypeNotFoundException extends AxxException {

    /**
     * The message is handed to AxxException as it is.
     */
    public RelationTypeNotFoundException(String message) {
        super(message);
    }
}
