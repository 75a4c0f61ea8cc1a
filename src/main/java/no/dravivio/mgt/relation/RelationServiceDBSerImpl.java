package no.dravivio.mgt.relation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import no.dravivio.common.msg.AxxException;
import no.dravivio.common.msg.Msg;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.db.DBErrorException;
import no.dravivio.mgt.query.QueryPath;

import org.apache.log4j.Category;

/**
 * Simple implementation for RelationServiceDB, which stores data in java objects
 * See RelationService for more info regarding the interface
 */
public abstract class RelationServiceDBSerImpl implements RelationServiceDB {


    /* Log4j category */
    private Category cat = Category.getInstance("mgt.relation.RelationServiceDB");

    //use the current path as default
    private String currentPath = System.getProperty("user.dir");

    /**
     * The four maps form one index: a relation id present in mRelId2RelObj is also a key in
     * mRelId2RelTypeName and appears in the id list stored under its type name in
     * mRelTypeName2RelIds. Each map is kept in memory and mirrored to its own serialized file.
     */
    private HashMap mRelTypeName2RelTypeObject;
    private HashMap mRelTypeName2RelIds;
    private HashMap mRelId2RelObj;
    private HashMap mRelId2RelTypeName;
    /**
     * Each File is set in init and names the file its matching map is loaded from and rewritten
     * to; every mutating method rewrites the whole map after changing it.
     */
    private File rtn2rto;
    private File rtn2ri;
    private File ri2ro;
    private File ri2rtn;

    /**
     * Constructor
     */
    public RelationServiceDBSerImpl() {
        if (cat.isDebugEnabled()) cat.debug("RealtionServieceDBSerImpl constructor called");

    }

    /**
     * Must be called before any other method, since the maps and files stay null until here. The
     * path property is resolved against the working directory, so the default "." places the four
     * .map files in the working directory itself.
     */
    public void init(Properties properties) throws AxxException {
        String path = properties.getProperty("Relation.db.path",".");
        File root = new File(currentPath,path);
        // Fails only when the directory is absent and cannot be created; an existing directory is
        // used as is.
        if (!root.isDirectory() && !root.mkdirs()) {
            cat.error("Unable to init the RelationService DB");
            throw new DBErrorException("Unable to create needed directory");
        }
        // The absolute form is kept so later file names do not depend on the working directory.
        currentPath = root.getAbsolutePath();
        rtn2rto = new File(currentPath,"rtn2rto.map");
        // initMap creates an empty file on first start, which writeMap later relies on because it
        // refuses to write a file that does not exist.
        mRelTypeName2RelTypeObject = initMap(rtn2rto.getAbsolutePath());
        rtn2ri = new File(currentPath,"rtn2ri.map");
        mRelTypeName2RelIds = initMap(rtn2ri.getAbsolutePath());
        ri2ro = new File(currentPath,"ri2ro.map");
        mRelId2RelObj = initMap(ri2ro.getAbsolutePath());
        ri2rtn = new File(currentPath,"ri2rtn.map");
        mRelId2RelTypeName = initMap(ri2rtn.getAbsolutePath());
    }

    /**
     * add a  rel object to the DB, an existing rel with the same id is replaced
     *
     * @param theRelObject rel the object to add
     * @throws no.dravivio.mgt.db.DBErrorException
     *          if the update fails
     */
    public void addRelation(Relation theRelObject) throws DBErrorException{
        // Callers must pass a relation whose id and type name are set; the type name is not
        // checked against the stored relation types here.
        String theRelId = theRelObject.getId();
        String theRelTypeName = theRelObject.getRelationTypeName();
        synchronized (mRelId2RelObj) {
           mRelId2RelObj.put(theRelId, theRelObject);
        }
        String oldRelTypeName;
        synchronized (mRelId2RelTypeName) {
            oldRelTypeName = (String) mRelId2RelTypeName.put(theRelId,theRelTypeName);
        }
        ArrayList relIdsList;
        boolean firstRelationId = false;
        // The list is created and registered under the same lock so two adds of the first relation
        // of a type end up in a single list.
        synchronized (mRelTypeName2RelIds) {
            // A replaced relation's id leaves the list of the type it was stored under.
            if (oldRelTypeName != null) ((ArrayList) mRelTypeName2RelIds.get(oldRelTypeName)).remove(theRelId);
            relIdsList = (ArrayList) mRelTypeName2RelIds.get(theRelTypeName);
            if (relIdsList == null) {
                firstRelationId = true;
                relIdsList = new ArrayList();
            }
            relIdsList.add(theRelId);
            // An existing list is mutated in place and so needs no second put.
            if (firstRelationId) mRelTypeName2RelIds.put(theRelTypeName,relIdsList);
        }
        // Files are written only after all three maps are updated, so a failed write leaves memory
        // changed while the files still hold the previous state.
        writeMap(mRelId2RelObj,ri2ro.getAbsolutePath());
        writeMap(mRelId2RelTypeName,ri2rtn.getAbsolutePath());
        writeMap(mRelTypeName2RelIds,rtn2ri.getAbsolutePath());
    }

