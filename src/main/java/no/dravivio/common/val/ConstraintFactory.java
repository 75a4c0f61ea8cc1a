/*
 * A repository calls the factory with its own context every time a constraint is asked for.
 */
package no.dravivio.common.val;

/**
 * Makes a constraint.
 */
public interface ConstraintFactory {

    AxxValueConstraint createConstraint(ConstraintFactoryContext context);
}
