package no.dravivio.mgt;

import java.io.Serializable;
import java.util.Properties;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.expr.IWhere;
import no.dravivio.mgt.db.MBeanContainerDB;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.relation.RelationServiceDB;

/**
 * A resource (e.g. a network element) whose managed objects the program manages.
 */
public interface ManagedResource extends Serializable {

    /**
     * Identifies this resource.
     */
    RID getRID();

    /**
     * Starts the resource with its properties in the container.
     */
    void init(Properties resourceProperties, MBeanContainer container);

    /**
     * @return the objects of the class that fit the filter, as MoAttributeLists with the named
     *         attributes
     */
    AxxIterator getIterator(String beanClassName, String context, IWhere where, String[] attNames);

    /**
     * @return the MOIDs that the query path leads to
     */
    MOIDList queryMBeans(QueryPath qp);

    /**
     * Returns the named attributes as a list, where getAttribute returns a single value.
     */
    AttributeList getAttributes(MOID moid, String[] attributeNames, boolean useCache);

    Object getAttribute(MOID moid, String attribute, boolean useCache);

    /**
     * Adds a row to a table.
     *
     * @return the MOID of the row
     */
    MOID addRow(MOID tableMoid, AttributeList row, String equipmentId);

    /**
     * The row is given by its own MOID, not by its table's.
     */
    void deleteRow(MOID row, String equipmentId);

    /**
     * @return the database of the resource's MBeans
     */
    MBeanContainerDB getContainerDB();

    /**
     * @return the database of the relations between the resource's MBeans
     */
    RelationServiceDB getRelationDB();

    /**
     * Together with the getter, this lets the database be handed in after the resource is made.
     */
    void setContainerDB(MBeanContainerDB mcdb);

    void setRelationDB(RelationServiceDB rdb);
}
