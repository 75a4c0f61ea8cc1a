package no.dravivio.mgt.notification;

import java.io.Serializable;

import no.dravivio.mgt.MOID;

/**
 * A notification from a managed object; its type is one of the NotificationType codes.
 */
public class Notification implements Serializable {

    /**
     * One of the NotificationType codes; this class does not check it.
     */
    private final int type;
    private final MOID source;
    /**
     * Set by the sender; this class checks neither its order nor its uniqueness.
     */
    private final long sequenceNumber;

    public Notification(int type, MOID source, long sequenceNumber) {
        this.type = type;
        this.source = source;
        this.sequenceNumber = sequenceNumber;
    }

    public int getType() {
        return type;
    }

    public MOID getSource() {
        return source;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }
}
