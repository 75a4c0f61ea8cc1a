package no.dravivio.mgt;

import no.dravivio.common.msg.AxxException;
import no.dravivio.common.msg.Msg;

/**
 * Wraps a checked exception thrown by a managed object, e.g. from its constructor.
 */
public class MBeanException extends AxxException {

    public MBeanException(Exception cause, String message) {
        // Severity 1 and code -10000 are shared with the other wrapper exceptions, so the code
        // alone does not tell them apart.
        super(new Msg(1, -10000, message, cause));
    }
}
