/*
 * Checks AbstractManagedResource through TestResource: the databases init plugs in, notification
 * delivery, feature states, batch row operations and their failures, how queries are routed among
 * synchronous loaders, the loader manager, the container database and the relation database, the
 * background path query after a tree-affecting change, and shutdown. setUp binds a
 * NotificationHandler in the ServiceLocator that appends to received, then initialises a fresh
 * resource with its own relation database path; tearDown unbinds the handler so it does not
 * outlive the test's list.
 */
package no.dravivio.mgt.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigManagerImpl;
import no.dravivio.common.config.ConfigTypeManagerImpl;
import no.dravivio.common.feature.Feature;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MBeanRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.db.MemoryDBImpl;
import no.dravivio.mgt.db.SerializableDbImpl;
import no.dravivio.mgt.notification.InvokeNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.SequenceNumberGenerator;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;
import no.dravivio.mgt.query_new.SynchLoader;
import no.dravivio.mgt.relation.Relation;
import no.dravivio.mgt.relation.RelationServiceDBImpl;
import no.dravivio.mgt.relation.RelationType;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AbstractManagedResourceTest {

    private static final String DDMB = DefaultDynamicMBean.class.getName();
    /**
     * Each call yields a new anonymous MBeanRepository that overrides nothing.
     */
    private static final MBeanContainer CONTAINER = () -> new MBeanRepository() { };

    /** A synchronous loader that answers every path with its MOIDs. */
    private static class Loader implements SynchLoader {
        /**
         * Answer of isRelationLoader, so a test can add either kind of loader.
         */
        private final boolean relation;
        private final MOIDList moids;

        Loader(boolean relation, MOIDList moids) {
            this.relation = relation;
            this.moids = moids;
        }

        public boolean isRelationLoader() {
            return relation;
        }

        public boolean accepts(QueryPath qp) {
            return true;
        }

        public MOIDList queryMBeans(ManagedResource resource, QueryPath qp) {
            return moids;
        }

        /**
         * Only a non-null "parent" counts as changing the tree; the pool test relies on this to
         * tell its two updates apart.
         */
        public boolean isTreeEffectingAttribute(QueryPath qp, AttributeList attributes) {
            return attributes.getValue("parent") != null;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by the bound handler; tests count delivered notifications here.
     */
    private final List<Notification> received = new ArrayList<Notification>();
    private TestResource resource;

    @Before
    public void setUp() {
        // The handler ignores the handback and just records the notification.
        ServiceLocator.getInstance().bind("NotificationHandler", (NotificationHandler) (n, handback) -> received.add(n));
        resource = new TestResource("R1", "EQ1");
        // The relation path gets a nanoTime suffix, so relations stored by one test stay out of
        // the next.
        Properties props = new Properties();
        // relative to the working directory
        props.setProperty("Relation.db.path", "rel-" + System.nanoTime());
        resource.init(props, CONTAINER);
    }

    @After
    public void tearDown() {
        ServiceLocator.getInstance().bind("NotificationHandler", null);
    }

    private static MOIDList list(MOID... moids) {
        MOIDList result = new MOIDList();
        result.addAll(Arrays.asList(moids));
        return result;
    }

    @Test
    public void initPlugsInTheDefaultDatabasesAndNotificationsReachTheHandler() {
        // Null equipment type and empty properties, so only the defaults apply.
        TestResource plain = new TestResource("R2", null);
        plain.init(new Properties(), CONTAINER);
        assertTrue(plain.getContainerDB() instanceof MemoryDBImpl);
        assertTrue(plain.getRelationDB() instanceof RelationServiceDBImpl);

        MOID row = new MOID("Row", "1", new RID("R1"));
        resource.sendNotification(new InvokeNotification(row, InvokeNotification.ROW_INVOKE,
                SequenceNumberGenerator.getInstance().getSequnceNumber()));
        // The notification reached the handler bound in setUp, carrying the very row object.
        assertEquals(1, received.size());
        assertSame(row, ((InvokeNotification) received.get(0)).getRow());

        // With the handler unbound and the resource re-initialised, sending must neither fail nor
        // reach the old list.
        ServiceLocator.getInstance().bind("NotificationHandler", null);
        plain.init(new Properties(), CONTAINER);
        plain.sendNotification(new Notification(0, row, 1));
        assertEquals(1, received.size());
    }

    @Test
    public void initPlugsInTheDatabaseClassOfTheProperties() {
        Properties props = new Properties();
        // Names the database class to plug in; its path points at the temporary folder.
        props.setProperty("MBean.db.class", SerializableDbImpl.class.getName());
        props.setProperty("MBean.db.path", tmp.getRoot().getPath());
        resource.init(props, CONTAINER);
        assertTrue(resource.getContainerDB() instanceof SerializableDbImpl);
        assertEquals(new RID("DBResource"), resource.getContainerDB().getMResource(new RID("DBResource")).getRID());
    }

    @Test
    public void featuresKeepLockedStatesAndTakeStatesSetBeforeThey() {
        // The second argument acts as the enabled state and the third as a lock: a starts enabled
        // and open, b disabled and locked, so only a is listed by getFeatures(true).
        resource.addFeature(new Feature("a", true, false));
        resource.addFeature(new Feature("b", false, true));
        assertEquals(Arrays.asList("a"), new ArrayList<String>(resource.getFeatures(true).keySet()));
        // b's lock keeps it disabled while a is switched off, leaving no enabled feature.
        resource.setFeatureEnabled("b", true);
        resource.setFeatureEnabled("a", false);
        assertTrue(resource.getFeatures(true).isEmpty());
        // A state set for a feature not yet known is kept and applied when it arrives, overriding
        // c's own enabled flag.
        resource.setFeatureEnabled("c", false);
        resource.addFeature(new Feature("c", true, false));
        assertFalse(resource.getFeatures(false).getFeature("c").isEnabled());
    }

    @Test
    public void featuresFollowTheConfigContainerUntilShutdown() {
        ConfigManagerImpl config = new ConfigManagerImpl();
        config.put("features", new ConfigTypeManagerImpl("features"));
        // Features come from the "features" type manager of the ConfigManager bound here, in the
        // container named after the equipment type EQ1.
        ServiceLocator.getInstance().bind("ConfigManager", config);
        ConfigContainer<Feature> container = config.getTypeManager("features").getContainer("EQ1", true);
        Feature x = new Feature("x", true, false);
        container.put("x", x);

        resource.initFeatures();
        // The resource holds its own copy of each feature, not the container's object.
        assertNotSame(x, resource.getFeatures(false).getFeature("x"));
        // Features put into the container after initFeatures still show up.
        container.put("y", new Feature("y", true, false));
        assertEquals(Arrays.asList("x", "y"), new ArrayList<String>(resource.getFeatures(true).keySet()));

        resource.shutdown(false);
        // After shutdown the resource stops following the container.
        container.put("z", new Feature("z", true, false));
        assertFalse(resource.getFeatures(false).containsKey("z"));
    }

    @Test
    public void addRowsAndDeleteRowsStopAtTheFirstFailure() {
        AttributeList good = new AttributeList();
        AttributeList bad = new AttributeList();
        bad.add("fail", true);
        // The refused second row ends the batch: the iterator yields the first MOID, then the
        // exception itself as an element, and the third row is never added, so rows has one entry.
        Object[] added = resource.addRows(null, Arrays.asList(good, bad, good), "Card").next_n(10);
        assertEquals(2, added.length);
        assertEquals(new MOID("Card", "1", new RID("R1")), added[0]);
        assertTrue(added[1] instanceof IllegalArgumentException);
        assertEquals(1, resource.rows.size());

        // Same MOID three times: the first delete works, the second yields
        // InstanceNotFoundException, the third is not tried.
        Object[] deleted = resource.deleteRows(list((MOID) added[0], (MOID) added[0], (MOID) added[0]), "Card").next_n(10);
        assertEquals(2, deleted.length);
        assertTrue(deleted[1] instanceof InstanceNotFoundException);
    }

    @Test
    public void editRowsGoesPastAFailureAndThrowsItInItsPlace() {
        DefaultDynamicMBean one = (DefaultDynamicMBean) resource.getContainerDB().create(new MOID(DDMB, null, null));
        DefaultDynamicMBean two = (DefaultDynamicMBean) resource.getContainerDB().create(new MOID(DDMB, null, null));
        AttributeList attrs = new AttributeList();
        attrs.add("speed", 10);
        // The middle entry names a bean never created. next_n returns results up to a failure, the
        // following call throws it, and the call after that goes on with the rest, so both real
        // beans are edited.
        AxxIterator edited = resource.editRows(new MoAttributeList[] {new MoAttributeList(one.getId(), attrs),
                new MoAttributeList(new MOID(DDMB, "99", new RID("DBResource")), attrs),
                new MoAttributeList(two.getId(), attrs)});
        assertEquals(Arrays.asList(one.getId()), Arrays.asList(edited.next_n(10)));
        try {
            edited.next_n(10);
            fail();
        } catch (InstanceNotFoundException expected) {
        }
        assertEquals(Arrays.asList(two.getId()), Arrays.asList(edited.next_n(10)));
        assertEquals(10, one.getAttributes().getValue("speed"));
        assertEquals(10, two.getAttributes().getValue("speed"));
    }

    @Test
    public void nodeQueriesGoToTheContainerDbAndPathsToTheRelationDb() {
        MOID bean = resource.getContainerDB().create(new MOID(DDMB, null, null)).getId();
        // A plain MOID query is answered by the container database.
        assertEquals(list(bean), resource.queryMBeans(new MOID(DDMB, null, null)));
        assertTrue(resource.exists(bean));
        assertFalse(resource.exists(new MOID(DDMB, "99", null)));

        MOID card = new MOID("Card", "1", new RID("R1"));
        resource.getRelationDB().addRelationType(new RelationType("contains"));
        // Relation rel1 of type contains, with bean in role parent and card in role child.
        Relation rel = new Relation("rel1", "contains");
        rel.addReferencedMBean(bean, "parent");
        rel.addReferencedMBean(card, "child");
        resource.getRelationDB().addRelation(rel);
        // Start at bean, follow contains from parent to child, keep only class Card.
        QueryPath path = new QueryPath(new QueryPathElement[] {new QueryPathElement(null, null, null, bean, null),
                new QueryPathElement("contains", "parent", "child", new MOID("Card", null, null), null)});
        assertEquals(list(card), resource.queryMBeans(path));
        assertEquals(list(card), resource.queryMBeans(new QueryPath(bean, new MOID("*", null, null))));
    }

    @Test
    public void synchLoaderTakesPrecedenceOverTheLoaderManagerAndTheDatabases() {
        MOID fromManager = new MOID("Card", "2", null);
        // A loader manager overrides the container database for this node query.
        resource.setLoaderManager(qp -> list(fromManager));
        assertEquals(list(fromManager), resource.queryMBeans(new MOID(DDMB, null, null)));
        MOID fromLoader = new MOID("Card", "1", null);
        // A synchronous loader that accepts every path wins over the loader manager.
        resource.getSynchLoaderManager().addLoader(new Loader(false, list(fromLoader)));
        assertEquals(list(fromLoader), resource.queryMBeans(new MOID(DDMB, null, null)));
    }

    @Test
    public void treeAffectingAttributeRunsThePathQueryOnThePool() throws Exception {
        // A relation loader that accepts nothing, so the path query passes it by and falls to the
        // loader manager.
        resource.getSynchLoaderManager().addLoader(new Loader(true, new MOIDList()) {
            public boolean accepts(QueryPath qp) {
                return false;
            }
        });
        CountDownLatch queried = new CountDownLatch(1);
        List<String> threads = new ArrayList<String>();
        resource.setLoaderManager(qp -> {
            // The add comes before countDown, so once await returns the list holds this thread's
            // name.
            threads.add(Thread.currentThread().getName());
            queried.countDown();
            return new MOIDList();
        });
        MOID card = new MOID("Card", "1", new RID("R1"));
        // No parent in the attributes, so no path query is expected from this call.
        resource.updateRelationService(card, new AttributeList());
        AttributeList attrs = new AttributeList();
        attrs.add("parent", "Shelf-1");
        resource.updateRelationService(card, attrs);
        assertTrue(queried.await(5, TimeUnit.SECONDS));
        // One call, made on a thread named GlobalThreadPool rather than the test thread.
        assertEquals(Arrays.asList("GlobalThreadPool"), threads);
    }

    @Test
    public void shutdownTellsListenersAndRemovesTheResourceFromTheContainerDb() {
        List<ManagedResource> told = new ArrayList<ManagedResource>();
        resource.addShutdownListener(told::add);
        resource.getContainerDB().insertMResource(resource);
        // Registered in the container database first, so its removal can be checked.
        resource.shutdown(true);
        assertEquals(Arrays.asList(resource), told);
        try {
            resource.getContainerDB().getMResource(new RID("R1"));
            fail();
        } catch (InstanceNotFoundException expected) {
        }
    }
}
