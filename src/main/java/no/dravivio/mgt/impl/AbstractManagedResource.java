package no.dravivio.mgt.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.ThrowableAxxIterator;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ConfigContainerImpl;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigTypeManager;
import no.dravivio.common.config.ConfigUpdateEvent;
import no.dravivio.common.config.ConfigUpdateListener;
import no.dravivio.common.config.ContId;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.feature.Feature;
import no.dravivio.common.feature.FeatureList;
import no.dravivio.common.msg.RemoteException;
import no.dravivio.common.thread.AxxThreadPool;
import no.dravivio.common.thread.AxxThreadPoolFactory;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.common.val.ConstraintRepositoryImpl;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributeNotFoundException;
import no.dravivio.mgt.AttributesOperationException;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.InvalidAttributeValueException;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MBeanFactory;
import no.dravivio.mgt.MBeanRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.QueryExp;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.ShutdownListener;
import no.dravivio.mgt.constrfac.ResourceConstraintFactoryContext;
import no.dravivio.mgt.db.MBeanContainerDB;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.query.LoaderManager;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;
import no.dravivio.mgt.query_new.SynchLoaderManager;
import no.dravivio.mgt.relation.RelationNotFoundException;
import no.dravivio.mgt.relation.RelationResult;
import no.dravivio.mgt.relation.RelationServiceDB;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;

/**
 * Partial implementation of <code>ManagedResource</code>.
 */
public abstract class AbstractManagedResource implements ManagedResource {

    // Default thread pool
    private static final String THREAD_POOL_NAME = "GlobalThreadPool";

    private static Logger log = Logger.getLogger("AbstractManagedResource");
    private String userLabel;
    private RID rid;
    private FeatureList features = null;
    private Map<String, Boolean> dynamicRegisteredFeatures = new HashMap<String, Boolean>();
    private String eqType;
    private String eqTypeVer = null;
    private ConfigContainerImpl<Feature> featureContainer;
    private MBeanContainerDB containerDB;
    private RelationServiceDB relationServiceDB;
    private MBeanContainer container;
    private NotificationHandler notifHandler;
    private ConstraintRepositoryImpl constraintRepository = null;
    private transient LoaderManager loaderManager;
    private transient SynchLoaderManager synchLoaderManager = new SynchLoaderManager(this);
    private List<ShutdownListener> shutdownListeners = new LinkedList<ShutdownListener>();
    private Properties properties;
    private ThreadGroup resourceThreadGroup;
    private static AxxThreadPool relationDBThreadPool = AxxThreadPoolFactory.get(THREAD_POOL_NAME);

    public final static String ATT_RESYNCH_ALARMS_ON_STARTUP = "ManagedResource.alarms.resyncOnStartup";

    protected AbstractManagedResource() {
    }

    /**
     * Get the thread group to be used by the <code>ManagedResource</code>.
     *
     * A call to this method will first see if a <code>ThreadGroup</code> is already set, and if
     * it is not it creates a new <code>ThreadGroup</code> which is stored for future retrieval.
     *
     * Notice!
     * The RID of a resource must be set for getting a specific thread group. If no RID is set
     * when this method is invoked, the <code>ThreadGroup</code> of the current Thread is returned.
     *
     * @return the <code>ThreadGroup</code> to be used
     */
    public ThreadGroup getThreadGroup() {
        // The group is created lazily and only once a RID exists. Until then each call falls back
        // to the caller's thread group, and nothing is cached.
        if (resourceThreadGroup == null) {
            RID myRid = this.getRID();
            if (myRid != null) {
                String name = myRid.getId();
                resourceThreadGroup = new ThreadGroup("Resource-" + name);
            }
        }
        if (resourceThreadGroup == null) {
            return Thread.currentThread().getThreadGroup();
        } else {
            return resourceThreadGroup;
        }
    }


    public LoaderManager getLoaderManager() {
        return loaderManager;
    }

    protected void setLoaderManager(LoaderManager loaderManager) {
        this.loaderManager = loaderManager;
    }

    public SynchLoaderManager getSynchLoaderManager() {
        return synchLoaderManager;
    }

