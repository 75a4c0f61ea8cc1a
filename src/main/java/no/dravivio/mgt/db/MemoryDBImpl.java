/*
 * Keeps resources and MBeans in two insertion-ordered maps, and every read or write of them runs
 * in a method synchronized on the instance. create picks the resource, builds the MBean by
 * reflection, gives it an id and stores it through insertMBean. MBeans are keyed by resource and
 * index part only.
 */
package no.dravivio.mgt.db;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MBean;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.QueryExp;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.ReflectionException;
import no.dravivio.mgt.RuntimeErrorException;
import no.dravivio.mgt.RuntimeMBeanException;
import no.dravivio.mgt.impl.DBResource;
import no.dravivio.mgt.query.QueryPath;

/**
 * The MBean database in memory, the default "MBean.db.class". It keeps the stored objects
 * themselves, so a change to an MBean it hands out is a change to the stored one. An MBean is
 * stored under its resource and object id, as SerializableDbImpl stores it.
 */
public class MemoryDBImpl extends AbstractContainerDB {

    /**
     * Must match the RID that DBResource sets, or create for a MOID without a resource finds no
     * resource.
     */
    private static final RID DEFAULT_RID = new RID("DBResource");

    private final Map<RID, ManagedResource> resources = new LinkedHashMap<RID, ManagedResource>();
    /**
     * Keyed by key(id), so the class name plays no part in lookups.
     */
    private final Map<MOID, Mo> mbeans = new LinkedHashMap<MOID, Mo>();
    /**
     * Object ids for MBeans created without one, counting from 0 under the instance lock.
     */
    private int sequenceNumber = 0;

    public MemoryDBImpl() {
    }

    public void init(Properties properties, MBeanContainer container) {
        // Must run before create gets a MOID without a resource, since only this stores the
        // default resource.
        insertMResource(new DBResource());
    }

    public synchronized void insertMResource(ManagedResource mr) {
        resources.putIfAbsent(mr.getRID(), mr);
    }

    public synchronized ManagedResource getMResource(RID rid) {
        ManagedResource resource = resources.get(rid);
        if (resource == null) {
            throw new InstanceNotFoundException("ManagedResource:" + rid);
        }
        return resource;
    }

    public synchronized ManagedResource[] getAllManagedResource() {
        return resources.values().toArray(new ManagedResource[0]);
    }

    public synchronized void deleteMResource(RID rid) {
        if (resources.remove(rid) == null) {
            throw new InstanceNotFoundException("Resource not found: " + rid);
        }
        // MBeans are removed only after the resource was found, matched by each key's resource id.
        mbeans.keySet().removeIf(key -> rid.equals(key.getResourceId()));
    }

    public synchronized Mo create(MOID moid, Object[] params, Class[] sigs) {
        RID resource = moid.getResourceId() == null ? DEFAULT_RID : moid.getResourceId();
        if (!resources.containsKey(resource)) {
            throw new DBErrorException("Resource object does not exist");
        }
        String oid = MOIDUtil.getIndexPart(moid);
        MOID id = new MOID(moid.getClassname(), oid, resource);
        Mo stored = mbeans.get(key(id));
        // An MBean of another class under the same key does not count as existing, and insertMBean
        // then replaces it.
        if (stored != null && stored.getId().equals(id)) {
            throw new InstanceAlreadyExistsException("Mo already exists");
        }
        Mo instance;
        try {
            // With null params and sigs, as create(MOID) passes, the no-argument constructor is
            // used; a class that is not an Mo fails the cast and becomes ReflectionException.
            instance = (Mo) Class.forName(moid.getClassname()).getConstructor(sigs).newInstance(params);
        } catch (InvocationTargetException ex) {
            // Constructor exceptions are unwrapped, and runtime exceptions and errors keep their
            // kind in the MBean wrappers.
            Throwable t = ex.getTargetException();
            if (t instanceof RuntimeException) {
                throw new RuntimeMBeanException((RuntimeException) t);
            } else if (t instanceof Error) {
                throw new RuntimeErrorException((Error) t);
            }
            throw new MBeanException(ex, ex.getMessage());
        } catch (Exception ex) {
            throw new ReflectionException(ex);
        }
        // Taken only after construction succeeded, so a failing constructor uses no number; the
        // first two creations without an object id get "0" and "1".
        if (oid == null) {
            oid = String.valueOf(sequenceNumber++);
        }
        ((MBean) instance).setId(new MOID(moid.getClassname(), oid, resource));
        insertMBean(instance);
        return instance;
    }

    public Mo create(MOID moid) {
        return create(moid, null, null);
    }

    public synchronized void delete(MOID moid) {
        Mo bean = mbeans.get(key(moid));
        if (bean == null) {
            throw new DBErrorException("MBean cannot be found...(" + moid + ")");
        }
        if (!bean.getId().getClassname().equals(moid.getClassname())) {
            throw new DBErrorException("The specified classname didn't match the DBClassName...("
                    + bean.getId().getClassname() + "," + moid.getClassname() + ")");
        }
        mbeans.remove(key(moid));
    }

    public synchronized Mo getMBean(MOID moid) {
        // The key drops the class name, so a MOID with any class name finds the stored MBean.
        Mo bean = mbeans.get(key(moid));
        if (bean == null) {
            throw new InstanceNotFoundException("MBean:" + moid);
        }
        return bean;
    }

    public synchronized void insertMBean(Mo bean) {
        // Unlike create, a null resource id is not replaced by the default.
        if (!resources.containsKey(bean.getId().getResourceId())) {
            throw new DBErrorException("Resource " + bean.getId().getResourceId() + " not found!");
        }
        mbeans.put(key(bean.getId()), bean);
    }

    public synchronized void updateMBean(Mo bean) {
        // Throws InstanceNotFoundException when nothing is stored; both calls hold one lock, so
        // nothing is removed between check and store.
        getMBean(bean.getId());
        insertMBean(bean);
    }

    /**
     * Nothing is buffered, so there is nothing to write.
     */
    public void update() {
    }

    /**
     * @return the stored MOIDs that match the MOID (see MOIDUtil.matches); the path is not used
     */
    public MOIDList find(MOID moid, QueryPath path) {
        return find(moid, (QueryExp) null);
    }

    /**
     * @return the stored MOIDs that match the MOID (see MOIDUtil.matches)
     */
    public synchronized MOIDList find(MOID moid, QueryExp query) {
        MOIDList result = new MOIDList();
        // Goes in insertion order and returns the stored ids, with their class names; the query is
        // not consulted.
        for (Mo bean : mbeans.values()) {
            if (MOIDUtil.matches(moid, bean.getId())) {
                result.add(bean.getId());
            }
        }
        return result;
    }

    /**
     * @return the key an MBean is stored under: its resource and object id
     */
    private static MOID key(MOID moid) {
        // E.g. class A, index 3, resource R gives the key of null class, index 3 and R, which is
        // also the key for class B.
        return new MOID(null, MOIDUtil.getIndexPart(moid), moid.getResourceId());
    }
}
