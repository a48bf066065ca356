/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.organization;

import com.synenia.jaxr.Session;
import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;

/** The assets an organization submitted. */
public class OrganizationAssets {
	private final Session session;
	private final Organization organization;

	public OrganizationAssets(BusinessQueryManager bqm, Organization organization) {
		this.session = Session.of(bqm);
		this.organization = organization;
	}

	public Collection<RegistryObject> findAssets(Collection<String> findQualifiers) throws JAXRException {
		return findAssets(findQualifiers, null);
	}

	/** Those modified after the time, when one is given. */
	public Collection<RegistryObject> findAssets(Collection<String> findQualifiers, Timestamp modifiedSince) throws JAXRException {
		Collection<RegistryObject> assets = new ArrayList<RegistryObject>();
		for (Object object : session.findObjects(null, "submittingOrganization", organization.getKey().getId())) {
			Timestamp modified = ((SyneNiaRegistryObject) object).getLastModificationDate();
			if (JAXRBasics.isAsset((RegistryObject) object) && (modifiedSince == null || modified == null || modified.after(modifiedSince))) {
				assets.add((RegistryObject) object);
			}
		}
		return assets;
	}
}
