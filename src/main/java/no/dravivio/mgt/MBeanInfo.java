package no.dravivio.mgt;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes an MBean class: its attributes and operations.
 */
public class MBeanInfo {

    private final Map<String, MBeanAttributeInfo> attributes = new HashMap<String, MBeanAttributeInfo>();
    private final List<String> operations;

    public MBeanInfo(MBeanAttributeInfo[] attributes, String[] operations) {
        // When two attributes share a name, the later one replaces the earlier. Null arrays throw
        // NullPointerException.
        for (MBeanAttributeInfo attribute : attributes) {
            this.attributes.put(attribute.getName(), attribute);
        }
        // This list is backed by the caller's array and has a fixed size.
        this.operations = Arrays.asList(operations);
    }

    /**
     * @return the attribute of the name, or null
     */
    public MBeanAttributeInfo getAttribute(String name) {
        return attributes.get(name);
    }

    /**
     * @return the name of the operation when the class has it, or null
     */
    public String getOperation(String name) {
        // Returns the argument itself, not a stored string.
        return operations.contains(name) ? name : null;
    }
}
