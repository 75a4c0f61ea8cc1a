package no.dravivio.mgt;

/**
 * Describes an attribute of an MBean class.
 */
public class MBeanAttributeInfo {

    /**
     * All fields are fixed at construction. The constraint id is not checked against any
     * repository.
     */
    private final String name;
    private final String type;
    private final String constraintId;
    private final boolean hidden;

    /**
     * @param constraintId the id of the attribute's constraint, or null
     * @param hidden       true when the attribute is not shown to users
     */
    public MBeanAttributeInfo(String name, String type, String constraintId, boolean hidden) {
        this.name = name;
        this.type = type;
        this.constraintId = constraintId;
        this.hidden = hidden;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getConstraintId() {
        return constraintId;
    }

    public boolean isHidden() {
        return hidden;
    }
}
