package no.dravivio.mgt.constrfac;

import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintFactory;
import no.dravivio.common.val.ConstraintFactoryContext;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.ManagedResource;

/**
 * This class is the base class for the constraint factories that are
 * resource-based.
 */

public abstract class ResourceConstraintFactory implements ConstraintFactory {

	private String constraintId;
    /**
     * Parameter names are keys, so adding a name again replaces its value.
     */
    private AttributeList params = new AttributeList();

    /**
     * Milliseconds; 0 or less disables caching.
     */
    private int ttl = 0;

	/**
	 * Creates a constraint for the specified entity and returns this.
	 * The creation is delegated to the resource-based createConstraint
	 * method. If a time to live is set, the constraint is cached in the
	 * context and reused while it is valid.
	 * @param context the context for the constraint factory
	 * @return a constraint for the defined entity. The entity-values in
	 * the constraint are not set.
	 */
	public final synchronized AxxValueConstraint createConstraint(ConstraintFactoryContext context) {
		// Only a ResourceConstraintFactoryContext is accepted; any other context throws
		// ClassCastException.
		ResourceConstraintFactoryContext resContext = (ResourceConstraintFactoryContext)context;
		ManagedResource resource = resContext.getResource();
		AxxValueConstraint result;
		if(ttl>0) {
			// Cached entries are looked up by constraint id, so factories sharing an id share a
			// cache entry.
			result = resContext.getCachedConstraint(this.getConstraintId(),ttl);
			if(result==null) {
				result = createConstraint(resource,context.getRepository());
				resContext.putCachedConstraint(result,getConstraintId());
			}
		}else{
			result = createConstraint(resource,context.getRepository());
		}
		return result;
	}

	public abstract AxxValueConstraint createConstraint(ManagedResource resource, ConstraintRepository repository);


	/**
	 * Sets the name of the constraint that is created by this factory.
	 * @param constraintId the name of the constraint.
	 */
	public void setConstraintId(String constraintId) {
		this.constraintId = constraintId;
	}

	/**
	 * Returns the name of the constraint that is created by this factory.
	 * @return the name of the constraint.
	 */
	public String getConstraintId() {
		return constraintId;
	}


	/**
	 * Adds a parameter to the constraint, i.e. the factory for this
	 * constraint creates a constraint with the specified parameter
	 * value attached to it. The parameter name for the constraint must
	 * be constant since the name will be used to retrieve the value.
	 * @param attName the name of the parameter.
	 * @param attValue the value of the parameter.
	 */
	public void addParameterValue(String attName, String attValue) {
        this.params.set(attName,attValue);
	}

	/**
	 * Returns the value of the specified parameter.
	 * @param attName the name of the parameter to be retrieved.
	 * @return the value of the parameter.
	 */
	public String getParameterValue(String attName) {
        // Values are cast to String; a parameter stored as another type would throw
        // ClassCastException.
        return (String)params.getValue(attName);
	}


    protected AttributeList getParameters() {
        return params;
    }


	/**
	 * Synchronized together with createConstraint, so a new ttl takes effect between creations,
	 * never during one.
	 */
	public synchronized void setTimeToLive(int millis){
	    this.ttl = millis;
	}
}