    /**
     * Checks if the attributes indicate that the RelationService database needs to be updated for this type of
     * MOIDs. QueryPath to reach the hierarchy is created and a handler is sent to the general thread pool.
     * @param moid The MOID for which the attributes are set.
     * @param attributes The attributes set for the MOID.
     */
    protected void updateRelationService(MOID moid, AttributeList attributes) {
        // The object id is passed as a string copy so the query starts at this exact instance. The
        // "*" target lets the path reach any class below it.
        MOID fromMOID = new MOID(moid.getClassname(), moid.getObjectId().toString(), moid.getResourceId());
        MOID toMOID = new MOID("*", null, null);
        QueryPath queryPath = new QueryPath(fromMOID, toMOID);
        SynchLoaderManager mySynchLoaderManager = getSynchLoaderManager();
        // The tree update runs only for attributes the synchronous loaders consider
        // tree-affecting. It then runs asynchronously on the shared global pool, so the caller
        // does not wait for the relation DB refresh.
        if (mySynchLoaderManager != null) {
            if (mySynchLoaderManager.isTreeEffectingAttribute(queryPath, attributes)) {
                RelationDBUpdater treeUpdater = new RelationDBUpdater(queryPath, this);
                relationDBThreadPool.invokeLater(treeUpdater);
            }
        }
    }

    /**
     *  Runs the query path on the resource once, so the relation database gets refreshed.
     */
    private static class RelationDBUpdater implements Runnable {

        private QueryPath queryPath;
        private ManagedResource managedResource;

        public RelationDBUpdater(QueryPath queryPath, ManagedResource managedResource) {
            this.queryPath = queryPath;
            this.managedResource = managedResource;
        }

        /**
         * {@inheritDoc}
         */
        public void run() {
            // Failures are swallowed because the update is a best-effort refresh on a pool thread,
            // where nobody could handle the exception.
            try {
                managedResource.queryMBeans(queryPath);
            } catch (Exception e) { // We really don't care that much
            }
        }
    }

    /**
     * Return possible constraints for this resource.
     * @return the ConstraintRepository for this resource.
     */
    public synchronized ConstraintRepository getConstraintRepository() {
        // The repository is created lazily and only once a RID is known. Before setRID it returns
        // null, and a later call will try again.
        if (constraintRepository == null) {
            if (getRID() != null) {
                // We're setting the constraints for this resource here now
                @SuppressWarnings("unchecked")
                ConstraintRepositoryImpl eqrepository = (ConstraintRepositoryImpl) ConstraintRepositoryImpl.getInstance(this.getEquipmentType());
                // The per-resource repository is keyed by the RID string and inherits constraints
                // from the equipment type repository. It therefore sees both equipment-wide and
                // resource-specific constraints.
                constraintRepository = (ConstraintRepositoryImpl) ConstraintRepositoryImpl.getInstance(new ContId(getRID().toString()));
                constraintRepository.setFactoryContext(new ResourceConstraintFactoryContext(constraintRepository, this));
                constraintRepository.addParent(eqrepository);
            }
        }
        return constraintRepository;
    }

    public NotificationHandler getNotificationHandler() {
        return notifHandler;
    }

    public MBeanContainer getMBeanContainer() {
        return container;
    }

    public void init(Properties resourceProperties, MBeanContainer container) {
        this.properties = resourceProperties;

        // Retrieving constraint repository for this resource due to lazy loading
        getConstraintRepository();

        this.container = container;
        ServiceLocator locator = ServiceLocator.getInstance();
        notifHandler = (NotificationHandler) locator.lookup("NotificationHandler", true);

        // This runs last, so the container passed here is already stored when the databases
        // initialise.
        initDBs(resourceProperties, container);
    }

    public Properties getProperties() {
        return properties;
    }

    public void sendNotification(Notification notif) {
        if (notifHandler != null) {
            notifHandler.handleNotification(notif, null);
        }
    }

