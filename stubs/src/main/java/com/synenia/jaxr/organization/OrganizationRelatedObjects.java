/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.organization;

import com.synenia.jaxr.Session;

import java.util.ArrayList;
import java.util.Collection;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;

/** The users, groups, roles and permissions of an organization. */
public class OrganizationRelatedObjects {
	private final Session session;
	private final Organization organization;

	public OrganizationRelatedObjects(BusinessQueryManager bqm, Organization organization) {
		this.session = Session.of(bqm);
		this.organization = organization;
	}

	/** The stored permissions of the organization. */
	public Collection<RegistryObject> findPermissions(boolean b) throws JAXRException {
		Collection<RegistryObject> permissions = new ArrayList<RegistryObject>();
		for (Object permission : session.findObjects("permission", "organization", organization.getKey().getId())) {
			if (session.getRegistry().exists(((RegistryObject) permission).getKey().getId())) {
				permissions.add((RegistryObject) permission);
			}
		}
		return permissions;
	}
}
