/*
 * Checks the in-memory MBean database: creating beans with numbered oids, replacing them on
 * update, matching MOID patterns in find, deleting, and failing with the same exceptions the file
 * database uses; deleting a resource takes its beans along. Each test gets a new database with
 * resource R1 inserted.
 */
package no.dravivio.mgt.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Properties;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.ReflectionException;
import no.dravivio.mgt.impl.TestResource;
import no.dravivio.mgt.query.QueryPath;

import org.junit.Before;
import org.junit.Test;

public class MemoryDBImplTest {

    private static final String DDMB = DefaultDynamicMBean.class.getName();
    private static final RID R1 = new RID("R1");

    private MemoryDBImpl db;

    @Before
    public void setUp() {
        db = new MemoryDBImpl();
        db.init(new Properties(), null);
        // Creation under a RID needs the resource inserted first; an unknown RID fails with
        // DBErrorException.
        db.insertMResource(new TestResource("R1", "EQ1"));
    }

    @Test
    public void mbeansRoundTripInMemory() {
        // A null oid takes the next number, starting at "0"; the second create gets "1".
        DefaultDynamicMBean bean = (DefaultDynamicMBean) db.create(new MOID(DDMB, null, R1));
        assertEquals(new MOID(DDMB, "0", R1), bean.getId());
        db.create(new MOID(DDMB, null, null));
        assertSame(bean, db.getMBean(bean.getId()));

        DefaultDynamicMBean copy = new DefaultDynamicMBean();
        copy.setId(bean.getId());
        AttributeList attrs = new AttributeList();
        attrs.add("speed", 10);
        copy.setAttributes(attrs);
        // The given object replaces the stored one; later reads return that very instance.
        db.updateMBean(copy);
        assertSame(copy, db.getMBean(bean.getId()));

        // Null fields and class "*" match anything, so both beans are found.
        assertEquals(2, db.find(new MOID("*", null, null), (QueryPath) null).size());
        assertEquals(bean.getId(), db.find(new MOID(DDMB, null, R1), (QueryPath) null).get(0));
        assertEquals(1, db.find(new MOID(null, "1", null), (QueryPath) null).size());

        db.delete(bean.getId());
        assertEquals(0, db.find(new MOID(null, null, R1), (QueryPath) null).size());
    }

    @Test
    public void errorsFollowTheFileDatabase() {
        db.create(new MOID(DDMB, "7", R1));
        try {
            db.create(new MOID(DDMB, "7", R1));
            fail();
        } catch (InstanceAlreadyExistsException expected) {
        }
        try {
            db.create(new MOID("no.such.Bean", null, R1));
            fail();
        } catch (ReflectionException expected) {
        }
        try {
            db.create(new MOID(DDMB, null, new RID("unknown")));
            fail();
        } catch (DBErrorException expected) {
        }
        try {
            // The class must match the stored bean's even when oid and RID do.
            db.delete(new MOID("Other", "7", R1));
            fail();
        } catch (DBErrorException expected) {
        }
        try {
            db.getMBean(new MOID(DDMB, "8", R1));
            fail();
        } catch (InstanceNotFoundException expected) {
        }
    }

    @Test
    public void deletingAResourceDropsItsMBeans() {
        db.create(new MOID(DDMB, null, R1));
        // Two resources: R1 plus the one present after init.
        assertEquals(2, db.getAllManagedResource().length);
        db.deleteMResource(R1);
        // Deleting the resource removed its bean as well.
        assertEquals(0, db.find(new MOID(null, null, R1), (QueryPath) null).size());
        try {
            db.getMResource(R1);
            fail();
        } catch (InstanceNotFoundException expected) {
        }
    }
}
