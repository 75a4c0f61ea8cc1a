/*
 * Tests AttributeModifyClosure applied with commons-collections forAllDo over several
 * AttributeLists, and PIMUtil lookups answered from a ConfigManager bound in ServiceLocator. The
 * second test fills "mbeans", "ui" and "constraints" type managers with a Card class in container
 * EQ1. It then checks that each lookup answers for known names and returns false or null for an
 * unknown class, attribute, operation, equipment or a value that isn't a constraint.
 */
package no.dravivio.mgt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ConfigManagerImpl;
import no.dravivio.common.config.ConfigTypeManagerImpl;
import no.dravivio.common.val.AxxIntConstraint;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.ui.UIAttributeInfo;
import no.dravivio.mgt.ui.UIAttributeInfoSet;
import no.dravivio.mgt.ui.UIClassInfo;

import org.apache.commons.collections.CollectionUtils;
import org.junit.Test;

public class UtilTest {

    @Test
    public void attributeModifyClosureRenamesCopiesAndDeletes() {
        AttributeList one = new AttributeList();
        one.add("a", 1);
        one.add("b", 2);
        AttributeList two = new AttributeList();
        two.add("a", 3);
        // With two names, the closure renames a to x in each list.
        CollectionUtils.forAllDo(Arrays.asList(one, two), new AttributeModifyClosure("a", "x"));
        // With the extra true flag, b is copied to y and b is kept; two has no b, so it stays
        // "[x=3]".
        CollectionUtils.forAllDo(Arrays.asList(one, two), new AttributeModifyClosure("b", "y", true));
        assertEquals("[b=2, x=1, y=2]", one.toString());
        assertEquals("[x=3]", two.toString());
        // A null new name deletes x, which leaves two empty.
        CollectionUtils.forAllDo(Arrays.asList(one, two), new AttributeModifyClosure("x", null));
        assertEquals("[b=2, y=2]", one.toString());
        assertTrue(two.isEmpty());
    }

    /**
     * Creates a type manager and registers it in config under its own type name.
     */
    private static ConfigTypeManagerImpl typeManager(ConfigManagerImpl config, String type) {
        ConfigTypeManagerImpl manager = new ConfigTypeManagerImpl(type);
        config.put(type, manager);
        return manager;
    }

    @Test
    public void pimUtilAnswersFromTheConfiguration() {
        ConfigManagerImpl config = new ConfigManagerImpl();
        // speed has type Integer, constraint C1 and a false last flag; secret has no constraint
        // and a true flag. The only operation is reset.
        typeManager(config, "mbeans").getContainer("EQ1", true).put("Card", new MBeanInfo(new MBeanAttributeInfo[] {
            new MBeanAttributeInfo("speed", "Integer", "C1", false),
            new MBeanAttributeInfo("secret", "String", null, true)}, new String[] {"reset"}));
        typeManager(config, "ui").getContainer("EQ1", true).put("Card",
                new UIClassInfo(new UIAttributeInfoSet(new UIAttributeInfo("speed", "Speed"))));
        AxxIntConstraint c1 = new AxxIntConstraint("C1");
        typeManager(config, "constraints").getContainer("EQ1", true).put("C1", c1);
        // A value that is not a constraint is stored so getConstraint can be checked against it
        // below.
        config.getTypeManager("constraints").getContainer("EQ1").put("text", "not a constraint");
        // The binding happens after the containers are filled, and PIMUtil reads everything
        // through it.
        ServiceLocator.getInstance().bind("ConfigManager", config);

        assertTrue(PIMUtil.classPartOfPIM("EQ1", "Card"));
        assertFalse(PIMUtil.classPartOfPIM("EQ1", "Port"));
        // An unknown equipment answers false even for a class that exists elsewhere.
        assertFalse(PIMUtil.classPartOfPIM("EQ9", "Card"));
        // secret belongs to the PIM even though it is not visible.
        assertTrue(PIMUtil.attributePartOfPIM("EQ1", "Card", "secret"));
        assertFalse(PIMUtil.attributePartOfPIM("EQ1", "Port", "speed"));
        assertTrue(PIMUtil.attributeVisible("EQ1", "Card", "speed"));
        // speed is visible and secret is not; an unknown attribute is not visible either.
        assertFalse(PIMUtil.attributeVisible("EQ1", "Card", "secret"));
        assertFalse(PIMUtil.attributeVisible("EQ1", "Card", "none"));
        assertTrue(PIMUtil.operationPartOfPIM("EQ1", "Card", "reset"));
        assertFalse(PIMUtil.operationPartOfPIM("EQ1", "Card", "start"));
        assertEquals("Speed", PIMUtil.getUI("EQ1", "Card", "speed"));
        // secret has no UI entry, so its label is null.
        assertNull(PIMUtil.getUI("EQ1", "Card", "secret"));
        assertEquals("Integer", PIMUtil.getAttrType("EQ1", "Card", "speed"));
        assertNull(PIMUtil.getAttrType("EQ9", "Card", "speed"));
        assertEquals("C1", PIMUtil.getConstraintId("EQ1", "Card", "speed"));
        assertSame(c1, PIMUtil.getConstraint("EQ1", "C1"));
        // A stored value that isn't a constraint comes back as null, as does a lookup under an
        // unknown equipment.
        assertNull(PIMUtil.getConstraint("EQ1", "text"));
        assertNull(PIMUtil.getConstraint("EQ9", "C1"));
    }
}
