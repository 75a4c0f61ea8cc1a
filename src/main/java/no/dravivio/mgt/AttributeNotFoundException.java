package no.dravivio.mgt;

import no.dravivio.common.msg.AxxException;

/**
 * Thrown when an attribute is not known to a managed object.
 */
public class AttributeNotFoundException extends AxxException {

    public AttributeNotFoundException(String message) {
        super(message);
    }
}
