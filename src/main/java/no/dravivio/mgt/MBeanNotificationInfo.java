/*
 * Describes a notification by name, type list and description, all fixed at construction.
 */
package no.dravivio.mgt;

/**
 * Describes a notification that an MBean sends.
 */
public class MBeanNotificationInfo {

    private final String name;
    private final String[] notifTypes;
    private final String description;

    public MBeanNotificationInfo(String name, String[] notifTypes, String description) {
        this.name = name;
        this.notifTypes = notifTypes;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the array it was given, so a caller that changes its elements changes this
     * description too.
     */
    public String[] getNotifTypes() {
        return notifTypes;
    }

    public String getDescription() {
        return description;
    }
}
