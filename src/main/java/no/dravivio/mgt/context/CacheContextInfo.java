package no.dravivio.mgt.context;

import java.util.Date;
import java.util.HashMap;

import no.dravivio.mgt.MOID;

/**
 * A cache context: named values kept for a root MOID, and the time it was made.
 */
public class CacheContextInfo extends HashMap<String, Object> {

    /**
     * Set when the object is made. The Date is returned as it is, so a caller can change it.
     */
    private final Date timeOfBirth = new Date();

    /**
     * @param root    the root of the context
     * @param context the descriptor of the context
     */
    public CacheContextInfo(MOID root, String context) {
    }

    public Date getTimeOfBirth() {
        return timeOfBirth;
    }

    public void set(String key, Object value) {
        // Replaces any earlier value of the key.
        put(key, value);
    }
}
