/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.organization;

import java.util.Collection;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;

public class OrganizationAssets {
	public OrganizationAssets(BusinessQueryManager bqm, Organization organization) {
		throw new UnsupportedOperationException("OrganizationAssets.OrganizationAssets");
	}

	public Collection<RegistryObject> findAssets(Collection<String> findQualifiers) {
		throw new UnsupportedOperationException("OrganizationAssets.findAssets");
	}

	public Collection<RegistryObject> findAssets(Collection<String> findQualifiers, java.sql.Timestamp modifiedSince) {
		throw new UnsupportedOperationException("OrganizationAssets.findAssets");
	}
}
