/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.common;

import com.synenia.jaxr.Session;
import com.synenia.jaxr.infomodel.SyneNiaExternalLink;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import javax.xml.registry.BulkResponse;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.RegistryEntry;
import javax.xml.registry.infomodel.RegistryObject;

/** Small helpers over registry objects. */
public class JAXRBasics {
	/** object types of users, groups, roles and permissions */
	private static final Set<String> PERMISSION_TYPES = Set.of("uddi:6758ba09-aa38-f064-86bf-aa78e040f316",
			"uddi:dc3b2fbd-d9fa-11dc-a5ed-b83c2c94f25d", "uddi:c9a67cbf-dac7-11dc-b730-f5e1ee12bb38",
			"uddi:278ab162-79c2-11dd-99c6-cf9a047657af");

	/** The objects of a response; its exceptions are thrown. */
	public static Collection<RegistryObject> analyseBulkResponse(BulkResponse response) throws JAXRException {
		Collection<?> exceptions = response.getExceptions();
		if (exceptions != null && !exceptions.isEmpty()) {
			throw (JAXRException) exceptions.iterator().next();
		}
		return new ArrayList<RegistryObject>(response.getCollection());
	}

	/** The stored external links into the repository file of that path. */
	public static Collection<ExternalLink> findExternalLinks(BusinessQueryManager bqm, String relativeURI) throws JAXRException {
		List<ExternalLink> links = new ArrayList<ExternalLink>();
		for (Object link : Session.of(bqm).findObjects("externalLink", null, null)) {
			if (relativeURI.equals(((SyneNiaExternalLink) link).getRelativeURI())) {
				links.add((ExternalLink) link);
			}
		}
		return links;
	}

	/** The stored objects of that name (a pattern, '%' any text) classified with the concept. */
	public static Collection<RegistryObject> findClassifiedObjects(BusinessQueryManager bqm, String namePattern, Concept classification)
			throws JAXRException {
		List<RegistryObject> objects = new ArrayList<RegistryObject>();
		for (Object object : Session.of(bqm).findByName(null, null, List.of(namePattern)).getCollection()) {
			if (((SyneNiaRegistryObject) object).isClassifiedWith(classification.getKey().getId())) {
				objects.add((RegistryObject) object);
			}
		}
		return objects;
	}

	public static Collection<String> getDefaultFindQualifier() {
		return List.of();
	}

	/** The name of an object, "" when it has none. */
	public static String getJAXRObjectName(RegistryObject object) {
		try {
			String name = object.getName().getValue();
			return name == null ? "" : name;
		} catch (JAXRException e) {
			return "";
		}
	}

	/** The object's type, name, and optionally key and major version, in one line. */
	public static String getObjectInfoWithVersion(RegistryObject object, boolean withKey, boolean withVersion) {
		StringBuilder info = new StringBuilder();
		try {
			Concept type = object.getObjectType();
			info.append(type == null ? "RegistryObject" : type.getValue()).append(" \"").append(getJAXRObjectName(object)).append('"');
			if (withKey) {
				info.append(" (").append(object.getKey().getId()).append(')');
			}
			if (withVersion && object instanceof RegistryEntry) {
				info.append(" version ").append(((RegistryEntry) object).getMajorVersion());
			}
		} catch (JAXRException e) {
			info.append(object);
		}
		return info.toString();
	}

	public static String getObjectInfo(RegistryObject object) {
		return object == null ? "null" : getObjectInfo(object, true);
	}

	public static String getObjectInfo(RegistryObject object, boolean withKey) {
		return getObjectInfoWithVersion(object, withKey, false);
	}

	/** A registry entry other than a classification scheme: an instance of an asset type. */
	public static boolean isAsset(RegistryObject object) {
		return object instanceof RegistryEntry && !(object instanceof ClassificationScheme);
	}

	/** Whether a classification's concept, and its scheme, match by key, value or name. */
	public static boolean isClassified(RegistryObject object, String schemeKey, String conceptKey) throws JAXRException {
		for (Object element : object.getClassifications()) {
			Concept concept = ((Classification) element).getConcept();
			if (concept != null && matches(concept, conceptKey) && concept.getValue() != null
					&& matches(concept.getClassificationScheme(), schemeKey)) {
				return true;
			}
		}
		return false;
	}

	private static boolean matches(RegistryObject object, String text) throws JAXRException {
		return object != null && (text.equals(object.getKey().getId()) || text.equals(getJAXRObjectName(object))
				|| (object instanceof Concept && text.equals(((Concept) object).getValue())));
	}

	/** A user, group, role or permission. */
	public static boolean isPermissionObject(RegistryObject object) throws JAXRException {
		Concept type = object.getObjectType();
		return type != null && PERMISSION_TYPES.contains(type.getKey().getId());
	}

	public static boolean isPredefined(RegistryObject object) throws JAXRException {
		return ((SyneNiaRegistryObject) object).isPredefined();
	}
}
