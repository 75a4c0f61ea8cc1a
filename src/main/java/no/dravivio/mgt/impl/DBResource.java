package no.dravivio.mgt.impl;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

/**
 * The default resource of an MBean database, "DBResource": MBeans stored without a resource
 * of their own belong to it. It has no rows or attributes to manage.
 */
public class DBResource extends AbstractManagedResource {

    /**
     * Sets its RID at construction, so it can be registered as soon as it is made.
     */
    public DBResource() {
        // This must equal the default RID that MemoryDBImpl gives to MBeans without a resource; if
        // it differs, create fails with "Resource object does not exist".
        setRID(new RID("DBResource"));
    }

    /**
     * Not supported, throws <code>UnsupportedOperationException</code>.
     */
    public AttributeList getAttributes(MOID moid, String[] attributeNames, boolean useCache) {
        throw new UnsupportedOperationException("getAttributes not impl. for this resource");
    }

    /**
     * Not supported, throws <code>UnsupportedOperationException</code>.
     */
    public Object getAttribute(MOID moid, String attribute, boolean useCache) {
        throw new UnsupportedOperationException("getAttribute not impl. for this resource");
    }

    /**
     * Not supported, throws <code>UnsupportedOperationException</code>.
     */
    public MOID addRow(MOID tableMoid, AttributeList row, String equipmentId) {
        throw new UnsupportedOperationException("addRow not impl. for this resource");
    }

    /**
     * Not supported, throws <code>UnsupportedOperationException</code>.
     */
    public void deleteRow(MOID row, String equipmentId) {
        throw new UnsupportedOperationException("deleteRow not impl. for this resource");
    }
}