    protected void initDBs(Properties dbProperties, MBeanContainer cont) {
        // Any failure, such as an unknown class name or a failed init, is only logged. The
        // container DB may then be set while the relation DB stays null, or neither may be set.
        try {
            // container
            String cdbClassName = dbProperties.getProperty("MBean.db.class",
                    "no.dravivio.mgt.db.MemoryDBImpl");
            // The implementation classes come from the "MBean.db.class" and "Relation.db.class"
            // properties. They fall back to the memory and default relation implementations, and
            // each needs a public no-argument constructor.
            Class cdbClass = Class.forName(cdbClassName);

            MBeanContainerDB myContainerDB = (MBeanContainerDB) cdbClass.newInstance();
            myContainerDB.init(dbProperties, cont);

            //add MBeanFactory for DB
            MBeanRepository rep = cont.getMBeanRepository();
            MBeanFactory beanFactory = new MBeanFactoryImpl(rep);
            // eqType must be set before init for the factory to get the equipment id; otherwise it
            // receives null.
            beanFactory.setEqId(eqType);
            myContainerDB.setMBeanFactory(beanFactory);

            setContainerDB(myContainerDB);

            // relationDB
            String rdbClassName = dbProperties.getProperty("Relation.db.class",
                    "no.dravivio.mgt.relation.RelationServiceDBImpl");
            Class rdbClass = Class.forName(rdbClassName);

            RelationServiceDB relationServiceDBInstance = (RelationServiceDB) rdbClass.newInstance();
            relationServiceDBInstance.init(dbProperties);
            setRelationDB(relationServiceDBInstance);

        } catch (Exception e) {
            log.error("Failed init ManagedResource", e);
        }

    }

    public String getEquipmentType() {
        return eqType;
    }

    public String getEquipmentTypeVersion() {
        return eqTypeVer;
    }

    public String getUserLabel() {
        return userLabel;
    }

    public void setUserLabel(String userLabel) {
        this.userLabel = userLabel;
    }

    /**
     * Get the values of a collection of attributes of a MOID. Calls
     * getAttributes(MOID, String[], boolean) with <code>false</code>.
     *
     * @param mid            The identifier of the MOID being managed.
     * @param attributeNames List of attributes to get.
     * @return Values of the attributes that were retrieved.
     */
    public AttributeList getAttributes(MOID mid, String[] attributeNames) {
        return getAttributes(mid, attributeNames, false);
    }

    /**
     * Get the value of a single attribute of a MOID. The default implementation
     * calls getAttribute(MOID, String, boolean) with <code>false</code>.
     *
     * @param moid      The identifier of the MOID being managed.
     * @param attribute Name of the attribute to get.
     * @return The value of the attribute.
     */
    public Object getAttribute(MOID moid, String attribute) {
        return getAttribute(moid, attribute, false);
    }

    /**
     * Not supported by default, throws <code>UnsupportedOperationException</code>.
     *
     * @param beanClassName
     * @param context
     * @param where
     * @param attNames
     * @return
     */
    public AxxIterator getIterator(String beanClassName, String context, IWhere where, String[] attNames) {
        throw new UnsupportedOperationException("getIterator not impl. for this resource");
    }

    /**
     * Not supported by default, throws <code>UnsupportedOperationException</code>.
     *
     * @param context aux. info for avoiding name collisions
     * @param attrib  AttributeList
     * @return the MOID that was created
     */
    public MOID create(String beanClassName, String context, AttributeList attrib) {
        throw new UnsupportedOperationException("create not impl. for this resource");
    }

    /**
     * Not supported by default, throws <code>UnsupportedOperationException</code>.
     *
     * @param moid
     */
    public void delete(MOID moid) {
        throw new UnsupportedOperationException("delete not impl. for this resource");
    }

    /**
     * Not supported by default, throws <code>UnsupportedOperationException</code>.
     * @param moid   The distinct moid of the resource.
     * @param method The name of the operation/method.
     * @param args   The arguments for the method (the method parameters).
     * @return The result of the method.
     */
    public Object invoke(MOID moid, String method, AttributeList args) {
        throw new UnsupportedOperationException("invoke not impl. for this resource");
    }