    /**
     * Add a new relation type
     *
     * @param obj the RelationType to add
     * @throws no.dravivio.mgt.relation.InvalidRelationTypeException
     *          if the relation already exists
     * @throws no.dravivio.mgt.db.DBErrorException
     *          if an errror occurs while trying to contact the db
     */
    public void addRelationType(RelationType obj) throws InvalidRelationTypeException, DBErrorException {
        String relTypeName = obj.getName();
        RelationType theType = null;
        // Lookup and insert take the lock together, so two adds of one name cannot both pass the
        // existence check.
        synchronized (mRelTypeName2RelTypeObject) {
            theType = (RelationType) mRelTypeName2RelTypeObject.get(relTypeName);
            if (theType != null) {
                String errMsg = "Relation " + relTypeName + " allready exists";
                throw new InvalidRelationTypeException(errMsg);
            }
            mRelTypeName2RelTypeObject.put(obj.getName(), obj);
        }
        writeMap(mRelTypeName2RelTypeObject,rtn2rto.getAbsolutePath());
    }


    /**
     * @param relationId The MBeans association to fetch
     * @return A map of MOID's and the roles they play
     * @throws no.dravivio.mgt.relation.RelationNotFoundException
     *          If the relation we looking for does not exists
     * @throws DBErrorException If the Datasource fails
     */
    public Map findReferencedMBeans(String relationId) throws RelationNotFoundException,DBErrorException {
        // Unlike getRelation, a null id is rejected with an unchecked exception instead of a
        // RelationNotFoundException.
        if (relationId == null) {
            throw new IllegalArgumentException("relationId cannot be null!");
        }
        Relation relation = null;
        synchronized (mRelId2RelObj) {
            relation = (Relation) mRelId2RelObj.get(relationId);
        }
        if (relation == null) {
            throw new RelationNotFoundException("No Relation with id " + relationId);
        }
        return relation.getReferencedMBeans();
    }

    public RelationResult[] getReferencedMBeans(String relTypeName, String fromRole, MOID fromInstance, String toRole, String toClass) throws RelationNotFoundException {
        throw new RuntimeException("not implemented");
    }

    /**
     * Metod used to get references to other MBeans, if the RelationType and/or Rolename is set,
     * these parameters are used to filter the returned data
     *
     *
     * @param instance The instance to search for a reference with
     * @param relTypeName The name of the relation to search for, set to * if no name is specified
     * @param roleName The name of role the instance plays in the relation, set to * if you are not interested in this
     * @return a Map with the matching data
     * @throws DBErrorException If the Datasource fails
     */
    public Map findReferencingRelations(MOID instance, String relTypeName, String roleName) throws DBErrorException {
        HashMap returnMap = new HashMap();
        // "*" is a wildcard for both the role and the type name; any other value, null included,
        // is matched literally.
        boolean allRoles = "*".equals(roleName);
        ArrayList theRelationIds = new ArrayList();
        if ("*".equals(relTypeName)) {
            //here we collect all the arrays of relationid's and add it to the main list
            ArrayList allArrays = null;
            synchronized (mRelTypeName2RelIds) {
                // The values are copied under the lock so the loop below does not iterate the
                // shared map itself.
                allArrays = new ArrayList(mRelTypeName2RelIds.values());
            }
            if (allArrays.iterator().hasNext()) {
                theRelationIds = new ArrayList();
            }
            Iterator iter = allArrays.iterator();
            while (iter.hasNext()) {
                ArrayList lRelIdArray = (ArrayList) iter.next();
                // The id lists themselves are shared with the map, so they are copied under its lock.
                synchronized (mRelTypeName2RelIds) {
                    theRelationIds.addAll(lRelIdArray);
                }
            }
        } else {
            synchronized (mRelTypeName2RelIds) {
                // For an unknown type name this yields null, and the method returns an empty map.
                theRelationIds = (ArrayList) mRelTypeName2RelIds.get(relTypeName);
                if (theRelationIds != null) theRelationIds = new ArrayList(theRelationIds);
            }
        }
        if (theRelationIds != null) {
            //theRelationIds is a ArrayList of Strings with relation id's
            Iterator relIdIter = theRelationIds.iterator();
            while (relIdIter.hasNext()) {
                String currentId = (String) relIdIter.next();
                Relation currentRelation = null;
                synchronized (mRelId2RelObj) {
                    currentRelation = (Relation) mRelId2RelObj.get(currentId);
                }
                // removed by another thread since its id was copied
                if (currentRelation == null) continue;

                //now that we have the relation we need to check it for the moid and rolename
                HashMap beanMap = (HashMap) currentRelation.getReferencedMBeans();
                if (beanMap.containsKey(instance)) {
                    // With the wildcard, the whole role list of the instance is returned for that
                    // relation id.
                    if (allRoles) {
                        //since we don't care what role this instance have getting here the job is done
                        returnMap.put(currentId, beanMap.get(instance));
                    } else {
                        //here we need to check if the rolename match any of the names for this instace
                        ArrayList roleNameList = (ArrayList) beanMap.get(instance);
                        boolean found = false;
                        Iterator rnlIter = roleNameList.iterator();
                        //stop looking once the role name is found
                        while (!found && rnlIter.hasNext()) {
                            String currentRoleName = (String) rnlIter.next();
                            if (currentRoleName.equals(roleName)) {
                                found = true;
                            }
                        }
                        // A matching relation is returned with the full role list, not only the
                        // requested role, e.g. roles [a, b] searched for b give [a, b].
                        if (found) {
                            //this instance matches all the search requirements
                            //thus returnMap is added.
                            returnMap.put(currentId, roleNameList);
                        }
                    }
                }
            }
        }
        // Keys are relation ids; an instance that appears in no relation gives an empty map, never
        // null.
        return returnMap;
    }

