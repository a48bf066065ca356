/*
 * Builds the shared base registry content as XML strings keyed by object key and writes it through
 * Programs.seed; each test class calls this before adding its own objects. object gives every
 * object the same envelope of key, English name, submitting organization ORG and owner USER, and
 * service wraps that with the asset type TYPE and a classification by EUROPE. Tests use the key
 * constants to find these objects in archives and registry folders.
 */
package com.synenia.importexport;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Test data: a registry with an organization, its user, an asset type, a taxonomy, two services
 * of that type classified with it and associated with each other, an external link of the first
 * to a repository file, and an audit event of the first service.
 */
class SampleRegistry {
	/**
	 * Keys of the seeded objects; the 5a prefix keeps them apart from the keys the test classes
	 * add.
	 */
	static final String ORG = "uddi:5a000000-0000-4000-8000-000000000001";
	static final String USER = "uddi:5a000000-0000-4000-8000-000000000002";
	static final String TYPE = "uddi:5a000000-0000-4000-8000-000000000003";
	static final String TAXONOMY = "uddi:5a000000-0000-4000-8000-000000000004";
	static final String EUROPE = "uddi:5a000000-0000-4000-8000-000000000005";
	static final String ORDERS = "uddi:5a000000-0000-4000-8000-000000000006";
	static final String BILLING = "uddi:5a000000-0000-4000-8000-000000000007";
	static final String GUIDE = "uddi:5a000000-0000-4000-8000-000000000008";
	static final String AUDIT = "uddi:5a000000-0000-4000-8000-000000000009";
	/**
	 * Keys the sample objects refer to without seeding them: an association type, the parent of
	 * asset types and the parent of ORG.
	 */
	static final String RELATED_OBJECTS = "uddi:c3558cb9-574b-352b-77ca-de4390edd2e8";
	static final String OBJECT_TYPES = "uddi:474e1904-69ad-9a6b-11c2-fc8e41c64350";
	static final String DEFAULT_ORG = "uddi:207ff1cc-25c5-544c-415c-5d98ea91060c";
	/**
	 * A WebDAV path; Programs.seed drops its leading '/' when it places the file under the
	 * registry's webdav folder.
	 */
	static final String GUIDE_PATH = "/projects/docs/guide.txt";

	/**
	 * The more text goes after the owner and before the closing tag, so extra elements come out in
	 * the order given.
	 */
	static String object(String kind, String key, String name, String more) {
		return "<" + kind + "><key>" + key + "</key><name><localString xml:lang=\"en\">" + name + "</localString></name>"
				+ "<submittingOrganization>" + ORG + "</submittingOrganization><owner>" + USER + "</owner>" + more + "</" + kind + ">";
	}

	/**
	 * classificationKey keys the classification by EUROPE, so each service needs its own.
	 */
	static String service(String key, String name, String classificationKey, String more) {
		return object("service", key, name, "<objectType>" + TYPE + "</objectType><lastModified>2026-01-01T00:00:00Z</lastModified>"
				+ "<classifications><classification><key>" + classificationKey + "</key><concept>" + EUROPE
				+ "</concept></classification></classifications>" + more);
	}

	static void seed(Path workDir, int port) throws Exception {
		Map<String, String> objects = new LinkedHashMap<String, String>();
		// ORG's parent DEFAULT_ORG is not seeded.
		objects.put(ORG, object("organization", ORG, "Sales", "<parent>" + DEFAULT_ORG + "</parent>"));
		objects.put(USER, object("user", USER, "INTERNAL\\ann", "<organization>" + ORG + "</organization>"));
		objects.put(TYPE, object("concept", TYPE, "Web Service", "<value>Web Service</value><parent>" + OBJECT_TYPES + "</parent>"));
		objects.put(TAXONOMY, object("classificationScheme", TAXONOMY, "Regions", ""));
		objects.put(EUROPE, object("concept", EUROPE, "Europe", "<value>Europe</value><parent>" + TAXONOMY + "</parent>"));
		// The link's URI points at the registry on port 53307 and at the file seeded under
		// GUIDE_PATH below.
		objects.put(GUIDE, object("externalLink", GUIDE, "Guide", "<externalURI>http://localhost:53307/SyneNia/ino:dav/ino:dav"
				+ GUIDE_PATH + "</externalURI>"));
		// Orders refers to GUIDE and has an association to Billing; Billing has neither.
		objects.put(ORDERS, service(ORDERS, "Orders", "uddi:5a000000-0000-4000-8000-000000000010", "<externalLinks><ref>" + GUIDE
				+ "</ref></externalLinks><associations><association><key>uddi:5a000000-0000-4000-8000-000000000011</key>"
				+ "<associationType>" + RELATED_OBJECTS + "</associationType><targetObject>" + BILLING + "</targetObject></association></associations>"));
		objects.put(BILLING, service(BILLING, "Billing", "uddi:5a000000-0000-4000-8000-000000000012", ""));
		// The audit event does not use object's envelope; it has only a user and a reference to
		// Orders.
		objects.put(AUDIT, "<auditableEvent><key>" + AUDIT + "</key><eventType>0</eventType><timestamp>2026-01-01T00:00:00Z</timestamp><user>"
				+ USER + "</user><registryObjects><ref>" + ORDERS + "</ref></registryObjects></auditableEvent>");
		// The WebDAV file behind GUIDE, keyed by its path.
		Programs.seed(workDir, port, objects, Map.of(GUIDE_PATH, "read me"));
	}
}
