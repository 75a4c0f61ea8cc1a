/*
 * Tests PrincipalFunctionPolicy, which answers implies(ProtectionDomain, Permission) for the
 * Subject in the current access-control context. setUp binds a ConfigManager whose "policy" type
 * manager holds PolicyConfigContainer objects named after principals; addPermission stores grants
 * in them. Checks run inside Subject.doAs so the policy sees the subject. The tests cover several
 * roles, system and absent subjects, composite permissions, imply transformers, removal, cache
 * refresh, a container that includes its own name, and a missing policy configuration.
 */
package no.dravivio.mgt.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.BasicPermission;
import java.security.Permission;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import javax.security.auth.Subject;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.config.ConfigManagerImpl;
import no.dravivio.common.config.ConfigTypeManagerImpl;
import no.dravivio.common.security.CompositablePermission;
import no.dravivio.common.security.RolePrincipal;
import no.dravivio.common.security.UserPrincipal;
import no.dravivio.mgt.security.policy.PolicyConfigContainer;

import org.junit.Before;
import org.junit.Test;

public class PrincipalFunctionPolicyTest {

    /** A permission granted only when both of its elements are. */
    private static class ReadAndWrite extends BasicPermission implements CompositablePermission {
        ReadAndWrite() {
            super("alarm.readwrite");
        }

        /**
         * READ and WRITE are static fields of the outer class, set when that class is initialized
         * and so before any ReadAndWrite can be built.
         */
        public Permission[] getCompositeElements() {
            return new Permission[] {READ, WRITE};
        }
    }

    /**
     * Both are BasicPermission names with no wildcard, so neither implies the other.
     */
    private static final Permission READ = new RuntimePermission("alarm.read");
    private static final Permission WRITE = new RuntimePermission("alarm.write");
    private static final RolePrincipal OPERATOR = new RolePrincipal("operator");

    private ConfigTypeManagerImpl policies;
    private PrincipalFunctionPolicy policy;

    @Before
    public void setUp() {
        ConfigManagerImpl config = new ConfigManagerImpl();
        policies = new ConfigTypeManagerImpl("policy", PolicyConfigContainer.class);
        config.put("policy", policies);
        ServiceLocator.getInstance().bind("ConfigManager", config);
        // The policy is built after the binding, so it can reach the policy type manager; the last
        // test binds a different ConfigManager before building its own instance.
        policy = new PrincipalFunctionPolicy();
    }

    private static Subject subject(Principal principal) {
        // A writable subject with a single principal and no credentials.
        return new Subject(false, Collections.singleton(principal), Collections.emptySet(), Collections.emptySet());
    }

    /** Asks the policy as the subject, in a new domain so no earlier answer is cached. */
    private boolean implies(Subject subject, Permission permission) {
        // The cast picks the PrivilegedAction overload of doAs, because the lambda would also fit
        // PrivilegedExceptionAction.
        return Subject.doAs(subject, (PrivilegedAction<Boolean>) () ->
                policy.implies(new ProtectionDomain(null, null), permission));
    }

    @Test
    public void subjectGetsWhatItsContainerGrants() {
        // The grant goes into the container named "operator", the one fetched later with
        // getContainer("operator").
        policy.addPermission(OPERATOR, READ);
        assertTrue(implies(subject(OPERATOR), READ));
        assertFalse(implies(subject(OPERATOR), WRITE));
    }

    @Test
    public void systemSubjectAndNoSubjectGetEverything() {
        assertTrue(implies(SubjectUtil.getSystemSubject(), WRITE));
        assertTrue(implies(subject(new RolePrincipal("system")), WRITE));
        // Outside doAs there is no subject, and the check still grants WRITE without any grant.
        assertTrue(policy.implies(new ProtectionDomain(null, null), WRITE));
    }

