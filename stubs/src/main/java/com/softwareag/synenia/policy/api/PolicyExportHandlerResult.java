/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.policy.api;

import java.util.Collection;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;

public class PolicyExportHandlerResult {
	public Collection<RegistryObject> getAssetTypes() {
		throw new UnsupportedOperationException("PolicyExportHandlerResult.getAssetTypes");
	}

	public Collection<RegistryObject> getNonShared() {
		throw new UnsupportedOperationException("PolicyExportHandlerResult.getNonShared");
	}

	public Collection<RegistryObject> getRequired() {
		throw new UnsupportedOperationException("PolicyExportHandlerResult.getRequired");
	}

	public Collection<RegistryObject> getShared() {
		throw new UnsupportedOperationException("PolicyExportHandlerResult.getShared");
	}

	public Collection<String> getWebdavAssetTypes() {
		throw new UnsupportedOperationException("PolicyExportHandlerResult.getWebdavAssetTypes");
	}

	public Collection<String> getWebdavNonShared() {
		throw new UnsupportedOperationException("PolicyExportHandlerResult.getWebdavNonShared");
	}

	public Collection<String> getWebdavRequired() {
		throw new UnsupportedOperationException("PolicyExportHandlerResult.getWebdavRequired");
	}

	public Collection<String> getWebdavShared() {
		throw new UnsupportedOperationException("PolicyExportHandlerResult.getWebdavShared");
	}

	public Collection<PolicyExportHandlerResult.ObjectSet> getInstanceSets() {
		throw new UnsupportedOperationException("PolicyExportHandlerResult.getInstanceSets");
	}

	public Collection<PolicyExportHandlerResult.OrgSet> getOrganizationSets() {
		throw new UnsupportedOperationException("PolicyExportHandlerResult.getOrganizationSets");
	}

	public static class ObjectSet {
		public Collection<RegistryObject> getObjects() {
			throw new UnsupportedOperationException("ObjectSet.getObjects");
		}

		public Collection<String> getWebdav() {
			throw new UnsupportedOperationException("ObjectSet.getWebdav");
		}

		public RegistryObject getTopObject() {
			throw new UnsupportedOperationException("ObjectSet.getTopObject");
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