    /**
     * Perform the list of addRow operations sequentally, stopping at the first error.
     *
     * @param tableMoid   the table to add rows to
     * @param rows        row information as <code>AttributeList</code>s
     * @param equipmentId the class name of the rows
     * @return an iterator over the created <code>MOID</code>s, followed by the exception if one occurred.
     */
    public AxxIterator addRows(MOID tableMoid, List<AttributeList> rows, String equipmentId) throws AttributeNotFoundException, InvalidAttributeValueException {
        List<Object> holder = new ArrayList<Object>();
        boolean stop = false;
        Iterator<AttributeList> iter = rows.iterator();
        // Processing stops at the first bad element or failure. The exception is appended after
        // the MOIDs already created, and the remaining rows are skipped.
        while (iter.hasNext() && !stop) {
            // rows is typed as AttributeList, so the check below only catches elements added
            // through raw types.
            Object nextPrm = iter.next(); // must be AttributeList
            if (!(nextPrm instanceof AttributeList)) { // ERROR!
                stop = true;
                holder.add(new AttributesOperationException("Wrong parameters!"));
                continue;
            }
            try {
                MOID next = addRow(tableMoid, (AttributeList) nextPrm, equipmentId);
                holder.add(next);
            } catch (Exception ex) { // stop at first error
                stop = true;
                holder.add(ex);
            }
        }
        return new AxxIteratorWrapper(holder);
    }

    /**
     * Perform the list of deleteRow operations sequentally, stopping at the first error.
     *
     * @param vec         the rows to be deleted
     * @param equipmentId the class name of the rows
     * @return an iterator over the deleted <code>MOID</code>s, followed by the exception if one occurred.
     */
    public AxxIterator deleteRows(MOIDList vec, String equipmentId) throws InstanceNotFoundException {
        List<Object> holder = new ArrayList<Object>();
        boolean stop = false;
        for (int i = 0; i < vec.size() && !stop; i++) {
            try {
                deleteRow(vec.get(i), equipmentId);
                holder.add(vec.get(i));
            } catch (Exception ex) { // stop at first error
                stop = true;
                holder.add(ex);
            }
        }
        return new AxxIteratorWrapper(holder);
    }

    public AxxIterator editRows(MoAttributeList[] moAttributeLists) {
        List<Object> holder = new ArrayList<Object>();
        boolean stop = false;

        // The stop flag is never set, so every entry is attempted. Failures are collected as
        // exceptions in their position and do not end the loop.
        for (int i = 0; i < moAttributeLists.length && !stop; i++) {
            try {
                MOID next = moAttributeLists[i].getMOID();
                AttributeList list = moAttributeLists[i].getAttributeList();

                Mo instance = getContainerDB().getMBean(next);

                // A bean that is not a DefaultDynamicMBean is skipped with a warning but still
                // reported as edited.
                if (instance instanceof DefaultDynamicMBean) {
                    DefaultDynamicMBean bean = (DefaultDynamicMBean) instance;
                    bean.setAttributes(list);
                } else {
                    log.warn("Unable to set attributes for " + next);
                }
                holder.add(next);
            } catch (Exception ex) {
                holder.add(ex);
            }
        }
        return new ThrowableAxxIterator(holder.iterator());
    }

    /**
     * By default multi-row operations are treated as one operation at a time.
     */
    public int getMultipleOperationsSize() {
        return 1;
    }

    public RID getRID() {
        return rid;
    }

    public void addFeature(Feature feature) {
        if (features == null) {
            features = new FeatureList();
        }
        // Locked features keep their configured state. Only unlocked ones take an enabled flag
        // previously registered through setFeatureEnabled.
        if (!feature.isLocked()) {
            String featureKey = feature.getKey();
            Boolean isEnabled = dynamicRegisteredFeatures.get(featureKey);
            if (isEnabled != null) {
                feature.setEnabled(isEnabled);
            }
        }
        // The feature is cloned after a stored dynamic state is applied. The caller's object
        // therefore also receives the state change, while the list keeps its own copy.
        feature = (Feature) feature.clone();
        features.add(feature);
    }

