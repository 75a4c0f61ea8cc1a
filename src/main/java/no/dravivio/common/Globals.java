package no.dravivio.common;

/**
 * Settings shared by the whole program.
 */
public final class Globals {

    private Globals() {
    }

    /**
     * @return the user data directory: the system property "user.data.dir", or else the working
     *         directory
     */
    public static String getUserDataDir() {
        // "user.dir" is the working directory the JVM was started in.
        return System.getProperty("user.data.dir", System.getProperty("user.dir"));
    }
}
