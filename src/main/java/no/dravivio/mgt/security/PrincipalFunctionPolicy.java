/*
 * Decides permissions for the current Subject from policy configuration containers named after its
 * principals, as a java.security.Policy. implies collects the principals, splits composite
 * permissions and adds permissions derived by the containers' imply transformers. It grants only
 * if each resulting permission is implied by the pooled permissions of all the principals, and
 * caches each answer per principal set, protection domain and permission for 20 seconds. Container
 * lookups and the collection-definition index are cached separately; refresh drops them, and a
 * config update listener calls refresh once the policy type manager has been located.
 */
package no.dravivio.mgt.security;

import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.Principal;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.Subject;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.config.AbstractConfigContainer;
import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigTypeManager;
import no.dravivio.common.config.ConfigTypeManagerImpl;
import no.dravivio.common.config.ConfigUpdateEvent;
import no.dravivio.common.config.ConfigUpdateListener;
import no.dravivio.common.config.SourceId;
import no.dravivio.common.security.CompositablePermission;
import no.dravivio.common.security.RolePrincipal;
import no.dravivio.common.security.UserPrincipal;
import no.dravivio.mgt.security.policy.PolicyConfigContainer;

import org.apache.commons.collections.Transformer;

public class PrincipalFunctionPolicy extends Policy {
	
	
	/**
	 * Set lazily by getTypeManager and kept from then on; refresh does not clear it.
	 */
	private ConfigTypeManager typeManager = null;
	/**
	 * Holds the containers getAllContainers matched for each principal; read and cleared only
	 * under this object's lock, through the synchronized getAllContainers and refresh.
	 */
	private Map<Principal, Set<PolicyConfigContainer>> allContainersCache = new HashMap<Principal, Set<PolicyConfigContainer>>();
	/**
	 * Null means not built yet; getCollectionFor fills it from every container of the type
	 * manager, and refresh sets it back to null.
	 */
	private Set<CollectionDefinition> functionCollectionCache = null;

	/**
	 * getTypeManager registers this listener, so each configuration update empties the container
	 * caches through refresh.
	 */
	private ConfigUpdateListener configUpdateListener = new ConfigUpdateListener(){

		@Override
		public void configUpdated(ConfigUpdateEvent evt) {
			refresh();
		}
	};
	private static Subject systemSubject;
	

	/**
	 * Stores the permission in the container named after the principal, under the principal's
	 * class name, so a UserPrincipal and a RolePrincipal of the same name share a container but
	 * keep separate entries. implies may keep returning an earlier cached answer for up to 20
	 * seconds.
	 */
	public void addPermission(Principal principal, Permission permission) {

		PolicyConfigContainer cont = getContainer(principal);

		String roleClass = principal.getClass().getName();
		cont.add(roleClass, permission);
	}
	

	public void removePermission(Principal principal, Permission permission) {

		PolicyConfigContainer cont = getContainer(principal);

		String roleClass = principal.getClass().getName();
		cont.remove(roleClass, permission);
	}


	/**
	 * Drops every permission stored under the principal's class name in the container of its name.
	 */
	public void removePermissions(Principal principal) {
		PolicyConfigContainer cont = getContainer(principal);

		String roleClass = principal.getClass().getName();
		cont.remove(roleClass);

	}

	/**
	 * Cache for implies, nested as sorted principal set, then protection domain, then requested
	 * permission, down to a timestamped result. refresh does not touch it, so entries lapse only
	 * through the 20-second expiry.
	 */
	private Map<SortedSet<Principal>, Map<ProtectionDomain, Map<Permission, CachedPermission>>> permCache = new ConcurrentHashMap<SortedSet<Principal>, Map<ProtectionDomain, Map<Permission, CachedPermission>>>();

	private static Comparator<Principal> principalComparator;
	
