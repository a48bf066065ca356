/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.policy.api;

import java.util.ArrayList;
import java.util.Collection;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;

/** What an object takes along into an export, as the export handler computed it; no list is null. */
public class PolicyExportHandlerResult {
	final Collection<RegistryObject> assetTypes = new ArrayList<RegistryObject>();
	final Collection<RegistryObject> nonShared = new ArrayList<RegistryObject>();
	final Collection<RegistryObject> required = new ArrayList<RegistryObject>();
	final Collection<RegistryObject> shared = new ArrayList<RegistryObject>();
	final Collection<String> webdavAssetTypes = new ArrayList<String>();
	final Collection<String> webdavNonShared = new ArrayList<String>();
	final Collection<String> webdavRequired = new ArrayList<String>();
	final Collection<String> webdavShared = new ArrayList<String>();
	final Collection<PolicyExportHandlerResult.ObjectSet> instanceSets = new ArrayList<PolicyExportHandlerResult.ObjectSet>();
	final Collection<PolicyExportHandlerResult.OrgSet> organizationSets = new ArrayList<PolicyExportHandlerResult.OrgSet>();

	public Collection<RegistryObject> getAssetTypes() {
		return assetTypes;
	}

	public Collection<RegistryObject> getNonShared() {
		return nonShared;
	}

	public Collection<RegistryObject> getRequired() {
		return required;
	}

	public Collection<RegistryObject> getShared() {
		return shared;
	}

	public Collection<String> getWebdavAssetTypes() {
		return webdavAssetTypes;
	}

	public Collection<String> getWebdavNonShared() {
		return webdavNonShared;
	}

	public Collection<String> getWebdavRequired() {
		return webdavRequired;
	}

	public Collection<String> getWebdavShared() {
		return webdavShared;
	}

	public Collection<PolicyExportHandlerResult.ObjectSet> getInstanceSets() {
		return instanceSets;
	}

	public Collection<PolicyExportHandlerResult.OrgSet> getOrganizationSets() {
		return organizationSets;
	}

	/** A top object with the objects and files it takes along. */
	public static class ObjectSet {
		final RegistryObject topObject;
		final Collection<RegistryObject> objects = new ArrayList<RegistryObject>();
		final Collection<String> webdav = new ArrayList<String>();

		ObjectSet(RegistryObject topObject) {
			this.topObject = topObject;
		}

		public Collection<RegistryObject> getObjects() {
			return objects;
		}

		public Collection<String> getWebdav() {
			return webdav;
		}

		public RegistryObject getTopObject() {
			return topObject;
		}
	}

	public static class OrgSet {
		public Collection<RegistryObject> getAssociatedObjects() {
			throw new UnsupportedOperationException("OrgSet.getAssociatedObjects");
		}

		public Collection<String> getAssociatedWebdav() {
			throw new UnsupportedOperationException("OrgSet.getAssociatedWebdav");
		}

		public Collection<PolicyExportHandlerResult.ObjectSet> getOrgObjectSets() {
			throw new UnsupportedOperationException("OrgSet.getOrgObjectSets");
		}

		public Collection<PolicyExportHandlerResult.OrgType> getOrgTypes() {
			throw new UnsupportedOperationException("OrgSet.getOrgTypes");
		}

		public Collection<RegistryObject> getRelatedObjects() {
			throw new UnsupportedOperationException("OrgSet.getRelatedObjects");
		}

		public Organization getOrganization() {
			throw new UnsupportedOperationException("OrgSet.getOrganization");
		}
	}

	public static class OrgType {
		public Collection<RegistryObject> getObjects() {
			throw new UnsupportedOperationException("OrgType.getObjects");
		}

		public Collection<String> getWebdav() {
			throw new UnsupportedOperationException("OrgType.getWebdav");
		}

		public Concept getConcept() {
			throw new UnsupportedOperationException("OrgType.getConcept");
		}

		public RegistryObject getTopObject() {
			throw new UnsupportedOperationException("OrgType.getTopObject");
		}
	}
}
