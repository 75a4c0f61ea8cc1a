/*
 * Builds a selectable list of managed-object identifiers for an attribute constraint.
 * createConstraint reads the configured parameters through getParameterValue and decides how
 * entries are rendered. It adds optional null and default entries first. It then queries the
 * managed resource once per configured class, pairing each class with the filter at the same
 * position in the filter list, which getQueryFilter turns into an IWhere instance. Each returned
 * object adds its MOID index part, the MOID itself and an optional description attribute value,
 * and a placeholder entry is added when nothing else was added.
 */
package no.dravivio.mgt.constrfac;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;

/**
 *
 * Converts an enumeration of MOIDs (rdn) according the an attribute value of the MOID
 * object.
 * 
 * Configuration Example:
 * &lt;Entity TypeName="AxxMOIDEnumConstraintFactory" EntityId="ENTITY771" /&gt;
 * &lt;Parameter EntityId="ENTITY771" Name="QueryClass" Value="AxxRDN" /&gt;
 * &lt;Parameter EntityId="ENTITY771" Name="QueryFilter" Value="no.wds.mgt.filter.AxxRDNValueFormFilter" /&gt;
 * &lt;Parameter EntityId="ENTITY771" Name="DescriptionAttribute" Value="ogValue" /&gt;
 *  
 * &lt;Constraint ConstraintId="CONSTRAINT446" ConstraintFactory="ConstraintFactory496"/&gt;
 * &lt;Attribute Affiliation="User" AttributeName="axxTalkieFreq" Constraint="CONSTRAINT446"/&gt;
 * 
 */
public class AxxMOIDEnumConstraintFactory extends ResourceConstraintFactory
{
    
    /**
     * Parameter names used as keys into the factory's configured parameter list.
     */
    private static final String QUERY_FILTER = "QueryFilter";
    private static final String PARAM_DEF_VAL = "DefaultValue";
    private static final String PARAM_DEF_LBL = "DefaultLabel";
    private static final String PARAM_QUERY_CLASS = "QueryClass";
    private static final String PARAM_DESC_ATTR = "DescriptionAttribute";
    private static final String PARAM_RENDER_MOID = "RenderMoid"; // sets both icon and oid rendering
    private static final String PARAM_RENDER_ICON = "RenderIcon";
    private static final String PARAM_RENDER_OID = "RenderOid";
    private static final String PARAM_INCLUDE_NULL = "IncludeMOIDNULL";
    
    
    private static final Logger log = Logger.getLogger(AxxMOIDEnumConstraintFactory.class);
    
    private final String BLANK = "";
    private final String SEPARATOR = ","; // separator in query types

