package no.dravivio.common.val;

/**
 * What a constraint factory is given to make a constraint.
 */
public interface ConstraintFactoryContext {

    /**
     * @return the repository the constraint is asked from
     */
    ConstraintRepository getRepository();
}
