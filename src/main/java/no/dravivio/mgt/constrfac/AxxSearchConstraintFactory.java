/*
 * Configures an integer search constraint from factory parameters, using only the resource's RID
 * rather than querying it here. createConstraint reads the search command, class name, OID,
 * business-key attribute and its index, conversion method, null label and additional attributes,
 * and copies them onto an AxxIntSearchConstraint. A MOID built from the parent class name, parent
 * OID and the RID is substituted into the command wherever the %target.moid% placeholder appears.
 * The Constraint parameter is applied last by AxxIntConstraint.parseIntegerConstraint.
 */
package no.dravivio.mgt.constrfac;

import no.dravivio.common.val.AxxIntConstraint;
import no.dravivio.common.val.AxxIntSearchConstraint;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.RID;

/**
 * AxxSearchConstraintFactory
 * 
 * Search for object instances in the MO repository
 * 
 *
 */
public class AxxSearchConstraintFactory extends ResourceConstraintFactory {

    private static final String PARAM_COMMAND = "Command";
    private static final String PARAM_PARENTCLASSNAME = "ParentClassname";
    private static final String PARAM_CLASSNAME = "Classname";
    private static final String PARAM_PARENTOID = "ParentOid";
    private static final String PARAM_OID = "Oid";
    private static final String PARAM_INT_CONSTRAINT = "Constraint";
    private static final String PARAM_ATTRIBUTE = "BusinessKey";
    private static final String PARAM_ATTRIBUTE_INDEX = "BusinessKeyIndex";
    private static final String PARAM_CONVERTMETHOD= "ConvertMethod";
    private static final String PARAM_MOIDNULLLABEL = "MOIDNULLLABEL";
    /**
     * Placeholder in the Command parameter that is replaced with the target MOID's text form.
     */
    private static final String TARGET_MOID_DEF = "%target.moid%";
    private static final String PARAM_ADDITIONAL_ATTRIBUTES = "AdditionalAttributes";

    /**
     * TypeName="AxxSearchConstraintFactory" EntityId="ENTITY1771"
     * Parameter EntityId="ENTITY1313" Name="Command" Value="tl1 -v2 -aS_STRINGMapping -t/nw/nn -NM -o4 -r1" />
     * Parameter EntityId="ENTITY1313" Name="GUIHidden" Value="false" />
     * Parameter EntityId="ENTITY1313" Name="Classname" Value="SW" />
     * Parameter EntityId="ENTITY1313" Name="Oid" Value="0-10" />
     * Parameter EntityId="ENTITY1313" Name="Constraint" Value="0-10;TEXT;TEXT,TEXT" />
     * Parameter EntityId="ENTITY1313" Name="BusinessKey" Value="neIdStr" />
     * Parameter EntityId="ENTITY1313" Name="ValueColumn" Value="0-10" />
     *
     */

    /**
     * Constructor
     */
    public AxxSearchConstraintFactory()
    {
		super();
	}


    /**
     * Creates the constraint.
     * @see no.dravivio.mgt.constrfac.ResourceConstraintFactory#createConstraint(no.dravivio.mgt.ManagedResource, no.dravivio.common.val.ConstraintRepository)
     */
    public AxxValueConstraint createConstraint(ManagedResource resource, ConstraintRepository repository) {

        String command          = getParameterValue(PARAM_COMMAND);
        String parentClassName  = getParameterValue(PARAM_PARENTCLASSNAME);
        String className        = getParameterValue(PARAM_CLASSNAME);
        String parentOid        = getParameterValue(PARAM_PARENTOID);
        String oid              = getParameterValue(PARAM_OID);
        String val              = getParameterValue(PARAM_INT_CONSTRAINT);
        String attributeName    = getParameterValue(PARAM_ATTRIBUTE);
        String attributeIndexStr
                                = getParameterValue(PARAM_ATTRIBUTE_INDEX);
        // BusinessKeyIndex defaults to -1 when it is missing, empty or not a whole number. For
        // example, "2" gives 2, while "x" or "2.5" gives -1.
        int attributeIndex = -1;
        if (attributeIndexStr != null && !attributeIndexStr.equals("")) {
            try {
                attributeIndex = Integer.parseInt(attributeIndexStr);
            }catch(Exception e) {
                attributeIndex = -1;
            }
        }
        String convertMethod    = getParameterValue(PARAM_CONVERTMETHOD);
        String moidNullLabel    = getParameterValue(PARAM_MOIDNULLLABEL);
        String addAttrs         = getParameterValue(PARAM_ADDITIONAL_ATTRIBUTES);
       
        RID rid = resource.getRID();
        // Built from ParentClassname, ParentOid and this resource's RID, and used here only for
        // the command substitution.
        MOID targetMoid = new MOID(parentClassName, parentOid, rid);
        AxxIntSearchConstraint items = new AxxIntSearchConstraint(this.getConstraintId());

        // replace %target.moid% in Command
        if (command != null && command.indexOf(TARGET_MOID_DEF) >= 0) {
            // For example, a command "show %target.moid%" becomes "show " followed by
            // targetMoid.toString().
            command = command.replaceAll(TARGET_MOID_DEF, targetMoid.toString());
        }
        // Parameter values are copied as read, so absent parameters are passed on as null. The
        // exception is the business-key index, which is already an int.
        items.setCommand(command);
        items.setSearchAttribute(attributeName);
        items.setConvertMethod(convertMethod);
        items.setClassName(className);
        items.setOid(oid);
        items.setNullLabel(moidNullLabel);
        items.setAdditionalAttrs(addAttrs);
        items.setBkIndex(attributeIndex);
        
        // The Constraint parameter text is parsed into the same object, after all search settings
        // are in place.
        AxxIntConstraint.parseIntegerConstraint(items, val);
        
        return items;
    }



}