	static {
		
		// The system subject gets a user and a role principal named system; the role principal is
		// what isSystemSubject checks first.
		systemSubject = SubjectUtil.getSystemSubject();
		
		if (systemSubject != null) {
			Set<Principal> princ = systemSubject.getPrincipals();
			princ.add(new UserPrincipal("system"));
			princ.add(new RolePrincipal("system"));
		}
		
		// role principals sort before principals of other classes, those of one class by name
		principalComparator = new Comparator<Principal>(){

			@Override
			public int compare(Principal o1, Principal o2) {
				
				int result = 0;
				
				// RolePrincipal vs UserPrincipal bob gives -1 with the role first; two principals
				// of one class compare by name, so a TreeSet keeps only one principal per class
				// and name.
				if (!o1.getClass().equals(o2.getClass())) {
					
					result = o1 instanceof RolePrincipal?-1:1;
				} else {
					result = o1.getName().compareTo(o2.getName());
				}
				
				return result;
			}
		};
	}


	/**
	 * One implies answer with its creation time; once isValid turns false, implies recomputes and
	 * stores a new entry.
	 */
	private class CachedPermission {

		private long timestamp = System.currentTimeMillis();
		private boolean result;

		public CachedPermission(boolean result) {
			this.result = result;
		}

		/**
		 * Created at time t, the entry is valid through t+19999 ms; at t+20000 the strict
		 * comparison fails.
		 */
		public boolean isValid() {
			// cached results expire after 20 seconds
			return timestamp > System.currentTimeMillis() - 20000;
		}

		public boolean getResult() {
			return result;
		}
	}


	@Override
	public boolean implies(ProtectionDomain domain, Permission permission) {
		
		// With no current subject, or with the system subject, everything is granted without
		// consulting the configuration.
		Subject sub = SubjectUtil.getSubject();
		
		if (sub != null && !isSystemSubject(sub)) {

			
			SortedSet<Principal> principals = getPrincipals(domain, sub);

			Map<ProtectionDomain, Map<Permission, CachedPermission>> prMap = null;

			if (principals != null) {
				prMap = permCache.get(principals);
			}

			if (prMap == null && principals != null) {
				prMap = new ConcurrentHashMap<ProtectionDomain, Map<Permission, CachedPermission>>();
				permCache.put(principals, prMap);
			}

			Map<Permission, CachedPermission> pMap = prMap.get(domain);

			if (pMap != null) {
				CachedPermission cp = pMap.get(permission);

				if (cp != null && cp.isValid()) {
					return cp.getResult();
				}
			} else {
				// Registers an empty per-domain map now, so the store at the end of the method
				// finds it.
				prMap.put(domain, new ConcurrentHashMap<Permission, CachedPermission>());
			}

			// A composite permission becomes its elements, each of which must be granted on its
			// own.
			Collection<Permission> expandedPermissions = expandPermissions(permission);
			
			Collection<PermissionCollection> permCols = new ArrayList<PermissionCollection>();
			
			// Gathers, for every principal, one permission collection per container named after
			// it.
			for (Principal principal: principals) {
				List<PermissionCollection> permCol = getCollection(principal);
				permCols.addAll(permCol);
			}

			
			Collection<Permission> toCheck = addImpliedPermissions(principals, permCols, expandedPermissions);
			

			// Stays false when toCheck is empty, so a composite with no elements and no implied
			// permissions is denied.
			boolean result = false;

			// every permission to check must be granted
			for (Permission p: toCheck) {

				// Permissions from all principals' collections are pooled, so a permission may be
				// granted through any principal's container.
				NegatablePermissionCollection tmpCol = new NegatablePermissionCollection();

				for (PermissionCollection permCol: permCols) {
					
					Enumeration<Permission> elements = permCol.elements();
					
					while(elements.hasMoreElements()) {
						tmpCol.add(elements.nextElement());
					}
				}

				// With toCheck [A, B], A being implied sets true, then B not being implied resets
				// to false and stops the loop.
				if (!tmpCol.implies(p)) {
					result = false;
					break;
				} else {
					result = true;
				}
			}

			// Stores the answer under the permission as requested, not under its expanded or
			// implied forms.
			if (principals != null && domain != null && permission != null) {
				permCache.get(principals).get(domain).put(permission, new CachedPermission(result));
			}
			
			return result;	
		}
		
		return true;
	}

	
	/**
	 * Adds to the given collection, and returns it, each non-null permission produced by the imply
	 * transformers of the principals' containers.
	 */
	private Collection<Permission> addImpliedPermissions(SortedSet<Principal> principals, Collection<PermissionCollection> permCols, Collection<Permission> permissions) {
		
		for (Principal principal: principals) {
			
			Set<PolicyConfigContainer> policyConts = getAllContainers(principal);
			
			// Iterates over a copy so that adding to permissions does not disturb the loop. The
			// copy is taken per principal, so permissions added for one principal are transformed
			// again for the principals after it.
			for (Permission p: new ArrayList<Permission>(permissions)) {
								
				for(PolicyConfigContainer policyCont: policyConts) {

					Collection<Transformer> txs = policyCont.getImplyTransformers(p);
					if (txs != null) {

						Iterator<Transformer> txIter = txs.iterator();

						while (txIter.hasNext()) {
							Transformer tx = txIter.next();
							Permission implied = (Permission)tx.transform(p);
							if (implied != null) {
								permissions.add(implied);
							}
						}
					}
				}								
			}
						
		}		
		return permissions;
	}
	
	
	/**
	 * Any permission that is not a CompositablePermission is checked as is.
	 */
	private List<Permission> expandPermissions(Permission permission) {

		List<Permission> toCheck = new ArrayList<Permission>();

		if (permission instanceof CompositablePermission) {
			Permission[] elts = ((CompositablePermission)permission).getCompositeElements();
			toCheck.addAll(Arrays.asList(elts));
		} else {
			toCheck.add(permission);
		}

		return toCheck;
	}

	
	/**
	 * Uses the domain's principals when it has any, otherwise the subject's, never both; the
	 * result, ordered and deduplicated by principalComparator, is the permCache key.
	 */
	private SortedSet<Principal> getPrincipals(ProtectionDomain domain, Subject sub) {
		SortedSet<Principal> principals = new TreeSet<Principal>(principalComparator);

		Principal[] domainPrincipals = domain.getPrincipals();

		if (domainPrincipals.length == 0) {
			Set<Principal> set = sub.getPrincipals();
			principals.addAll(set);
		} else {
			principals.addAll(Arrays.asList(domainPrincipals));
		}
		
		return principals;
	}
	

