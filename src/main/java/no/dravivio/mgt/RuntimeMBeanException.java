package no.dravivio.mgt;

import no.dravivio.common.msg.AxxException;
import no.dravivio.common.msg.Msg;

/**
 * Wraps a runtime exception thrown by a managed object.
 */
public class RuntimeMBeanException extends AxxException {

    public RuntimeMBeanException(RuntimeException cause) {
        // The message is the exception's toString, or "null" when it is null.
        super(new Msg(1, -10000, String.valueOf(cause), cause));
    }
}