    /**
     * Method get hold of all the usable relationship types
     *
     * @return a collection with the types, empty if no types is present
     * @throws no.dravivio.mgt.db.DBErrorException
     *          if an errror occurs while trying to contact the db
     */
    public Collection getAllRelationTypes() throws DBErrorException {
        ArrayList relTypeList = null;
        synchronized (mRelTypeName2RelTypeObject) {
            // A copy is returned, so callers can change it without touching the stored types.
            relTypeList = new ArrayList(mRelTypeName2RelTypeObject.values());
        }
        return relTypeList;
    }

    /**
     * Get the relation object from the DB
     *
     * @param relId id of the Relation to fetch
     * @return The Relation object
     * @throws no.dravivio.mgt.relation.RelationNotFoundException
     *          If the relation we looking for does not exists
     * @throws DBErrorException If the Datasource fails
     */
    public Relation getRelation(String relId) throws RelationNotFoundException, DBErrorException {
        Relation returnValue = null;
        synchronized (mRelId2RelObj) {
            returnValue = (Relation) mRelId2RelObj.get(relId);
        }
        if (returnValue == null) {
            String s = "No Relation with id " + relId;
            throw new RelationNotFoundException(s);
        }
        return returnValue;
    }

    /**
     * Get the relation type with the name specified
     *
     * @param relTypeName The name of the RelationType
     * @return A RelationType object 
     * @throws no.dravivio.mgt.relation.RelationTypeNotFoundException
     *          If no RelationType exist with that name
     * @throws DBErrorException
     *          If the datadatabase fails
     */
    public RelationType getRelationType(String relTypeName) throws RelationTypeNotFoundException, DBErrorException {
        RelationType returnType = null;
        synchronized (mRelTypeName2RelTypeObject) {
            returnType = (RelationType) mRelTypeName2RelTypeObject.get(relTypeName);
        }
        if (returnType == null) {
            String errMsg = "Unknown RelationType:" + relTypeName;
            throw new RelationTypeNotFoundException(errMsg);
        }
        return returnType;
    }

    /**
     * Removes a relation in the DB
     *
     * @param relId The id of the relation to remove
     * @throws no.dravivio.mgt.relation.RelationNotFoundException
     *          If the relation does not exist in the DB
     * @throws no.dravivio.mgt.db.DBErrorException
     *          If the data database fails
     */
    public void removeRelation(String relId) throws RelationNotFoundException, DBErrorException {
        // Goes through getRelation so that an unknown id raises RelationNotFoundException before
        // any map is touched.
        Relation lRelation = getRelation(relId);
        String relTypeName = lRelation.getRelationTypeName();
        // The type name is taken from the relation object, so the id is removed from the list of
        // the type it was added under.
        synchronized (mRelTypeName2RelIds) {
            ArrayList relIdArray = (ArrayList) mRelTypeName2RelIds.get(relTypeName);
            // Removing the last id leaves an empty list under the type name rather than deleting
            // the entry.
            relIdArray.remove(relId);
        }
        synchronized (mRelId2RelTypeName) {
            mRelId2RelTypeName.remove(relId);
        }
        synchronized (mRelId2RelObj) {
            mRelId2RelObj.remove(relId);
        }
        // Writes follow the removals from all three maps, mirroring the order used when adding.
        writeMap(mRelTypeName2RelIds,rtn2ri.getAbsolutePath());
        writeMap(mRelId2RelTypeName, ri2rtn.getAbsolutePath());
        writeMap(mRelId2RelObj, ri2ro.getAbsolutePath());
    }

