/*
 * Runs a row of independent jobs against the framework, each printing its result. It first binds a
 * configuration manager and a notification handler in the ServiceLocator, then sets up an
 * in-memory resource whose MBean and relation databases live in one temporary folder. The same
 * resource then serves the later jobs: storing and finding MBeans, building an enumeration
 * constraint over its cards, and a relation path query. Two last jobs, listing a software package
 * and checking a role's permissions, do not touch the resource.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.security.auth.Subject;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ConfigManagerImpl;
import no.dravivio.common.config.ConfigTypeManagerImpl;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.security.RolePrincipal;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.QueryExp;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.constrfac.AxxMOIDEnumConstraintFactory;
import no.dravivio.mgt.db.SerializableDbImpl;
import no.dravivio.mgt.impl.AbstractManagedResource;
import no.dravivio.mgt.notification.InvokeNotification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.packagehelper.TFTPHelper;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;
import no.dravivio.mgt.relation.Relation;
import no.dravivio.mgt.relation.RelationResult;
import no.dravivio.mgt.relation.RelationType;
import no.dravivio.mgt.security.PrincipalFunctionPolicy;
import no.dravivio.mgt.security.policy.PolicyConfigContainer;

/** A caller's use of the library: each job prints its result. */
public class Example {

    /** A network element with two cards, kept in memory. */
    static class NetworkElement extends AbstractManagedResource {
        /**
         * Each card is a MoAttributeList whose MOID carries this resource's RID and whose
         * attributes hold one "label".
         */
        final List<MoAttributeList> cards = new ArrayList<>();

        NetworkElement() {
            setRID(new RID("NE-1"));
            setEquipmentType("NODE");
            for (String label : new String[] {"Line card", "Power card"}) {
                AttributeList attrs = new AttributeList();
                attrs.add("label", label);
                // The instance id comes from the list size before adding, so "Line card" gets "1"
                // and "Power card" gets "2".
                cards.add(new MoAttributeList(new MOID("Card", String.valueOf(cards.size() + 1), getRID()), attrs));
            }
        }

        /**
         * Answers only for bean class "Card"; context, where and attNames are ignored, and any
         * other class gets an iterator over an empty list.
         */
        public AxxIterator getIterator(String beanClassName, String context, IWhere where, String[] attNames) {
            return new AxxIteratorWrapper<MoAttributeList>("Card".equals(beanClassName) ? cards : List.of());
        }

        /**
         * Attribute reads and row changes are not served here; these four methods throw, so the
         * jobs below rely only on getIterator.
         */
        public AttributeList getAttributes(MOID moid, String[] names, boolean useCache) {
            throw new UnsupportedOperationException();
        }
        public Object getAttribute(MOID moid, String attribute, boolean useCache) {
            throw new UnsupportedOperationException();
        }
        public MOID addRow(MOID table, AttributeList row, String equipmentId) {
            throw new UnsupportedOperationException();
        }
        public void deleteRow(MOID row, String equipmentId) {
            throw new UnsupportedOperationException();
        }
    }

