package no.dravivio.mgt;

/**
 * An MBean that holds its attributes in a list.
 */
public class DefaultDynamicMBean implements MBean {

    /**
     * This is null until setId.
     */
    private MOID id;
    private final AttributeList attributes = new AttributeList();

    public DefaultDynamicMBean() {
    }

    public MOID getId() {
        return id;
    }

    public void setId(MOID id) {
        this.id = id;
    }

    /**
     * Sets each attribute of the list, replacing a value of the same name.
     */
    public void setAttributes(AttributeList list) {
        // When the list repeats a name, its later value wins.
        for (Attribute attribute : list) {
            attributes.set(attribute.getName(), attribute.getValue());
        }
    }

    public AttributeList getAttributes() {
        // Returns the live list, so changes made through it change the bean.
        return attributes;
    }
}