    /**
     * Method used to remove the relationtype and all relations that belongs to this type
     *
     * @param relTypeName The name of the relation to remove
     * @throws no.dravivio.mgt.db.DBErrorException
     *          If the data database fails
     */
    public void removeRelationType(String relTypeName)
            throws DBErrorException {
        RelationType toRemove = null;
        synchronized (mRelTypeName2RelTypeObject) {
            // Removing the type first means a second call for the same name fails with
            // DBErrorException.
            toRemove = (RelationType) mRelTypeName2RelTypeObject.remove(relTypeName);
        }
        if (toRemove == null) throw new DBErrorException("RelationType not found!");
        ArrayList relationIds = null;
        synchronized (mRelTypeName2RelIds) {
            relationIds = (ArrayList) mRelTypeName2RelIds.remove(relTypeName);
        }
        // A type that never had a relation has no id list, so only the type file needs rewriting.
        if (relationIds != null) {
            Iterator idIter = relationIds.iterator();
            while (idIter.hasNext()) {
                String currentId = (String) idIter.next();
                // Each relation of the type is dropped from both id-keyed maps so no id is left
                // pointing to a removed type.
                synchronized (mRelId2RelObj) {
                    mRelId2RelObj.remove(currentId);
                }
                synchronized (mRelId2RelTypeName) {
                    mRelId2RelTypeName.remove(currentId);
                }
            }
            writeMap(mRelTypeName2RelIds,rtn2ri.getAbsolutePath());
            writeMap(mRelId2RelObj, ri2ro.getAbsolutePath());
            writeMap(mRelId2RelTypeName, ri2rtn.getAbsolutePath());
        }
        writeMap(mRelTypeName2RelTypeObject,rtn2rto.getAbsolutePath());
    }

    /**
     * Returns a fresh empty map and writes it out when the file is missing, otherwise the map read
     * back from the file. Any read or write failure is wrapped in an AxxException.
     */
    private HashMap initMap(String fileName) throws AxxException {
        HashMap theMap;
        File mapFile = new File(fileName);
        if (!mapFile.exists()) {
            //here we create a new empty HashMap
            ObjectOutputStream output = null;
            try {
                theMap = new HashMap();
                output = new ObjectOutputStream(new FileOutputStream(mapFile));
                output.writeObject(theMap);
                output.flush();
            } catch (IOException ex) {
                cat.error("initMap caught IOE: " + ex.getMessage(), ex);
                Msg msg = new Msg(1, -10000, "initMap caught Exception for file:" + fileName, ex);
                throw new AxxException(msg);
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            //here we expect the file to exists
            ObjectInputStream input = null;
            try {
                input = new ObjectInputStream(new FileInputStream(mapFile));
                // The cast assumes the file holds a serialized HashMap as written by this class.
                theMap = (HashMap) input.readObject();
            } catch (ClassNotFoundException ex) {
                cat.error("initMap caught CNFE: " + ex.getMessage(), ex);
                Msg msg = new Msg(1, -10000, "initMap caught Exception for file:" + fileName, ex);
                throw new AxxException(msg);
            } catch (IOException ex) {

                cat.error("initMap caught IOE: " + ex.getMessage(), ex);
                Msg msg = new Msg(1, -10000, "initMap caught Exception for file:" + fileName, ex);
                throw new AxxException(msg);

            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return theMap;
    }

    /**
     * The file is overwritten from the start with the full map each time, so its size follows the
     * map, not the number of changes.
     */
    private void writeMap(HashMap map, String fileName) throws DBErrorException {
        File mapFile = new File(fileName);
        // A missing file is treated as an error rather than recreated, since init is expected to
        // have created it.
        if (!mapFile.exists()) {
            cat.error("Map file does not exist!");
            throw new DBErrorException("Invalid map file: " + mapFile.getAbsolutePath());
        }
        //here we expect the file to exists
        ObjectOutputStream output = null;
        // The map's own lock, which guards its changes, is held until the file is closed.
        synchronized (map) {
            try {
                output = new ObjectOutputStream(new FileOutputStream(mapFile));
                output.writeObject(map);
                // Flushing before close makes sure the buffered object data reaches the file.
                output.flush();
            } catch (IOException ex) {
                cat.error("writeMap caught IOE: " + ex.getMessage());
                // Only the message is kept; the original exception is logged but not attached.
                throw new DBErrorException(ex.getMessage());
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        cat.error("can not close the file");
                    }
                }
            }
        }
    }

    public RelationResult[] queryMBeans(QueryPath qp) {
        throw new RuntimeException("not implemented yet");
    }
}