    public FeatureList getFeatures(boolean onlyEnabled) {
        if (features == null) {
            features = new FeatureList();
        }
        FeatureList result;
        if (onlyEnabled) {
            result = features.getEnabled();
        } else {
            result = features;
        }
        return  result;
    }

    public void setFeatureEnabled(String featureKey, boolean enabled) {
            // The state is recorded even if the feature is unknown or locked. That way a feature
            // added later through addFeature picks up the requested state.
            dynamicRegisteredFeatures.put(featureKey, enabled ? Boolean.TRUE : Boolean.FALSE);
        FeatureList list = getFeatures(false);
        Feature feature = list.getFeature(featureKey);
        if (feature != null) {
            if (!feature.isLocked()) {
                feature.setEnabled(enabled);
            } else {
                log.warn("Feature " + featureKey + " is not dynamic, cannot change state");
            }
        } else {
            log.warn("Feature " + featureKey + " not defined, unable to change state");
        }
    }

    /**
     * Set the <code>RID</code>. The <code>RID</code> must be set before use.
     */
    protected void setRID(RID rid) {
        this.rid = rid;
    }

    protected void setEquipmentType(String eqType) {
        this.eqType = eqType;
    }

    protected void initFeatures() {
        String eq = getEquipmentType();
        if(eq != null) {
            initFeatures(eq);
        }
    }

    protected void initFeatures(String resourceFeatures) {
        if (resourceFeatures != null) {
            ConfigManager mgr = ConfigManager.Default.lookup();
            ConfigTypeManager typemgr = mgr.getTypeManager("features");
            featureContainer = (ConfigContainerImpl<Feature>) typemgr.getContainer(resourceFeatures, true);
            if (featureContainer != null) {
                updateFeatures(featureContainer);
                featureContainer.addConfigUpdateListener(featureUpdateListener);
            }
        }
    }

    private ConfigUpdateListener featureUpdateListener = new ConfigUpdateListener() {
        public void configUpdated(ConfigUpdateEvent evt) {
            updateFeatures(featureContainer);
        }
    };

    void updateFeatures(ConfigContainerImpl<Feature> cont) {
        FeatureList list = getFeatures(false);
        // remove old features
        Collection<String> old_keys = list.keySet();
        Collection new_keys = cont.keySet();
        // retainAll on the key set drops features no longer present in the config container. This
        // relies on keySet being a live view of the FeatureList, as it is for a standard Map.
        old_keys.retainAll(new_keys);
        // make sure new features are copied and not modified by consumer
        Collection<Feature> values = cont.values();
        // The config values are replaced by clones in place before adding. This keeps consumers
        // that modify a feature from altering the shared configuration container.
        CollectionUtils.transform(values, cloneTransformer);
        list.addAll(values);
    }

    private static Transformer cloneTransformer = new Transformer() {
        public Object transform(Object arg) {
            return arg == null ? null : ((Feature) arg).clone();
        }
    };

    /**
     * {@inheritDoc}
     */
    public MBeanContainerDB getContainerDB() {
        return containerDB;
    }

    /**
     * {@inheritDoc}
     */
    public RelationServiceDB getRelationDB() {
        return relationServiceDB;
    }

    /**
     * {@inheritDoc}
     */
    public void setContainerDB(MBeanContainerDB mcdb) {
        this.containerDB = mcdb;
    }

    /**
     * {@inheritDoc}
     */
    public void setRelationDB(RelationServiceDB cdb) {
        this.relationServiceDB = cdb;
    }

    public void startup() {
    }

    public void shutdown(boolean removeActiveAlarms) {
        // Listeners are notified while the list lock is held. A listener that adds or removes
        // listeners from another thread waits until all have been notified.
        synchronized (shutdownListeners) {
            Iterator<ShutdownListener> iter = shutdownListeners.iterator();
            while (iter.hasNext()) {
                ShutdownListener element = iter.next();
                element.shutdown(this);
            }
        }

        // Remove all alarms of the resource since it's down.
        if (removeActiveAlarms) {
            getContainerDB().deleteMResource(getRID());
        }
        if (featureContainer != null) {
            featureContainer.removeConfigUpdateListener(featureUpdateListener);
        }

        // This locks the same monitor as getConstraintRepository, so clearing cannot interleave
        // with lazy creation.
        synchronized (this) {
            if (constraintRepository != null) {
                constraintRepository.clear();
            }
        }
    }

