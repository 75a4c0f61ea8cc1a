package no.dravivio.mgt.relation;

import java.util.Collection;
import java.util.Map;
import java.util.Properties;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.query.QueryPath;

/**
 * A database of relation types and of the relations between MOIDs, which answers path queries.
 */
public interface RelationServiceDB {

    /**
     * Opens the database with its properties, e.g. "Relation.db.path".
     */
    void init(Properties properties);

    /**
     * @return the MOIDs that the path leads to
     */
    RelationResult[] queryMBeans(QueryPath qp);

    /**
     * Stores the relation with the MOIDs it references and their roles.
     */
    void addRelation(Relation relation);

    /**
     * Adds a relation type; its name identifies it in the other methods.
     */
    void addRelationType(RelationType type);

    /**
     * @return the MOIDs of the relation, each with its list of roles
     */
    Map findReferencedMBeans(String relationId);

    /**
     * @return the MOIDs in the role toRole (of the class toClass) of the relations of the type in
     *         which fromInstance plays fromRole; a null or "*" argument matches any
     */
    RelationResult[] getReferencedMBeans(String relTypeName, String fromRole, MOID fromInstance, String toRole, String toClass);

    /**
     * @return the ids of the relations of the type ("*": any) in which the instance plays the role
     *         ("*": any), each with the instance's roles
     */
    Map findReferencingRelations(MOID instance, String relTypeName, String roleName);

    Collection getAllRelationTypes();

    Relation getRelation(String relId);

    RelationType getRelationType(String relTypeName);

    void removeRelation(String relId);

    /**
     * Removes the type and its relations.
     */
    void removeRelationType(String relTypeName);
}