    public static void main(String[] args) throws Exception {
        // Every file the jobs write goes under this one temporary folder.
        Path tmp = Files.createTempDirectory("dravivio-example");

        // The caller's services: configuration (with a "policy" type) and a notification handler.
        ConfigManagerImpl config = new ConfigManagerImpl();
        // Containers of the "policy" type are made as PolicyConfigContainer, through its
        // constructor taking the container's name.
        config.put("policy", new ConfigTypeManagerImpl("policy", PolicyConfigContainer.class));
        // ConfigManager.Default.lookup finds the manager under exactly this name.
        ServiceLocator.getInstance().bind("ConfigManager", config);
        // The handler prints the type and source of each notification it is given.
        ServiceLocator.getInstance().bind("NotificationHandler", (NotificationHandler) (n, handback) ->
                System.out.println("notification: type " + n.getType() + " from " + n.getSource()));

        // A resource on a file MBean database and a relation database, both in the temporary folder.
        Properties props = new Properties();
        // The MBean database is named by class and given a path inside the temporary folder.
        props.setProperty("MBean.db.class", SerializableDbImpl.class.getName());
        props.setProperty("MBean.db.path", tmp.resolve("mbean").toString());
        // the relation database resolves its path against the working directory
        props.setProperty("Relation.db.path", Path.of("").toAbsolutePath().relativize(tmp.resolve("relations")).toString());
        NetworkElement ne = new NetworkElement();
        // Gives init the properties above and a factory for an MBeanRepository that overrides
        // nothing.
        ne.init(props, () -> new MBeanRepository() { });
        // Sends a row-invoke notification with source the first card's MOID.
        ne.sendNotification(new InvokeNotification(ne.cards.get(0).getMOID(), InvokeNotification.ROW_INVOKE, 1));

        // MBeans stored on disk and found again.
        String bean = DefaultDynamicMBean.class.getName();
        // The same MOID, with a null instance id, is handed to create twice.
        ne.getContainerDB().create(new MOID(bean, null, new RID("DBResource")));
        ne.getContainerDB().create(new MOID(bean, null, new RID("DBResource")));
        // Searches with a MOID naming only the bean class, with null id and RID, and a null query.
        System.out.println("stored MBeans: " + ne.getContainerDB().find(new MOID(bean, null, null), (QueryExp) null));

        // A constraint of the resource: the enumeration of its cards.
        AxxMOIDEnumConstraintFactory factory = new AxxMOIDEnumConstraintFactory();
        // The constraint asks the resource for class "Card" and describes each entry by its
        // "label" attribute.
        factory.setConstraintId("cards");
        factory.addParameterValue("QueryClass", "Card");
        factory.addParameterValue("DescriptionAttribute", "label");
        // Passes the NetworkElement itself, so the cards come from its getIterator.
        AxxMOIDEnumConstraint cards = (AxxMOIDEnumConstraint) factory.createConstraint(ne, null);
        // Prints key, value and description of each entry by index, up to size.
        for (int i = 0; i < cards.size(); i++) {
            System.out.println("constraint entry: " + cards.getKey(i) + " = " + cards.getValue(i) + " (" + cards.getDescription(i) + ")");
        }

        // A relation path query: the cards that the shelf contains.
        MOID shelf = new MOID("Shelf", "1", ne.getRID());
        // The relation type "contains" is added before the relation that uses it.
        ne.getRelationDB().addRelationType(new RelationType("contains"));
        Relation rel = new Relation("shelf-cards", "contains");
        // The shelf takes the role "parent" and each card the role "child" in the same relation.
        rel.addReferencedMBean(shelf, "parent");
        ne.cards.forEach(card -> rel.addReferencedMBean(card.getMOID(), "child"));
        ne.getRelationDB().addRelation(rel);
        // The path starts at the shelf, then follows "contains" from role "parent" to role
        // "child", keeping MOIDs of class "Card".
        QueryPath path = new QueryPath(new QueryPathElement[] {new QueryPathElement(null, null, null, shelf, null),
            new QueryPathElement("contains", "parent", "child", new MOID("Card", null, null), null)});
        for (RelationResult result : ne.getRelationDB().queryMBeans(path)) {
            System.out.println("shelf contains: " + result.getMOID());
        }

        // The software library: one package zip, listed for a part number.
        File nr = tmp.resolve("swlib/NR").toFile();
        // The zip goes into the sub folder NR of the library root swlib.
        nr.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(nr, "node.package.zip")))) {
            // The one entry, "package.xml", lists a single SW entry with its file, part number,
            // name and ics.
            zip.putNextEntry(new ZipEntry("package.xml"));
            zip.write(("<package><entries><entry entrytype='SW' file='node.bin' partnumber='CXC123AB'"
                    + " name='Node SW(R1A)' ics='7'/></entries></package>").getBytes(StandardCharsets.UTF_8));
        }
        // Lists the library's files for entry type "SW" with argument "CXC", logging to the logger
        // "example".
        System.out.println(TFTPHelper.retrieveFilesForEquipment(Logger.getLogger("example"),
                tmp.resolve("swlib").toString(), "SW", "CXC", null));

        // A policy decision for a subject with the role "operator".
        PrincipalFunctionPolicy policy = new PrincipalFunctionPolicy();
        RolePrincipal operator = new RolePrincipal("operator");
        // Only "alarm.read" is added for the role "operator".
        policy.addPermission(operator, new RuntimePermission("alarm.read"));
        // A writable Subject holding just the operator principal and no credentials.
        Subject subject = new Subject(false, Collections.singleton(operator), Collections.emptySet(), Collections.emptySet());
        for (String name : new String[] {"alarm.read", "alarm.delete"}) {
            // implies runs inside Subject.doAs, so the subject is in the current access control
            // context; the domain has null code source and null permissions.
            boolean granted = Subject.doAs(subject, (PrivilegedAction<Boolean>) () ->
                    policy.implies(new ProtectionDomain(null, null), new RuntimePermission(name)));
            System.out.println("operator may " + name + ": " + granted);
        }
    }
}
