/*
 * Answers questions about equipment model definitions held by the default ConfigManager. Each
 * public method picks a type manager ("mbeans", "ui" or "constraints"), takes that manager's
 * container for the equipment type, and fetches the entry for a bean class name. It then reads the
 * attribute, operation or constraint held in that entry. A missing container, class entry or
 * attribute ends the lookup with false or null rather than an exception. Nothing is cached, so
 * each call repeats ConfigManager.Default.lookup() and sees the configuration as it is at that
 * moment.
 */
package no.dravivio.mgt.util;

import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigTypeManager;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.ui.UIAttributeInfo;
import no.dravivio.mgt.ui.UIAttributeInfoSet;
import no.dravivio.mgt.ui.UIClassInfo;

/**
 * Utility methods for checking MBean attributes against PIM
 */
public class PIMUtil
{
    // no instances allowed
    protected PIMUtil() {
    }
    
    /**
     * Check if a managed class is part of the PIM
     */
    public static boolean classPartOfPIM(String equipmentType, String beanClassName) {
        // Only the presence of the class name as a key is tested; the stored MBeanInfo itself is
        // not read.
        ConfigContainer beanContainer = getBeanContainer(equipmentType);
        if(beanContainer != null) {
           return beanContainer.containsKey(beanClassName);
        }
        return false;
    }

    /**
     * Check if a attribute is part of a managed class
     */
    public static boolean attributePartOfPIM(String equipmentType, 
                                             String beanClassName, 
                                             String attName) {
        ConfigContainer beanContainer = getBeanContainer(equipmentType);
        if(beanContainer != null) {
            // Entries in the "mbeans" containers are cast to MBeanInfo, so a value of another type
            // under this key would throw ClassCastException here.
            MBeanInfo beanInfo = (MBeanInfo)beanContainer.get(beanClassName);
            if(beanInfo != null) {
                return beanInfo.getAttribute(attName) != null;
            }
        }
        return false;
    }

    /**
     * Returns false both for an attribute that is absent from the model and for one marked hidden;
     * use attributePartOfPIM to tell those cases apart.
     */
    public static boolean attributeVisible(String equipmentType, 
                                           String beanClassName, 
                                           String attName) {
        ConfigContainer beanContainer = getBeanContainer(equipmentType);
        if(beanContainer != null) {
            MBeanInfo beanInfo = (MBeanInfo)beanContainer.get(beanClassName);
            if(beanInfo != null) {
                MBeanAttributeInfo attInfo = beanInfo.getAttribute(attName);
                if(attInfo != null)
                    return !attInfo.isHidden();
            }
        }
        return false;
    }

    /**
     * Check if an operation is part of a managed class
     */
    public static boolean operationPartOfPIM(String equipmentType, 
                                             String beanClassName, 
                                             String opName) {
        // Same lookup path as for attributes, but checks the bean's operations by name instead.
        ConfigContainer beanContainer = getBeanContainer(equipmentType);
        if(beanContainer != null) {
            MBeanInfo beanInfo = (MBeanInfo)beanContainer.get(beanClassName);
            if(beanInfo != null) {
                return beanInfo.getOperation(opName) != null;
            }
        }
        return false;
    }

    /**
     * Get the container for a given MBeaninfo class for
     * the specified equipment type (e.g SSS)
     */
    private static ConfigContainer getBeanContainer(String equipmentType) {
        // Every MBean lookup goes equipment type, then container from the "mbeans" manager, then
        // bean entry by class name.
        ConfigTypeManager beanManager = getMBeanTypeManager();
        return beanManager.getContainer(equipmentType);
    }

    /**
     * Get the type manager that holds containers for
     * different MBeanInfo classes
     */
    private static ConfigTypeManager getMBeanTypeManager() {
        // Resolved again on every call, so configuration reloaded through the ConfigManager is
        // picked up without restarting this class.
        ConfigManager confmgr = ConfigManager.Default.lookup();
        return confmgr.getTypeManager("mbeans");
    }

    private static ConfigTypeManager getUIManager() {
        ConfigManager confmgr = ConfigManager.Default.lookup();
        return confmgr.getTypeManager("ui");
    }

    private static ConfigTypeManager getConstraintManager() {
        ConfigManager confmgr = ConfigManager.Default.lookup();
        return confmgr.getTypeManager("constraints");
    }

    private static ConfigContainer getConstraintContainer(String equipmentType) {
        ConfigTypeManager conManager = getConstraintManager();
        return conManager.getContainer(equipmentType);
    }

    /**
     * Takes an id such as one returned by getConstraintId for the same equipment type and resolves
     * it in the "constraints" container.
     */
    public static AxxValueConstraint getConstraint(String equipmentType, 
                                                   String constId) {
        ConfigContainer container = getConstraintContainer(equipmentType);
        if(container != null) {
            Object constraint = container.get(constId);
            // Unlike the MBeanInfo casts elsewhere, an entry of any other type is treated as
            // absent and yields null instead of throwing.
            if(constraint instanceof AxxValueConstraint)
                return (AxxValueConstraint)constraint;
        }
        return null;
    }

    private static ConfigContainer getUIContainer(String equipmentType) {
        ConfigTypeManager uiManager = getUIManager();
        return uiManager.getContainer(equipmentType);
    }
    
    /**
     * Reads from the separate "ui" configuration rather than the MBean model; the result is the
     * attribute's user label. A null at any of the four steps (container, class, attribute set,
     * attribute) gives null.
     */
    public static String getUI(String equipmentType, 
                               String beanClassName, 
                               String attName) {
        ConfigContainer uiContainer = getUIContainer(equipmentType);
        if(uiContainer != null) {
            UIClassInfo classInfo = (UIClassInfo)uiContainer.get(beanClassName);
            if(classInfo != null) {
                UIAttributeInfoSet attSet = classInfo.getAttributes();
                if(attSet != null) {
                    UIAttributeInfo attInfo = attSet.getAttributeInfo(attName);
                    if(attInfo != null) {
                        return attInfo.getUserLabel();
                    }
                }
            }
        }
        return null;

    }

    /**
     * Returns the attribute's type exactly as stored in the model definition, or null when the
     * class or attribute is not defined for this equipment type.
     */
    public static String getAttrType(String equipmentType, 
                                     String beanClassName, 
                                     String attName) {
        ConfigContainer beanContainer = getBeanContainer(equipmentType);
        if(beanContainer != null) {
            MBeanInfo beanInfo = (MBeanInfo)beanContainer.get(beanClassName);
            if(beanInfo != null) {
                MBeanAttributeInfo attInfo = beanInfo.getAttribute(attName); 
                if(attInfo != null) {
                    return attInfo.getType();
                }
            }
        }
        return null;
    }

    /**
     * First half of a two-step lookup: the returned id is a key into the constraints container, to
     * be passed with the same equipmentType to getConstraint.
     */
    public static String getConstraintId(String equipmentType,
                                         String beanClassName, 
                                         String attName) {
        ConfigContainer beanContainer = getBeanContainer(equipmentType);
        if(beanContainer != null) {
            MBeanInfo beanInfo = (MBeanInfo)beanContainer.get(beanClassName);
            if(beanInfo != null) {
                MBeanAttributeInfo attInfo = beanInfo.getAttribute(attName); 
                if(attInfo != null) {
                    return attInfo.getConstraintId();
                }
            }
        }
        return null;
    }
}
