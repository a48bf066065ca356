package com.synenia.importexport;

import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;

import java.util.Collection;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.User;

import org.apache.log4j.Logger;

/*
 * this class updates all organization admin roles
 * it sets organization admin user to the export org admin user
 * or replaces the old export org admin user id with new one
 */
public class OrganizationAdminRole {
	/**
	 * Rewrites the user targets of organization admin role associations.
	 */
	private static final Logger logger = Logger.getLogger(OrganizationAdminRole.class);

	private final static String ORG_ADMIN="uddi:5f0d5db4-9767-11dd-bdda-ced35f7c7b75";
	private final static String ORG_ADMIN_ASSOC="uddi:c3558cb9-574b-352b-77ca-de4390edd2e8";
	private final static String OLD_DEFAULT_ORG_ADMIN_USR="uddi:b9d23910-b426-11da-94dd-a86f2582ed05";
	
	private JaxrConnection jaxr;
	private Collection<RegistryObject> roles;
  
	public OrganizationAdminRole(JaxrConnection jaxr, Collection<RegistryObject> roles) {
		this.jaxr = jaxr; 
		this.roles = roles;
	}

    /*
     * replace the export org admin user with old default key 
     */
	public void replaceExportOrgAdminUser() throws JAXRException {		
  		// traverse all roles and set the replacement user for all org admin associations
		for(RegistryObject role : this.roles) {
			// Every organization admin association with a User target is pointed at the
			// replacement user, whichever user it held before. The replacement user is looked up
			// again for each association.
			if (logger.isDebugEnabled()) {
				logger.debug("setDefaultOrgAdminUser(): next role: "+role+", admin: "+isOrgAdmin(role));
			}
			if (isOrgAdmin(role)) {
				Collection<Association> roleAssocs = role.getAssociations();
				for (Association roleAssoc : roleAssocs) {	
					if (isOrgAdminAssoc(roleAssoc)) {
						roleAssoc.setTargetObject(getReplacementUser());
					}
				}
			}
		}
	}

    /*
     * replace export org admin user with new one
     */
	public void changeOrgAdminUser(User adminUser) throws JAXRException {
		// traverse all roles and set the adminuser matching old default orgadmin key
		for(RegistryObject role : this.roles) {
			// Only associations whose target has the replacement user's id are switched to
			// adminUser. Running replaceExportOrgAdminUser first therefore moves all of them to
			// adminUser.
			if (logger.isDebugEnabled()) {
				logger.debug("insertOrgAdminUser(): next role: "+role+", admin: "+isOrgAdmin(role));
			}
			if (isOrgAdmin(role)) {
				Collection<Association> roleAssocs = role.getAssociations();
				for (Association roleAssoc : roleAssocs) {	
					if (isOrgAdminAssoc(roleAssoc)) {
						RegistryObject target = roleAssoc.getTargetObject();
						if (target!=null && target.getKey().getId().equals(getReplacementUser().getKey().getId())) {
							roleAssoc.setTargetObject(adminUser);
							if (logger.isDebugEnabled()) {
								logger.debug("insertOrgAdminUser(): role updated with: "+adminUser);
							}
						}
					}
				}
			}
		}
	}

	/*
	 * check if the given role is a organization admin role
	 */
	private boolean isOrgAdmin(RegistryObject role) throws JAXRException {		
		// Roles must be SyneNiaRegistryObject instances, or the cast throws ClassCastException.
		return ((SyneNiaRegistryObject)role).isClassifiedWith(ORG_ADMIN);
	}

	/*
	 * check if the given role association has org admin user
	 */
	private boolean isOrgAdminAssoc(Association assoc) throws JAXRException {
		// The instanceof test also rejects associations with a null target.
		return (assoc.getTargetObject() instanceof User &&
				assoc.getAssociationType().getKey().getId().equals(ORG_ADMIN_ASSOC));
	}
	
	/*
	 * get the replacement user (default org admin user)
	 */
	private RegistryObject getReplacementUser() throws JAXRException  {
		// Fixed key, fetched from the registry on every call without caching.
		return this.jaxr.getBusinessQueryManager().getRegistryObject(OLD_DEFAULT_ORG_ADMIN_USR);
	}
	
}
