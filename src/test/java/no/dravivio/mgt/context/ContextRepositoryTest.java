/*
 * Checks the ContextRepository singleton, which keeps one CacheContextInfo per root MOID and
 * descriptor, flags a context once it passes the warning age and replaces it once it passes the
 * invalidation age; both ages are shortened through the application profile for this class.
 */
package no.dravivio.mgt.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Properties;

import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.mgt.MOID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ContextRepositoryTest {

    private static final MOID ROOT = new MOID("NE", "1", null);

    @BeforeClass
    public static void profile() {
        Properties profile = new Properties();
        // 150 ms to warn, 400 ms to invalidate: one 250 ms sleep lands between them, two land past
        // both.
        profile.setProperty("ContextRepository.warningTime", "150");
        profile.setProperty("ContextRepository.invalidationTime", "400");
        ApplicationRunner.setCurrentProfile(profile);
    }

    @AfterClass
    public static void systemProfile() {
        ApplicationRunner.setCurrentProfile(null);
    }

    @Test
    public void contextIsKeptPerRootAndDescriptorUntilInvalidated() {
        ContextRepository repository = ContextRepository.getInstance();
        CacheContextInfo context = repository.getContext(ROOT, "nm", true);
        assertSame(context, repository.getContext(ROOT, "nm", true));
        // false means look up only, so an unknown descriptor gives null instead of a new context.
        assertNull(repository.getContext(ROOT, "other", false));
        assertNotSame(context, repository.getContext(new MOID("NE", "2", null), "nm", true));
        repository.invalidateContext(ROOT, "nm");
        assertNull(repository.getContext(ROOT, "nm", false));
    }

    @Test
    public void oldContextIsFlaggedThenReplaced() throws Exception {
        ContextRepository repository = ContextRepository.getInstance();
        // Own root, so contexts left under NE/1 by the other test in the shared singleton do not
        // interfere.
        MOID root = new MOID("NE", "3", null);
        CacheContextInfo context = repository.getContext(root, "nm", true);
        Thread.sleep(250);
        assertSame(context, repository.getContext(root, "nm", true));
        assertEquals(Boolean.TRUE, context.get("ContextRepository.hasWarnedAge"));
        Thread.sleep(250);
        assertNotSame(context, repository.getContext(root, "nm", true));
    }
}