	/**
	 * With several role principals, only the one the set's iterator returns first is compared with
	 * system.
	 */
	private boolean isSystemSubject(Subject sub) {
		Set<RolePrincipal> rolePrincipals = sub.getPrincipals(RolePrincipal.class);
		
		if (!rolePrincipals.isEmpty()) {
			RolePrincipal rp = rolePrincipals.iterator().next();
			if (rp.getName().equals("system")) {
				return true;
			}
		}

		if (sub == systemSubject) {
			return true;
		}
		
		return false;
	}


	/**
	 * Returns a definition implying the permission or one of its composite elements, or null.
	 * Later elements overwrite earlier matches, so the match for the last matching element wins;
	 * with several matching definitions, HashSet order decides which one is found first.
	 */
	public synchronized CollectionDefinition getCollectionFor(Permission perm) {

		CollectionDefinition result = null;

		Permission[] toCheck;
		if (perm instanceof CompositablePermission) {
			toCheck = ((CompositablePermission)perm).getCompositeElements();
		} else {
			toCheck = new Permission[]{perm};
		}		

		if (functionCollectionCache == null) {

			functionCollectionCache = new HashSet<CollectionDefinition>();

			ConfigTypeManager tm = getTypeManager();

			if (tm != null) {

				Set<PolicyConfigContainer> allContainers = tm.getContainers();

				for (PolicyConfigContainer policyCont: allContainers) {
					for (CollectionDefinition def: policyCont) {
						functionCollectionCache.add(def);
					}
				}				
			}
		}

		for(int i = 0; i < toCheck.length;i++) {
			Permission p = toCheck[i];
			for (CollectionDefinition definition: functionCollectionCache) {
				if (definition.implies(p)) {
					result = definition;
					break;
				}
			}
		}
		return result;
	}


