/*
 * Checks the file database kept under a temporary folder: init writes DBConfig.dat, each bean
 * lives in a file under its resource's directory, and the oid counter outlives the instance, so a
 * newly opened database keeps numbering. Beans without a RID go to the built-in "DBResource", ':'
 * in an oid becomes '$' in the file name, '/' is refused, and resources from callers are stored
 * and removed beside it.
 */
package no.dravivio.mgt.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Properties;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.QueryExp;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.ReflectionException;
import no.dravivio.mgt.impl.TestResource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SerializableDbImplTest {

    private static final String DDMB = DefaultDynamicMBean.class.getName();
    private static final RID DB_RID = new RID("DBResource");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File path;
    private SerializableDbImpl db;

    /**
     * Each call opens a separate instance on the same path, which acts as a restart.
     */
    private SerializableDbImpl open() {
        Properties props = new Properties();
        props.setProperty("MBean.db.path", path.getPath());
        SerializableDbImpl opened = new SerializableDbImpl();
        opened.init(props, null);
        return opened;
    }

    @Before
    public void setUp() {
        // The folder does not exist yet; init has to create it along with DBConfig.dat.
        path = new File(tmp.getRoot(), "mbean");
        db = open();
    }

    @Test
    public void mbeansRoundTripOnDiskAndTheOidCounterSurvivesARestart() {
        assertTrue(new File(path, "DBConfig.dat").isFile());
        DefaultDynamicMBean bean = (DefaultDynamicMBean) db.create(new MOID(DDMB, null, DB_RID));
        assertEquals(new MOID(DDMB, "0", DB_RID), bean.getId());
        assertEquals("1", db.create(new MOID(DDMB, null, DB_RID)).getId().getObjectId().getId());

        AttributeList attrs = new AttributeList();
        attrs.add("speed", 10);
        bean.setAttributes(attrs);
        // The bean instance was changed before the update, and the read through getMBean must show
        // the stored value.
        db.updateMBean(bean);
        assertEquals(10, ((DefaultDynamicMBean) db.getMBean(bean.getId())).getAttributes().getValue("speed"));
        assertEquals(2, db.find(new MOID(DDMB, null, null), (QueryExp) null).size());
        assertEquals(1, db.find(new MOID(DDMB, "0", DB_RID), (QueryExp) null).size());
        assertEquals(0, db.find(new MOID("Other", null, null), (QueryExp) null).size());

        db.delete(bean.getId());
        assertEquals(1, db.find(new MOID(null, null, DB_RID), (QueryExp) null).size());
        // Oids 0 and 1 were given and 0 deleted, yet the reopened database hands out "2": the
        // counter is kept on disk and does not refill freed numbers.
        assertEquals("2", open().create(new MOID(DDMB, null, DB_RID)).getId().getObjectId().getId());
    }

    @Test
    public void createRefusesAnExistingOidAndAClassThatCannotBeBuilt() {
        db.create(new MOID(DDMB, "7", DB_RID));
        try {
            db.create(new MOID(DDMB, "7", DB_RID));
            fail();
        } catch (InstanceAlreadyExistsException expected) {
        }
        try {
            db.create(new MOID("no.such.Bean", null, DB_RID));
            fail();
        } catch (ReflectionException expected) {
        }
    }

    @Test
    public void createWithoutResourceOrOidUsesTheDefaultsAndSkipsNumbersAlreadyGiven() {
        // With oid 0 taken by hand, a create with null RID and oid lands in DBResource and skips
        // to "1".
        db.create(new MOID(DDMB, "0", DB_RID));
        assertEquals(new MOID(DDMB, "1", DB_RID), db.create(new MOID(DDMB, null, null)).getId());
        assertEquals(2, db.find(new MOID(DDMB, null, DB_RID), (QueryExp) null).size());
    }

    @Test(expected = InstanceNotFoundException.class)
    public void updateOfAnMBeanNeverStoredFails() {
        DefaultDynamicMBean bean = new DefaultDynamicMBean();
        bean.setId(new MOID(DDMB, "99", DB_RID));
        db.updateMBean(bean);
    }

    @Test
    public void deleteNeedsTheStoredClassAndAStoredObject() {
        db.create(new MOID(DDMB, "5", DB_RID));
        try {
            // Delete fails for a wrong class name and again for a bean already deleted.
            db.delete(new MOID("Other", "5", DB_RID));
            fail();
        } catch (DBErrorException expected) {
        }
        db.delete(new MOID(DDMB, "5", DB_RID));
        try {
            db.delete(new MOID(DDMB, "5", DB_RID));
            fail();
        } catch (DBErrorException expected) {
        }
    }

    @Test
    public void oidWithColonIsStoredWithDollarAndSlashIsRefused() {
        db.create(new MOID(DDMB, "a:b", DB_RID));
        // The oid "a:b" is written as a$b.mbn, but find gives back the original "a:b".
        assertTrue(new File(path, "DBResource/a$b.mbn").isFile());
        assertEquals(new MOID(DDMB, "a:b", DB_RID), db.find(new MOID(null, "a:b", null), (QueryExp) null).get(0));
        try {
            db.create(new MOID(DDMB, "a/b", DB_RID));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void callersResourceIsStoredReadBackAndDeleted() {
        db.insertMResource(new TestResource("R1", "EQ1"));
        assertEquals(new RID("R1"), db.getMResource(new RID("R1")).getRID());
        // Two resources: DBResource and R1.
        assertEquals(2, db.getAllManagedResource().length);
        // R1 still holds a bean when it is deleted; the deletion must go through regardless.
        db.create(new MOID(DDMB, null, new RID("R1")));
        db.deleteMResource(new RID("R1"));
        assertEquals(1, db.getAllManagedResource().length);
        try {
            db.getMResource(new RID("R1"));
            fail();
        } catch (InstanceNotFoundException expected) {
        }
    }
}
