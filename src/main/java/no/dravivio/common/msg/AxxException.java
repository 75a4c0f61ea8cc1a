package no.dravivio.common.msg;

/**
 * Base of the framework's exceptions. It is unchecked, so callers handle only what they can.
 */
public class AxxException extends RuntimeException {

    /**
     * Unchecked, so callers need no throws clause for it.
     */
    public AxxException(String message) {
        super(message);
    }

    /**
     * Takes the message and the cause from the given Msg.
     */
    public AxxException(Msg msg) {
        // The Msg must not be null; its cause may be null.
        super(msg.getText(), msg.getCause());
    }
}