	/**
	 * Permissions are decided only per protection domain through implies, not per code source.
	 */
	@Override
	public PermissionCollection getPermissions(CodeSource codesource) {
		throw new UnsupportedOperationException("should not be invoked");
	}


	/**
	 * The next lookups read the type manager again; answers already in permCache stay until they
	 * expire.
	 */
	@Override
	public synchronized void refresh() {
		allContainersCache.clear();
		functionCollectionCache = null;
	}


	/**
	 * Each container is read under the principal's class name, matching how addPermission stores
	 * entries.
	 */
	private List<PermissionCollection> getCollection(Principal principal) {

		Set<PolicyConfigContainer> conts = getAllContainers(principal);

		List<PermissionCollection> result = new ArrayList<PermissionCollection>();

		String roleclass = principal.getClass().getName();

		for (PolicyConfigContainer cont: conts) {
			PermissionCollection permissions = cont.getPermissions(roleclass);
			result.add(permissions);
		}
		return result;
	}


	/**
	 * Returns the container named after the principal from the type manager, or null when
	 * getTypeManager yields none.
	 */
	private PolicyConfigContainer getContainer(Principal princ) {

		String name = princ.getName();

		ConfigTypeManager tm = getTypeManager();
		PolicyConfigContainer result = null;
		if (tm != null) {
			result = (PolicyConfigContainer)tm.getContainer(name, true);
		}

		return result;
	}

	private synchronized Set<PolicyConfigContainer> getAllContainers(Principal princ) {

		// A principal with no matching containers is cached with an empty set, so the scan is not
		// repeated before refresh.
		Set<PolicyConfigContainer> result = allContainersCache.get(princ);
		if (result == null) {

			String name = princ.getName();

			ConfigTypeManager tm = getTypeManager();
			result = new LinkedHashSet<PolicyConfigContainer>();
			if (tm != null) {

				Set<PolicyConfigContainer> allContainers = tm.getContainers();

				for (PolicyConfigContainer policyCont: allContainers) {
					SourceId id = policyCont.getId();
					// Only containers whose id equals the principal's name are candidates; one
					// that includes a container of that same name is skipped.
					if (id.getId().equals(name)) {

						Collection<ConfigContainer<CollectionDefinition>> including = policyCont.getIncluding();

						boolean skipContainer = false;
						// skip containers that include a container of the same name
						for (ConfigContainer<CollectionDefinition> child: including) {
							if (child.getId().getId().equals(name)) {
								skipContainer = true;
								break;
							}
						}
						if (!skipContainer) {
							result.add(policyCont);
						}
					}				
				}				
			}
			allContainersCache.put(princ, result);
		}

		return result;
	}


	/**
	 * Looks up the policy type manager once through the ServiceLocator. If it is missing, the
	 * error is logged and a new ConfigTypeManagerImpl for the policy type is used instead. The
	 * update listener is attached only when the manager is an AbstractConfigContainer; otherwise
	 * configuration changes never trigger refresh.
	 */
	private ConfigTypeManager getTypeManager() {

		if (typeManager == null) {

			ServiceLocator sl = ServiceLocator.getInstance();
			ConfigManager cm = (ConfigManager)sl.lookup("ConfigManager", true);
			typeManager = cm.getTypeManager("policy");

			if (typeManager == null) {
				Logger.getLogger().error("Config Type Manager for *.policy.xml files is not available, this Policy will be disabled");
				typeManager = new ConfigTypeManagerImpl("policy");
			} else {
				if (typeManager instanceof AbstractConfigContainer) {
					((AbstractConfigContainer)typeManager).addConfigUpdateListener(configUpdateListener);
				}
			}
		}

		return typeManager;
	}
}