    public void addShutdownListener(ShutdownListener shutdownListener) {
        synchronized (shutdownListeners) {
            shutdownListeners.add(shutdownListener);
        }
    }

    public void removeShutdownListener(ShutdownListener shutdownListener) {
        synchronized (shutdownListeners) {
            shutdownListeners.remove(shutdownListener);
        }
    }

    public AxxIterator queryMBeans(MOID mid, QueryExp queryExp) {
        return EmptyIterator.getInstance();
    }

    /**
     * Default implementation. Uses the synchronous loaders or the loader manager when available,
     * otherwise queries the container DB for a single node and the relation DB for a path.
     *
     * @param qp
     * @return the MOIDs
     */

    public MOIDList queryMBeans(QueryPath qp) {
        MOIDList result = new MOIDList();

        // The synchronous loaders take precedence. Only when neither a relation loader nor an
        // instance loader matches is the database or the asynchronous loader manager consulted.
        if (getSynchLoaderManager().hasRelationLoader(qp) || getSynchLoaderManager().hasInstanceLoader(qp)) {
            result = getSynchLoaderManager().queryMBeans(qp);
        } else if (getLoaderManager() == null || result.size() > 0) {

            try {
                QueryPathElement[] path = qp.getQueryPathElements();
                // An empty query path yields an empty MOIDList without touching either database.
                if (path.length > 0) {
                    QueryPathElement qpe = path[0];
                    // is node
                    if (path.length == 1 &&
                            qpe.getRelationType() == null &&
                            qpe.getRoleFrom() == null &&
                            qpe.getRoleTo() == null) {
                        MBeanContainerDB conDB = getContainerDB();
                        MOID moid = qpe.getElementMOID();
                        result = conDB.find(moid, (QueryPath) null);
                    } else {
                        RelationServiceDB relDB = getRelationDB();
                        RelationResult[] res = relDB.queryMBeans(qp);
                        result = new MOIDList();
                        for (int i = 0; i < res.length; i++) {
                            RelationResult rel = res[i];
                            result.add(rel.getMOID());
                        }

                    }
                } else {
                    result = new MOIDList();
                }
            } catch (RelationNotFoundException e) {
                log.error("query on DB", e);
                result = new MOIDList();
            }
        } else {
            result = getLoaderManager().queryMBeans(qp);
        }
        return result;
    }

    public MOIDList queryMBeans(MOID moid) {
        // A single element with only a MOID and no relation or roles is treated as a node query by
        // queryMBeans(QueryPath).
        QueryPathElement elt = new QueryPathElement(null,null,null,moid, null);
        QueryPathElement[] elts = new QueryPathElement[1];
        elts[0] = elt;
        QueryPath path = new QueryPath(elts);
        return queryMBeans(path);
    }

    public ManagedResource getResourceImpl() {
        return this;
    }

    /**
     * Common implementation. Queries using the MOID pattern and returns true if at least one MOID
     * matches. Returns false on a <code>RemoteException</code>.
     *
     * @param moid
     * @return
     */
    public boolean exists(MOID moid) {
        try {
            MOIDList list = queryMBeans(moid);
            return !list.isEmpty();
        } catch (RemoteException re) {
            return false;
        }
    }

    public long getDelayAfterSet(MOID moid) {
        // just some info about delay after set of att.
        return 0;
    }

    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Identity rests on the RID alone, matching equals. Two resources without a RID are equal
        // when they have the same class, and both hash to 31.
        result = prime * result + ((rid == null) ? 0 : rid.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison keeps equals symmetric across subclasses sharing a RID.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AbstractManagedResource other = (AbstractManagedResource) obj;
        if (rid == null) {
            if (other.rid != null) {
                return false;
            }
        } else if (!rid.equals(other.rid)) {
            return false;
        }
        return true;
    }
}
