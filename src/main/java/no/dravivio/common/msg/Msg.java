/*
 * Holds an immutable message whose text and cause feed AxxException, while severity and code
 * appear only in toString.
 */
package no.dravivio.common.msg;

/**
 * A message with a severity, a code, a text and an optional cause.
 */
public class Msg {

    private final int severity;
    private final int code;
    private final String text;
    private final Throwable cause;

    public Msg(int severity, int code, String text) {
        // Passes a null cause, so getCause returns null for messages built this way.
        this(severity, code, text, null);
    }

    public Msg(int severity, int code, String text, Throwable cause) {
        this.severity = severity;
        this.code = code;
        this.text = text;
        this.cause = cause;
    }

    public String getText() {
        return text;
    }

    public Throwable getCause() {
        return cause;
    }

    public String toString() {
        // Severity 1, code -10000 and text "x" render as "[1/-10000] x".
        return "[" + severity + "/" + code + "] " + text;
    }
}
