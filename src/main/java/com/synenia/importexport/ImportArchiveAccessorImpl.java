/*
 * Keeps, for each organization, the permissions, roles and groups that the main object mapping
 * does not handle, and hands them back through the accessor interface. The package-private add
 * methods fill a map keyed by the organization's key id, and the public getters read from it.
 * Repeated adds for one organization append, so duplicates are kept. An organization that was
 * never added gets an empty list back, not null.
 */
package com.synenia.importexport;

import com.synenia.jaxr.importexport.ImportArchiveAccessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;

/**
 * Class to keep the related objects not handled by main object mapping.
 * This objects are removed from input before the archive is handed over to normal
 * input processing. They are later retrievable by cast of the {@link ImportArchiveAccessor}
 * interface.
 */

public class ImportArchiveAccessorImpl implements ImportArchiveAccessor{
	public static final String rcsId = "@(#)$Id$";

	//  stores for organizations the related RegistryObjects not handled by main mapping
	private Map<String, RelatedOrgObjects> orgMap = new HashMap<String, RelatedOrgObjects>();
	
	void addPermissions(Organization org, Collection<RegistryObject> permissions) throws JAXRException {
		getInfo(org).addPerms(permissions);
	}

	void addRoles(Organization org, Collection<RegistryObject> roles) throws JAXRException {
		getInfo(org).addRoles(roles);
	}

	void addGroups(Organization org, Collection<RegistryObject> groups) throws JAXRException {
		getInfo(org).addGroups(groups);
	}
	
	/**
	 * Looks the holder up by key id and stores a new empty one on first use, so later adds for the
	 * same id go into the same holder.
	 */
	private RelatedOrgObjects getInfo(Organization org) throws JAXRException {
		String key = org.getKey().getId();
		RelatedOrgObjects info = orgMap.get(key);
		if (info == null) {
			info = new RelatedOrgObjects();
			orgMap.put(key, info);
		}
		return info;
	}
	
	public Collection getPermission(Organization org) throws JAXRException {
		RelatedOrgObjects info = orgMap.get(org.getKey().getId());
		// An unknown organization gets a fresh list, so adding to it leaves the store unchanged. A
		// known organization gets the holder's own list, so changes to it show in later calls.
		return info==null?(new ArrayList()):info.getPerms();
	}
	
	public Collection getPredefinedRoles(Organization org) throws JAXRException {
		RelatedOrgObjects info = orgMap.get(org.getKey().getId());
		return info==null?(new ArrayList()):info.getRoles();
	}
	
	public Collection getPredefinedGroups(Organization org) throws JAXRException {
		RelatedOrgObjects info = orgMap.get(org.getKey().getId());
		return info==null?(new ArrayList()):info.getGroups();
	}
	
	static class RelatedOrgObjects{
		//  Container class
		private Collection<RegistryObject> groups = new ArrayList<RegistryObject>();
		private Collection<RegistryObject> roles  = new ArrayList<RegistryObject>();
		private Collection<RegistryObject> perms  = new ArrayList<RegistryObject>();
							
		public RelatedOrgObjects() {}
	 	
		public Collection<RegistryObject> getGroups() {
			return groups;
		}
		
		public Collection<RegistryObject> getRoles() {
			return roles;
		}
	
		public Collection<RegistryObject> getPerms() {
			return perms;
		}
	
		public void addGroups(Collection<RegistryObject> groups) {
			// A null collection is skipped instead of making addAll throw.
			if (groups != null) {
				this.groups.addAll(groups);
			}
		}
		
		public void addRoles(Collection<RegistryObject> roles) {
			if (roles != null) {
				this.roles.addAll(roles);
			}
		}
		
		public void addPerms(Collection<RegistryObject> perms) {
			if (perms != null) {
				this.perms.addAll(perms);
			}
		}
		/**
		 * Reports only the sizes of the three lists, for example "Groups: 2, Roles: 0,
		 * Permissions: 1".
		 */
		public String toString() {
			return "Groups: " + groups.size() + ", " + "Roles: " + roles.size() + ", " + "Permissions: " + perms.size();
		}
	}

}
