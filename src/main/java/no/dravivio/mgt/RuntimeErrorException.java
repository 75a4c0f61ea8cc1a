package no.dravivio.mgt;

import no.dravivio.common.msg.AxxException;
import no.dravivio.common.msg.Msg;

/**
 * Wraps an error thrown by a managed object.
 */
public class RuntimeErrorException extends AxxException {

    public RuntimeErrorException(Error cause) {
        // The message is the error's toString, or "null" when it is null.
        super(new Msg(1, -10000, String.valueOf(cause), cause));
    }
}
