package no.dravivio.common.val;

/**
 * Gives the constraints by id.
 */
public interface ConstraintRepository {

    /**
     * @return the constraint of the id, or null when no factory makes it
     */
    AxxValueConstraint getConstraint(String id);
}
