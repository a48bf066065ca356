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

	/** An organization with its related users, groups, roles and permissions and its associated objects. */
	public static class OrgSet {
		final Organization organization;
		final Collection<RegistryObject> relatedObjects = new ArrayList<RegistryObject>();
		final Collection<RegistryObject> associatedObjects = new ArrayList<RegistryObject>();
		final Collection<String> associatedWebdav = new ArrayList<String>();
		final Collection<PolicyExportHandlerResult.ObjectSet> orgObjectSets = new ArrayList<PolicyExportHandlerResult.ObjectSet>();
		final Collection<PolicyExportHandlerResult.OrgType> orgTypes = new ArrayList<PolicyExportHandlerResult.OrgType>();

		OrgSet(Organization organization) {
			this.organization = organization;
		}

		public Collection<RegistryObject> getAssociatedObjects() {
			return associatedObjects;
		}

		public Collection<String> getAssociatedWebdav() {
			return associatedWebdav;
		}

		public Collection<PolicyExportHandlerResult.ObjectSet> getOrgObjectSets() {
			return orgObjectSets;
		}

		public Collection<PolicyExportHandlerResult.OrgType> getOrgTypes() {
			return orgTypes;
		}

		public Collection<RegistryObject> getRelatedObjects() {
			return relatedObjects;
		}

		public Organization getOrganization() {
			return organization;
		}
	}

	/** A type an organization's objects use, with the objects and files it takes along. */
	public static class OrgType {
		final Concept concept;
		final Collection<RegistryObject> objects = new ArrayList<RegistryObject>();
		final Collection<String> webdav = new ArrayList<String>();

		OrgType(Concept concept) {
			this.concept = concept;
		}

		public Collection<RegistryObject> getObjects() {
			return objects;
		}

		public Collection<String> getWebdav() {
			return webdav;
		}

		public Concept getConcept() {
			return concept;
		}

		public RegistryObject getTopObject() {
			return concept;
		}
	}
}