    public AxxMOIDEnumConstraintFactory()
    {
    }
    
    
    public AxxValueConstraint createConstraint(ManagedResource resource,
    ConstraintRepository repository)
    {
        
        //------------ declare local variables --------------
        boolean doRenderMoidIcon = true;
        boolean doRenderMoidOid = true;

        // Without a description attribute, entries get an empty description and the query selects
        // no attributes.
        String descrAtt = getParameterValue(PARAM_DESC_ATTR);
        boolean isNoDescAtt = descrAtt == null;
        
        
        // When RenderMoid is present it sets both flags and RenderIcon and RenderOid are ignored.
        // Boolean.valueOf yields true only for "true" in any letter case, so any other text turns
        // a flag off. Absent parameters leave both flags true.
        String renderMoids = getParameterValue(PARAM_RENDER_MOID);
        
        if ( renderMoids != null ) {
            doRenderMoidIcon = Boolean.valueOf(renderMoids).booleanValue();
            doRenderMoidOid = Boolean.valueOf(renderMoids).booleanValue();
        } else {
            String renderIcons = getParameterValue(PARAM_RENDER_ICON);
            String renderOids = getParameterValue(PARAM_RENDER_OID);
            
            if ( renderIcons != null )
                doRenderMoidIcon = Boolean.valueOf(renderIcons).booleanValue();
            
            if ( renderOids != null )
                doRenderMoidOid = Boolean.valueOf(renderOids).booleanValue();
        }
        // No means to support this at all!
        if (!doRenderMoidOid && isNoDescAtt)
            throw new EnvironmentException("No MOID rendring and no description attribute");
        
        // These attribute names are fetched with each object: only the description attribute, or
        // none at all.
        String select[] = (isNoDescAtt)? new String[0] : new String[] { descrAtt };
        
        
        AxxMOIDEnumConstraint items = new AxxMOIDEnumConstraint(this.getConstraintId());
        items.setRenderMoidIcon(doRenderMoidIcon);
        items.setRenderMoidOid(doRenderMoidOid);

        // With IncludeMOIDNULL set to true, a MOID.NULL entry is added before the default and
        // queried entries.
        boolean doIncludeMoidNull = false;
        String includeMoids = getParameterValue(PARAM_INCLUDE_NULL);

        if ( includeMoids != null )
            doIncludeMoidNull = Boolean.valueOf(includeMoids).booleanValue();

        if (doIncludeMoidNull)
            items.addValue("MOID[NULL]", MOID.NULL, "none -");

        // Support default value for constraint
        if ( getParameterValue(PARAM_DEF_VAL) != null )
            items.addValue(getParameterValue(PARAM_DEF_VAL), getParameterValue(PARAM_DEF_LBL), "default value");

        
        //------------------------------------------------------   
        // Handle query
        //------------------------------------------------------
        String qClass = getParameterValue(PARAM_QUERY_CLASS);
        // Missing class or filter parameters become empty strings so the split below still works.
        // Because "".split(",") gives one empty element, the loop then runs once with an empty
        // class name.
        if ( qClass == null ) {
            qClass = BLANK;
        }
        
        String qFilters =  getParameterValue(QUERY_FILTER);
        if ( qFilters == null ) {
            qFilters = BLANK;
        }

        
        //-- Support multiple classes in CSV format
        String[] classes   = qClass.split(SEPARATOR);
        // Classes and filters pair by position. With QueryClass "A,B" and QueryFilter "F", A is
        // queried with filter F and B with a null filter. Trailing empty fields are dropped by
        // split, so "A," yields only A.
        String[] qfilters  = qFilters.split(SEPARATOR);
        
        for ( int x = 0; x < classes.length; x++ )
        {
            String pQueryClass = classes[x];
            
            IWhere filterInstance =
                ( x < qfilters.length ) ? getQueryFilter( qfilters[x] ) : null;

            AxxIterator<MoAttributeList> instance_iter = resource.getIterator(pQueryClass, null, filterInstance, select);
            while ( instance_iter.hasNext() )
            {
                // Results are read in batches of up to 25 until the iterator reports no more.
                Object[] next_n = instance_iter.next_n(25);
                for ( int i = 0; i < next_n.length; i++ )
                {
                    MoAttributeList aal = (MoAttributeList)next_n[i];
                    MOID moid = aal.getMOID();
                    String idx  = MOIDUtil.getIndexPart(moid);
                    String desc = BLANK;
                    
                    // Create descriptive information if configured
                    if ( !isNoDescAtt )
                    {
                        desc = String.valueOf(aal.getValue(descrAtt));
                    }
                    // Each entry is added as the MOID index part, the full MOID and the
                    // description, after any null and default entries.
                    items.addValue(idx, moid, desc);
                }
            }
            
            
        }
        //-- Always have one option at least ****************************
        if ( items.size() == 0 ) {
            // When no null, default or queried entry was added, this single placeholder becomes
            // the only option.
            items.addValue("-999", "(no valid entries)", BLANK);
        }
                        
		return items;
        
    }
    
    
    /**
     * Loads a class by name and creates an IWhere filter through its public no-argument
     * constructor. Returns null for a null or blank name. It also returns null when the class
     * cannot be loaded, instantiated or cast to IWhere. Those failures are logged with the
     * untrimmed name and not rethrown, so the caller then passes a null filter to the query.
     */
    protected IWhere getQueryFilter( String queryFilterName )
    {
        IWhere instance = null;
        if (   queryFilterName != null 
            && queryFilterName.trim().length() > 0)
        {
            try
            {
                // Surrounding spaces, e.g. after a comma in the CSV list, are not part of the name.
                Class c = Class.forName(queryFilterName.trim());
                instance = (IWhere)c.newInstance();
            }
            catch (InstantiationException e)
            {
                log.error("can not create class: " + queryFilterName);
            }
            catch (IllegalAccessException e)
            {
                log.error("can not create class: " + queryFilterName);
            }
            catch (ClassNotFoundException e)
            {
                log.error("can not create class: " + queryFilterName);
            }
            catch (Exception ex)
            {
                log.error("can not create class: " + queryFilterName);
            }
        }
        
        return instance;
    }
    
}
