/*
 * Checks the constraint factories that turn name/value parameters into constraints, using a
 * resource that holds two "Card" rows. Each test builds a factory with enumFactory or
 * searchFactory, calls createConstraint and reads back the entries, render flags or parsed search
 * settings. The enum tests also read resource.wheres, which records the filter of every row query.
 * The last two tests cover reuse: a factory with a time to live hands back one constraint until it
 * expires, and the resource's repository builds equipment-type constraints for that resource until
 * shutdown.
 */
package no.dravivio.mgt.constrfac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import no.dravivio.common.expr.IWhere;
import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.common.val.AxxIntSearchConstraint;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.common.val.ConstraintRepositoryImpl;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.impl.TestResource;

import org.junit.Before;
import org.junit.Test;

public class ConstraintFactoryTest {

    /** A caller's query filter, made by name. */
    public static class CardFilter implements IWhere {
    }

    /**
     * Rebuilt before every test, so rows and recorded filters never carry over; its RID is "R1"
     * and its equipment type "EQ1".
     */
    private TestResource resource;

    @Before
    public void setUp() {
        resource = new TestResource("R1", "EQ1");
        // Order matters: TestResource numbers rows by count, so "card A" becomes Card/1 and "card
        // B" Card/2 under R1, as the key and description checks expect.
        for (String name : new String[] {"card A", "card B"}) {
            AttributeList row = new AttributeList();
            row.add("name", name);
            resource.addRow(null, row, "Card");
        }
    }

    /**
     * Takes parameters as alternating name and value; an odd count would make params[i + 1] run
     * past the array.
     */
    private AxxMOIDEnumConstraintFactory enumFactory(String... params) {
        AxxMOIDEnumConstraintFactory factory = new AxxMOIDEnumConstraintFactory();
        factory.setConstraintId("E1");
        for (int i = 0; i < params.length; i += 2) {
            factory.addParameterValue(params[i], params[i + 1]);
        }
        return factory;
    }

    @Test
    public void enumOfMoidsHasNullThenDefaultThenQueriedEntries() {
        AxxMOIDEnumConstraint c = (AxxMOIDEnumConstraint) enumFactory("QueryClass", "Card",
                "DescriptionAttribute", "name", "IncludeMOIDNULL", "true",
                "DefaultValue", "D", "DefaultLabel", "Default").createConstraint(resource, null);
        // Four entries: the MOID.NULL entry from IncludeMOIDNULL, the default from DefaultValue
        // and DefaultLabel, then one per Card row.
        assertEquals(4, c.size());
        assertEquals("MOID[NULL]", c.getKey(0));
        assertSame(MOID.NULL, c.getValue(0));
        assertEquals("D", c.getKey(1));
        assertEquals("Default", c.getValue(1));
        // A queried entry has the row's oid as key, its whole MOID as value and the
        // DescriptionAttribute value as description.
        assertEquals("1", c.getKey(2));
        assertEquals(new MOID("Card", "1", new RID("R1")), c.getValue(2));
        assertEquals("card A", c.getDescription(2));
        assertEquals("card B", c.getDescription(3));
        assertTrue(c.isRenderMoidIcon() && c.isRenderMoidOid());
    }

    @Test
    public void filtersPairWithClassesByPosition() {
        // Two classes but one filter: filters pair with classes by list position, so Card gets a
        // CardFilter built from its binary class name and Port, with no filter left, gets null.
        AxxMOIDEnumConstraint c = (AxxMOIDEnumConstraint) enumFactory("QueryClass", "Card,Port",
                "QueryFilter", CardFilter.class.getName()).createConstraint(resource, null);
        assertEquals(2, resource.wheres.size());
        assertTrue(resource.wheres.get(0) instanceof CardFilter);
        assertNull(resource.wheres.get(1));
        // Without DescriptionAttribute the description is empty; entry 0 is card A, since Port has
        // no rows.
        assertEquals("", c.getDescription(0));
    }

    @Test
    public void noResultsGiveOnePlaceholderEntry() {
        AxxMOIDEnumConstraint c = (AxxMOIDEnumConstraint) enumFactory("QueryClass", "Port")
                .createConstraint(resource, null);
        // An empty result still yields one entry, keyed "-999".
        assertEquals(1, c.size());
        assertEquals("-999", c.getKey(0));
    }

    @Test
    public void renderMoidOverridesIconAndOid() {
        // RenderMoid false wins over RenderIcon true and turns oid rendering off too;
        // DescriptionAttribute is given because oid rendering off requires one.
        AxxMOIDEnumConstraint c = (AxxMOIDEnumConstraint) enumFactory("QueryClass", "Card", "RenderMoid", "false",
                "RenderIcon", "true", "DescriptionAttribute", "name").createConstraint(resource, null);
        assertFalse(c.isRenderMoidIcon());
        assertFalse(c.isRenderMoidOid());
        c = (AxxMOIDEnumConstraint) enumFactory("QueryClass", "Card", "RenderIcon", "false")
                .createConstraint(resource, null);
        assertFalse(c.isRenderMoidIcon());
        assertTrue(c.isRenderMoidOid());
    }

