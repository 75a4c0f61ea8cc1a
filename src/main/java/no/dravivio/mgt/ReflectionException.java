package no.dravivio.mgt;

import no.dravivio.common.msg.AxxException;
import no.dravivio.common.msg.Msg;

/**
 * Wraps an exception raised while a managed object is made or called by reflection.
 */
public class ReflectionException extends AxxException {

    public ReflectionException(Exception cause) {
        // The message is the cause's toString, e.g. "java.io.IOException: disk", or "null" when
        // the cause is null.
        super(new Msg(1, -10000, String.valueOf(cause), cause));
    }
}
