package no.dravivio.common.as;

import java.util.Properties;

/**
 * Holds the profile the program runs with.
 */
public final class ApplicationRunner {

    private static Properties currentProfile = null;

    private ApplicationRunner() {
    }

    /**
     * @return the running profile's properties: the system properties until one is set
     */
    public static synchronized Properties getCurrentProfile() {
        // The live system properties are returned, not a copy. Setting null goes back to them.
        return currentProfile == null ? System.getProperties() : currentProfile;
    }

    public static synchronized void setCurrentProfile(Properties profile) {
        currentProfile = profile;
    }
}
