package no.dravivio.common.as;

import java.security.AccessController;

import javax.security.auth.Subject;

/**
 * Finds the Subject that code runs as.
 */
public final class SubjectUtil {

    /**
     * Not read-only and without principals at first; all callers share it, so changes to it are
     * seen everywhere.
     */
    private static final Subject SYSTEM_SUBJECT = new Subject();

    private SubjectUtil() {
    }

    /**
     * @return the one Subject of the system itself; it is writable, so its principals can be set
     */
    public static Subject getSystemSubject() {
        return SYSTEM_SUBJECT;
    }

    /**
     * @return the Subject of the current access control context, or null when there is none
     */
    @SuppressWarnings("removal")
    public static Subject getSubject() {
        // AccessController is deprecated for removal, hence the suppression.
        return Subject.getSubject(AccessController.getContext());
    }
}