    @Test(expected = EnvironmentException.class)
    public void noOidRenderingNeedsADescriptionAttribute() {
        // Turning oid rendering off without a DescriptionAttribute must throw
        // EnvironmentException.
        enumFactory("QueryClass", "Card", "RenderOid", "false").createConstraint(resource, null);
    }

    private AxxSearchConstraintFactory searchFactory(String index) {
        AxxSearchConstraintFactory factory = new AxxSearchConstraintFactory();
        factory.setConstraintId("S1");
        // %target.moid% is replaced by the MOID made from ParentClassname, ParentOid and the
        // resource's RID.
        factory.addParameterValue("Command", "tl1 -t%target.moid% -r1");
        factory.addParameterValue("ParentClassname", "NE");
        factory.addParameterValue("ParentOid", "7");
        factory.addParameterValue("Classname", "SW");
        factory.addParameterValue("Oid", "0-10");
        // The leading "0-10" is the accepted range, inclusive at both ends: 0 and 10 pass, -1 and
        // 11 fail.
        factory.addParameterValue("Constraint", "0-10;TEXT;TEXT,TEXT");
        factory.addParameterValue("BusinessKey", "neIdStr");
        factory.addParameterValue("BusinessKeyIndex", index);
        factory.addParameterValue("ConvertMethod", "toInt");
        factory.addParameterValue("MOIDNULLLABEL", "none");
        factory.addParameterValue("AdditionalAttributes", "a,b");
        return factory;
    }

    @Test
    public void searchConstraintTakesTheParameters() {
        AxxIntSearchConstraint c = (AxxIntSearchConstraint) searchFactory("2").createConstraint(resource, null);
        // Trace: ParentClassname NE, ParentOid 7 and RID R1 give new MOID("NE", "7", R1), whose
        // text sits between "tl1 -t" and " -r1".
        assertEquals("tl1 -t" + new MOID("NE", "7", new RID("R1")) + " -r1", c.getCommand());
        assertEquals("neIdStr", c.getSearchAttribute());
        assertEquals("toInt", c.getConvertMethod());
        assertEquals("SW", c.getClassName());
        assertEquals("0-10", c.getOid());
        assertEquals("none", c.getNullLabel());
        assertEquals("a,b", c.getAdditionalAttrs());
        assertEquals(2, c.getBkIndex());
        assertTrue(c.isValid(0) && c.isValid(10));
        assertFalse(c.isValid(11));
        assertFalse(c.isValid(-1));
    }

    @Test
    public void businessKeyIndexThatIsNoIntegerGivesMinusOne() {
        // "x" is no integer, so the business key index falls back to -1 instead of throwing.
        assertEquals(-1, ((AxxIntSearchConstraint) searchFactory("x").createConstraint(resource, null)).getBkIndex());
    }

    @Test
    public void cachedConstraintComesBackUntilItIsOlderThanTheTimeToLive() throws Exception {
        ResourceConstraintFactoryContext context = new ResourceConstraintFactoryContext(null, resource);
        AxxSearchConstraintFactory factory = searchFactory("1");
        // 200 ms: the first two calls must fall within it, the 300 ms sleep outruns it, and 0
        // makes every call build a new constraint.
        factory.setTimeToLive(200);
        Object first = factory.createConstraint(context);
        assertSame(first, factory.createConstraint(context));
        Thread.sleep(300);
        assertNotSame(first, factory.createConstraint(context));
        factory.setTimeToLive(0);
        assertNotSame(factory.createConstraint(context), factory.createConstraint(context));
    }

    @Test
    public void resourceRepositoryBuildsEquipmentConstraintsForTheResource() {
        // The factory registered for EQ1 is used by the resource's own repository, which fills
        // %target.moid% from this resource's RID.
        ConstraintRepositoryImpl eqRepository = (ConstraintRepositoryImpl) ConstraintRepositoryImpl.getInstance("EQ1");
        eqRepository.addConstraintFactory("S1", searchFactory("1"));
        assertSame(resource.getConstraintRepository(), resource.getConstraintRepository());
        AxxIntSearchConstraint c = (AxxIntSearchConstraint) resource.getConstraintRepository().getConstraint("S1");
        assertTrue(c.getCommand().contains(new MOID("NE", "7", new RID("R1")).toString()));
        assertNull(resource.getConstraintRepository().getConstraint("unknown"));
        // After shutdown the repository yields null even for S1, which it served before.
        resource.shutdown(false);
        assertNull(resource.getConstraintRepository().getConstraint("S1"));
    }
}
