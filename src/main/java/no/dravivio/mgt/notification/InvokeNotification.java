package no.dravivio.mgt.notification;

import no.dravivio.mgt.MOID;

/**
 * Notification carrying an event that concerns a table row.
 */
public class InvokeNotification extends Notification {
    
	/**
	 * Event constant for row invoke.
	 */
	public static final int ROW_INVOKE  = 0;

    private int       event;
    private MOID      rowMoid  = null;
    
	/**
	 * Creates a InvokeNotification object
	 */
    public InvokeNotification(MOID rowMoid, int event, long sequenceNumber) {
    	super(NotificationType.ROW_INVOKE,rowMoid,sequenceNumber);
        this.rowMoid = rowMoid;
        this.event = event;
    }
    
    /**
     * Returns the same MOID that was also handed to the superclass constructor.
     */
    public MOID getRow() {
        return rowMoid;
    }
    
    public int getEvent() {
        return event;
    }
}
