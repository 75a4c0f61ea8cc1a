/*
 * Answers relation queries from the relations that findReferencingRelations and getRelation
 * return. getReferencedMBeans collects, across the relations one MOID plays a role in, the other
 * MOIDs in the wanted role and class; queryMBeans repeats that once per path element. Results are
 * deduplicated and keep the order in which they were first found.
 */
package no.dravivio.mgt.relation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;

/**
 * The relation database stored in files, answering queries from its stored relations; the
 * default "Relation.db.class".
 */
public class RelationServiceDBImpl extends RelationServiceDBSerImpl {

    public RelationServiceDBImpl() {
    }

    public RelationResult[] getReferencedMBeans(String relTypeName, String fromRole, MOID fromInstance, String toRole, String toClass) {
        Set<MOID> found = new LinkedHashSet<MOID>();
        // A null type or role becomes "*", which findReferencingRelations takes as any.
        Map relations = findReferencingRelations(fromInstance, any(relTypeName), any(fromRole));
        for (Object relId : relations.keySet()) {
            Map<MOID, ArrayList<String>> refs = getRelation((String) relId).getReferencedMBeans();
            for (Map.Entry<MOID, ArrayList<String>> ref : refs.entrySet()) {
                MOID moid = ref.getKey();
                // The start MOID is skipped, and a null or "*" toRole takes any role. E.g.
                // relation R1 with A as "parent" and B as "child": asked from A for "child", R1 is
                // found and B added, while A is skipped.
                if (!moid.equals(fromInstance) && ("*".equals(any(toRole)) || ref.getValue().contains(toRole))
                        && MOIDUtil.matches(new MOID(toClass, null, null), moid)) {
                    found.add(moid);
                }
            }
        }
        return toResults(found);
    }

    /**
     * Starts at the MOID of the first element; each next element follows the relations of its
     * type from its roleFrom to its roleTo, keeping the MOIDs that match its element MOID.
     */
    public RelationResult[] queryMBeans(QueryPath qp) {
        // The path needs at least one element; with only one, its MOID alone is returned.
        QueryPathElement[] path = qp.getQueryPathElements();
        Set<MOID> current = new LinkedHashSet<MOID>();
        current.add(path[0].getElementMOID());
        for (int i = 1; i < path.length; i++) {
            Set<MOID> next = new LinkedHashSet<MOID>();
            for (MOID from : current) {
                for (RelationResult result : getReferencedMBeans(path[i].getRelationType(), path[i].getRoleFrom(),
                        from, path[i].getRoleTo(), null)) {
                    // No class is passed above, so this check against the element MOID does the
                    // filtering.
                    if (MOIDUtil.matches(path[i].getElementMOID(), result.getMOID())) {
                        next.add(result.getMOID());
                    }
                }
            }
            // Once a step finds nothing, the set stays empty and so is the result.
            current = next;
        }
        return toResults(current);
    }

    private static String any(String name) {
        return name == null ? "*" : name;
    }

    private static RelationResult[] toResults(Set<MOID> moids) {
        List<RelationResult> results = new ArrayList<RelationResult>();
        for (MOID moid : moids) {
            results.add(new RelationResult(moid));
        }
        return results.toArray(new RelationResult[0]);
    }
}
