/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.common;

import java.util.Collection;
import javax.xml.registry.BulkResponse;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.RegistryObject;

public class JAXRBasics {
	public static Collection<RegistryObject> analyseBulkResponse(BulkResponse response) {
		throw new UnsupportedOperationException("JAXRBasics.analyseBulkResponse");
	}

	public static Collection<ExternalLink> findExternalLinks(BusinessQueryManager bqm, String relativeURI) {
		throw new UnsupportedOperationException("JAXRBasics.findExternalLinks");
	}

	public static Collection<RegistryObject> findClassifiedObjects(BusinessQueryManager bqm, String namePattern, Concept classification) {
		throw new UnsupportedOperationException("JAXRBasics.findClassifiedObjects");
	}

	public static Collection<String> getDefaultFindQualifier() {
		throw new UnsupportedOperationException("JAXRBasics.getDefaultFindQualifier");
	}

	public static String getJAXRObjectName(RegistryObject object) {
		throw new UnsupportedOperationException("JAXRBasics.getJAXRObjectName");
	}

	public static String getObjectInfoWithVersion(RegistryObject object, boolean b1, boolean b2) {
		throw new UnsupportedOperationException("JAXRBasics.getObjectInfoWithVersion");
	}

	public static String getObjectInfo(RegistryObject object) {
		throw new UnsupportedOperationException("JAXRBasics.getObjectInfo");
	}

	public static String getObjectInfo(RegistryObject object, boolean b) {
		throw new UnsupportedOperationException("JAXRBasics.getObjectInfo");
	}

	public static boolean isAsset(RegistryObject object) {
		throw new UnsupportedOperationException("JAXRBasics.isAsset");
	}

	public static boolean isClassified(RegistryObject object, String schemeKey, String conceptKey) {
		throw new UnsupportedOperationException("JAXRBasics.isClassified");
	}

	public static boolean isPermissionObject(RegistryObject object) {
		throw new UnsupportedOperationException("JAXRBasics.isPermissionObject");
	}

	public static boolean isPredefined(RegistryObject object) {
		throw new UnsupportedOperationException("JAXRBasics.isPredefined");
	}
}
