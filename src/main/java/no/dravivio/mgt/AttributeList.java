package no.dravivio.mgt;

import java.util.ArrayList;

/**
 * A list of attributes, found by name.
 */
public class AttributeList extends ArrayList<Attribute> {

    /**
     * Appends an attribute.
     */
    public void add(String name, Object value) {
        // Duplicates are allowed: an attribute of an existing name is appended, not replaced.
        add(new Attribute(name, value));
    }

    /**
     * Replaces the value of the attribute of the name, or appends it when there is none.
     */
    public void set(String name, Object value) {
        // Stored names must not be null, since lookups call equals on them. Only the first
        // attribute of the name is replaced, in place, so the order of the list is kept.
        for (int i = 0; i < size(); i++) {
            if (get(i).getName().equals(name)) {
                set(i, new Attribute(name, value));
                return;
            }
        }
        add(name, value);
    }

    /**
     * @return the first attribute of the name, or null
     */
    public Attribute getAttribute(String name) {
        // When names repeat, the first one wins here and in getValue and removeAttribute.
        for (Attribute attribute : this) {
            if (attribute.getName().equals(name)) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * @return the value of the attribute of the name, or null
     */
    public Object getValue(String name) {
        Attribute attribute = getAttribute(name);
        return attribute == null ? null : attribute.getValue();
    }

    /**
     * @return the attribute removed, or null when there was none of the name
     */
    public Attribute removeAttribute(String name) {
        Attribute attribute = getAttribute(name);
        if (attribute != null) {
            // Attribute has no equals of its own, so this removes exactly the instance found.
            remove(attribute);
        }
        return attribute;
    }
}
