/*
 * Serves as a managed resource for the tests, keeping rows as attribute lists in memory. addRow
 * refuses a row carrying "fail", otherwise numbers it by row count and stores it; getIterator
 * records the filter it gets and returns the rows of one class; deleteRow removes a row or throws.
 * rows and wheres are public so tests read them directly.
 */
package no.dravivio.mgt.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.expr.IWhere;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.RID;

/**
 * A caller's resource: rows of attributes kept in memory. A row with the attribute "fail" is
 * refused.
 */
public class TestResource extends AbstractManagedResource {

    /**
     * LinkedHashMap keeps insertion order, so rows come back in the order they were added.
     */
    public final Map<MOID, AttributeList> rows = new LinkedHashMap<MOID, AttributeList>();
    /**
     * One entry per getIterator call, null filters included, in call order.
     */
    public final transient List<IWhere> wheres = new ArrayList<IWhere>();

    public TestResource(String rid, String eqType) {
        setRID(new RID(rid));
        setEquipmentType(eqType);
    }

    public AxxIterator getIterator(String beanClassName, String context, IWhere where, String[] attNames) {
        wheres.add(where);
        List<MoAttributeList> result = new ArrayList<MoAttributeList>();
        for (Map.Entry<MOID, AttributeList> row : rows.entrySet()) {
            // Only the class name selects rows; the recorded filter plays no part.
            if (row.getKey().getClassname().equals(beanClassName)) {
                result.add(new MoAttributeList(row.getKey(), row.getValue()));
            }
        }
        return new AxxIteratorWrapper<MoAttributeList>(result);
    }

    public AttributeList getAttributes(MOID moid, String[] attributeNames, boolean useCache) {
        // An unknown MOID gives null.
        return rows.get(moid);
    }

    public Object getAttribute(MOID moid, String attribute, boolean useCache) {
        return rows.get(moid).getValue(attribute);
    }

    public MOID addRow(MOID tableMoid, AttributeList row, String equipmentId) {
        // Checked before numbering, so a refused row takes no number and is not stored.
        if (row.getValue("fail") != null) {
            throw new IllegalArgumentException("refused");
        }
        // The first row gets oid "1", the second "2", under this resource's RID.
        MOID moid = new MOID(equipmentId, String.valueOf(rows.size() + 1), getRID());
        rows.put(moid, row);
        return moid;
    }

    public void deleteRow(MOID row, String equipmentId) {
        if (rows.remove(row) == null) {
            throw new InstanceNotFoundException(String.valueOf(row));
        }
    }
}
