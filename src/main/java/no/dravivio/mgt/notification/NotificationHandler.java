package no.dravivio.mgt.notification;

/**
 * Receives the notifications of the resources; the program binds it as "NotificationHandler".
 */
public interface NotificationHandler {

    /**
     * Gets one notification; handback is whatever object goes with it.
     */
    void handleNotification(Notification notification, Object handback);
}
