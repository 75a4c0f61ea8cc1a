package no.dravivio.common.val;

/**
 * A constraint on the values of an attribute, known by its id.
 */
public class AxxValueConstraint {

    /**
     * This is fixed at construction; repositories look constraints up by this id.
     */
    private final String constraintId;

    public AxxValueConstraint(String constraintId) {
        this.constraintId = constraintId;
    }

    public String getConstraintId() {
        return constraintId;
    }
}