    @Test
    public void everyRoleOfTheSubjectCounts() {
        policy.addPermission(new RolePrincipal("viewer"), READ);
        // Only viewer holds READ, and the LinkedHashSet puts operator first, so the check must go
        // on past a principal that lacks the permission.
        Subject both = new Subject(false, new LinkedHashSet<Principal>(Arrays.asList(OPERATOR, new RolePrincipal("viewer"))),
                Collections.emptySet(), Collections.emptySet());
        assertTrue(implies(both, READ));
    }

    @Test
    public void compositeIsGrantedOnlyWhenEveryElementIs() {
        policy.addPermission(OPERATOR, READ);
        // With only READ granted, the composite is refused; it is granted once WRITE is added too.
        assertFalse(implies(subject(OPERATOR), new ReadAndWrite()));
        policy.addPermission(OPERATOR, WRITE);
        assertTrue(implies(subject(OPERATOR), new ReadAndWrite()));
    }

    @Test
    public void impliedPermissionIsCheckedToo() {
        policy.addPermission(OPERATOR, READ);
        ((PolicyConfigContainer) policies.getContainer("operator")).addImplyTransformer(RuntimePermission.class,
                p -> READ.equals(p) ? new RuntimePermission("alarm.ack") : null);
        // With the transformer in place, holding READ is no longer enough; the derived alarm.ack
        // must also be granted.
        assertFalse(implies(subject(OPERATOR), READ));
        policy.addPermission(OPERATOR, new RuntimePermission("alarm.ack"));
        assertTrue(implies(subject(OPERATOR), READ));
    }

    @Test
    public void removePermissionTakesThatPermissionAway() {
        policy.addPermission(OPERATOR, READ);
        policy.addPermission(OPERATOR, WRITE);
        policy.removePermission(OPERATOR, READ);
        assertFalse(implies(subject(OPERATOR), READ));
        assertTrue(implies(subject(OPERATOR), WRITE));
        // removePermissions clears every grant of the principal, so WRITE goes as well.
        policy.removePermissions(OPERATOR);
        assertFalse(implies(subject(OPERATOR), WRITE));
    }

    @Test
    public void collectionForAPermissionIsFoundAgainAfterRefresh() {
        policy.addPermission(OPERATOR, READ);
        // The collection is named after the principal's class, here RolePrincipal.
        assertEquals(RolePrincipal.class.getName(), policy.getCollectionFor(READ).getName());
        assertNull(policy.getCollectionFor(WRITE));
        // a new collection in an existing container is not seen until the caches are dropped
        policy.addPermission(new UserPrincipal("operator"), WRITE);
        assertNull(policy.getCollectionFor(WRITE));
        policy.refresh();
        assertEquals(UserPrincipal.class.getName(), policy.getCollectionFor(WRITE).getName());
        // a new container updates the type manager, which drops them too
        policy.addPermission(new RolePrincipal("admin"), new RuntimePermission("admin"));
        assertEquals(RolePrincipal.class.getName(), policy.getCollectionFor(new RuntimePermission("admin")).getName());
    }

    @Test
    public void containerIncludingOneOfItsOwnNameIsSkipped() {
        policy.addPermission(OPERATOR, READ);
        PolicyConfigContainer operator = (PolicyConfigContainer) policies.getContainer("operator");
        // The included container has the same name as the one including it.
        operator.include(new PolicyConfigContainer("operator"));
        policy.refresh();
        // After the refresh, even READ, granted directly to operator, is refused.
        assertFalse(implies(subject(OPERATOR), READ));
    }

    @Test
    public void withoutPolicyTypeManagerThePolicyStillAnswers() {
        // This ConfigManager has no "policy" type manager.
        ServiceLocator.getInstance().bind("ConfigManager", new ConfigManagerImpl());
        PrincipalFunctionPolicy disabled = new PrincipalFunctionPolicy();
        // Without the configuration the policy refuses instead of failing, and getCollectionFor
        // returns null.
        assertFalse(Subject.doAs(subject(OPERATOR), (PrivilegedAction<Boolean>) () ->
                disabled.implies(new ProtectionDomain(null, null), READ)));
        assertNull(disabled.getCollectionFor(READ));
    }
}
