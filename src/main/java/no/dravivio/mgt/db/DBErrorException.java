package no.dravivio.mgt.db;

import no.dravivio.common.msg.AxxException;

/**
 * Thrown when a database cannot do what it was asked.
 */
public class DBErrorException extends AxxException {

    /**
     * The message is handed to AxxException as it is.
     */
    public DBErrorException(String message) {
        super(message);
    }
}
