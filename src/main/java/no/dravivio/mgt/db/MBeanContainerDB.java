package no.dravivio.mgt.db;

import java.util.Properties;

import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MBeanFactory;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.QueryExp;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.query.QueryPath;

/**
 * A database of managed resources and their managed objects (MBeans). Each MBean belongs to a
 * stored resource; "DBResource" is the default one.
 */
public interface MBeanContainerDB {

    /**
     * Opens the database with its properties and registers the default resource.
     */
    void init(Properties properties, MBeanContainer container);

    /**
     * Sets the factory the database is to use; it may be set apart from init.
     */
    void setMBeanFactory(MBeanFactory factory);

    /**
     * Stores the resource; one already stored under its RID is kept.
     */
    void insertMResource(ManagedResource mr);

    /**
     * @throws InstanceNotFoundException when no resource has the RID
     */
    ManagedResource getMResource(RID rid);

    ManagedResource[] getAllManagedResource();

    /**
     * Removes the resource and its MBeans.
     */
    void deleteMResource(RID rid);

    /**
     * Makes an MBean of the MOID's class with the constructor of the signature, gives it the
     * next object id when the MOID has none, and stores it.
     */
    Mo create(MOID moid, Object[] params, Class[] sigs);

    /**
     * Makes an MBean with the public no-argument constructor; see create(MOID, Object[], Class[]).
     */
    Mo create(MOID moid);

    /**
     * Removes the MBean; its stored class name must be the MOID's.
     */
    void delete(MOID moid);

    /**
     * @throws InstanceNotFoundException when no MBean is stored under the MOID
     */
    Mo getMBean(MOID moid);

    /**
     * Stores the MBean under its id, replacing the one there.
     */
    void insertMBean(Mo bean);

    /**
     * Stores the MBean over the one stored under its id.
     *
     * @throws InstanceNotFoundException when none is stored
     */
    void updateMBean(Mo bean);

    /**
     * Writes out what the database holds in buffers; a database that buffers nothing has nothing
     * to do here.
     */
    void update();

    /**
     * @return the stored MOIDs that the path leads to from the MOID
     */
    MOIDList find(MOID moid, QueryPath path);

    /**
     * @return the stored MOIDs of the MOID's class, object id and resource; a null part
     *         matches any
     */
    MOIDList find(MOID moid, QueryExp query);
}
