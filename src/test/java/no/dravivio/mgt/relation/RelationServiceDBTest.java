/*
 * Tests RelationServiceDBImpl, a relation store persisted under a directory. Each test opens a
 * fresh store, registers the "contains" type and adds two relations that form Shelf→Card→{Port1,
 * Port2, Fan}. Calling open() again on the same path yields a separate instance that reads from
 * disk, so assertions on it check what was persisted. The tests cover lookups by MOID, type and
 * role with "*" wildcards, path queries, replacement, removal and which exception each error case
 * raises.
 */
package no.dravivio.mgt.relation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.db.DBErrorException;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;

import org.junit.Before;
import org.junit.Test;

public class RelationServiceDBTest {

    private static final MOID SHELF = new MOID("Shelf", "1", null);
    private static final MOID CARD = new MOID("Card", "1", null);
    private static final MOID PORT1 = new MOID("Port", "1", null);
    private static final MOID PORT2 = new MOID("Port", "2", null);
    private static final MOID FAN = new MOID("Fan", "1", null);

    // relative to the working directory, as the database resolves it
    private final String path = "reldb-" + System.nanoTime();
    private RelationServiceDBImpl db;

    /**
     * Each call builds a new instance on the same path. init loads whatever is already stored
     * there, so this serves both the first open and a reopen.
     */
    private RelationServiceDBImpl open() {
        Properties props = new Properties();
        props.setProperty("Relation.db.path", path);
        RelationServiceDBImpl opened = new RelationServiceDBImpl();
        opened.init(props);
        return opened;
    }

    /**
     * Adds one relation of type "contains" to db: the parent MOID gets role "parent" and each
     * child gets role "child".
     */
    private void contains(String id, MOID parent, MOID... children) {
        Relation rel = new Relation(id, "contains");
        rel.addReferencedMBean(parent, "parent");
        for (MOID child : children) {
            rel.addReferencedMBean(child, "child");
        }
        db.addRelation(rel);
    }

    /**
     * Collecting into a set makes the checks ignore result order and duplicates.
     */
    private static Set<MOID> moids(RelationResult[] results) {
        Set<MOID> list = new HashSet<MOID>();
        for (RelationResult result : results) {
            list.add(result.getMOID());
        }
        return list;
    }

    private static Set<MOID> set(MOID... moids) {
        return new HashSet<MOID>(Arrays.asList(moids));
    }

    @Before
    public void setUp() {
        db = open();
        // The type is registered before the relations that use it are added.
        db.addRelationType(new RelationType("contains"));
        contains("r1", SHELF, CARD);
        contains("r2", CARD, PORT1, PORT2, FAN);
    }

    @Test
    public void relationsAreReadBackAfterARestart() {
        // After the additions, the store must have written rtn2rto.map inside its directory.
        assertTrue(new File(System.getProperty("user.dir"), path + "/rtn2rto.map").isFile());
        RelationServiceDBImpl reopened = open();
        assertEquals("contains", reopened.getRelationType("contains").getName());
        assertEquals(1, reopened.getAllRelationTypes().size());
        // getReferencedMBeans maps each MOID to its list of roles; SHELF appears in r1 only as
        // "parent".
        assertEquals(Arrays.asList("parent"), reopened.getRelation("r1").getReferencedMBeans().get(SHELF));
        // r2 references CARD, PORT1, PORT2 and FAN, which makes 4.
        assertEquals(4, reopened.findReferencedMBeans("r2").size());
        // CARD is a child in r1 and a parent only in r2, so the role filter "parent" leaves only
        // r2.
        assertEquals(Collections.singletonMap("r2", Arrays.asList("parent")),
                reopened.findReferencingRelations(CARD, "contains", "parent"));
        assertEquals(2, reopened.findReferencingRelations(CARD, "*", "*").size());
        // An unknown relation type gives an empty map rather than an exception.
        assertTrue(reopened.findReferencingRelations(CARD, "other", "*").isEmpty());
    }

    @Test
    public void pathQueryFollowsEachStepsRelationAndClass() {
        // The first element anchors the path at SHELF. Each later step follows "contains" from
        // parent to child and keeps only MOIDs of the given class, so the Card step reaches CARD
        // and the Port step drops FAN.
        QueryPath path = new QueryPath(new QueryPathElement[] {new QueryPathElement(null, null, null, SHELF, null),
                new QueryPathElement("contains", "parent", "child", new MOID("Card", null, null), null),
                new QueryPathElement("contains", "parent", "child", new MOID("Port", null, null), null)});
        assertEquals(set(PORT1, PORT2), moids(db.queryMBeans(path)));
        // With null and "*" filters, this returns every MOID that shares a relation with CARD:
        // SHELF through r1, and the ports and FAN through r2. CARD itself is excluded.
        assertEquals(set(SHELF, PORT1, PORT2, FAN), moids(db.getReferencedMBeans(null, "*", CARD, null, null)));
        // Restricting CARD to role "parent" and the far side to role "child" with class Fan leaves
        // only FAN.
        assertEquals(set(FAN), moids(db.getReferencedMBeans("*", "parent", CARD, "child", "Fan")));
    }

    @Test
    public void removingARelationTypeDropsItsRelations() {
        db.removeRelation("r1");
        assertEquals(1, db.findReferencingRelations(CARD, "*", "*").size());
        // Removing the type also removes r2, the relation that still used it.
        db.removeRelationType("contains");
        try {
            db.getRelation("r2");
            fail();
        } catch (RelationNotFoundException expected) {
        }
        // A fresh instance confirms that the type's removal was persisted.
        assertTrue(open().getAllRelationTypes().isEmpty());
    }

    @Test
    public void addingARelationAgainReplacesItUnderItsNewType() {
        db.addRelationType(new RelationType("uses"));
        // Adding r1 again with the same content must not fail.
        contains("r1", SHELF, CARD);
        Relation moved = new Relation("r2", "uses");
        moved.addReferencedMBean(CARD, "user");
        // Adding r2 again under type "uses" replaces its "contains" version.
        db.addRelation(moved);
        db.removeRelation("r1");
        assertTrue(db.findReferencingRelations(CARD, "contains", "*").isEmpty());
        // A reopened store sees only the replacement, with CARD in role "user".
        assertEquals(Collections.singletonMap("r2", Arrays.asList("user")),
                open().findReferencingRelations(CARD, "uses", "*"));
    }

    @Test
    public void errorPaths() {
        try {
            db.addRelationType(new RelationType("contains"));
            fail();
        } catch (InvalidRelationTypeException expected) {
        }
        try {
            db.getRelationType("unknown");
            fail();
        } catch (RelationTypeNotFoundException expected) {
        }
        try {
            db.findReferencedMBeans("unknown");
            fail();
        } catch (RelationNotFoundException expected) {
        }
        try {
            // Removing an unknown type raises DBErrorException, whereas getRelationType raises
            // RelationTypeNotFoundException for the same name.
            db.removeRelationType("unknown");
            fail();
        } catch (DBErrorException expected) {
        }
    }
}
