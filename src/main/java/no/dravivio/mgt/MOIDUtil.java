package no.dravivio.mgt;

/**
 * Helpers for MOIDs.
 */
public final class MOIDUtil {

    private MOIDUtil() {
    }

    /**
     * @return the text of the object id, or null when there is none
     */
    public static String getIndexPart(MOID moid) {
        // The MOID must not be null.
        return moid.getObjectId() == null ? null : moid.getObjectId().getId();
    }

    /**
     * Matches a MOID against a pattern, where a null or "*" class name, a null object id and a
     * null resource id match anything.
     */
    public static boolean matches(MOID pattern, MOID moid) {
        String classname = pattern.getClassname();
        // For example, a pattern with class "*", a null object id and the RID "R1" matches every
        // object of that resource. The object id and resource id must be equal to match, and the
        // MOID must not be null.
        return (classname == null || "*".equals(classname) || classname.equals(moid.getClassname()))
                && (pattern.getObjectId() == null || pattern.getObjectId().equals(moid.getObjectId()))
                && (pattern.getResourceId() == null || pattern.getResourceId().equals(moid.getResourceId()));
    }
}
