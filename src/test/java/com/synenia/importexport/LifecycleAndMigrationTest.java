/*
 * Checks what the import does to lifecycle states, runtime policies and older object shapes. The
 * seed step adds the following to the sample registry at port 53307: a lifecycle model with two
 * states, REST services of two models with a resource and a consumer, a virtual service with a
 * gateway, a process with an ARIS slot, runtime policies built from old-style parameters, and a
 * service with a WSDL link plus that WSDL in webdav. Each test exports a selection with
 * ExportOperation, imports it into a fresh registry on its own port and matches the stored XML.
 * Static helpers build the XML and derive child keys from the parent key.
 */
package com.synenia.importexport;

import static com.synenia.importexport.SampleRegistry.BILLING;
import static com.synenia.importexport.SampleRegistry.ORDERS;
import static com.synenia.importexport.SampleRegistry.object;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Lifecycle states and policies through export and import, and what the import does to objects as it saves them. */
class LifecycleAndMigrationTest {
	static final String MODEL = "uddi:6c000000-0000-4000-8000-000000000001";
	static final String PROPOSED = "uddi:6c000000-0000-4000-8000-000000000002";
	static final String APPROVED = "uddi:6c000000-0000-4000-8000-000000000003";
	static final String REST_TYPE = "uddi:7d000000-0000-4000-8000-000000000002";
	static final String REST_SERVICE = "uddi:7d000000-0000-4000-8000-000000000003";
	static final String RESOURCE = "uddi:7d000000-0000-4000-8000-000000000004";
	static final String CONSUMER = "uddi:7d000000-0000-4000-8000-000000000005";
	static final String REST20_SERVICE = "uddi:7d000000-0000-4000-8000-000000000008";
	static final String REST20_RESOURCE = "uddi:7d000000-0000-4000-8000-000000000009";
	static final String CONSUMES = "uddi:0beb7510-ef73-11dc-9c78-d34e61e9dd5d";
	static final String REST = "uddi:4bfe8ff6-5748-11df-8f93-e10301966579";
	static final String VIRTUAL_SERVICE = "uddi:7d000000-0000-4000-8000-000000000006";
	static final String GATEWAY = "uddi:7d000000-0000-4000-8000-000000000007";
	static final String PROCESS = "uddi:b1000000-0000-4000-8000-000000000001";
	static final String WSDL_SERVICE = "uddi:a1000000-0000-4000-8000-000000000003";
	static final String POLICY = "uddi:8e000000-0000-4000-8000-000000000001";
	static final String HTTP = "uddi:8e000000-0000-4000-8000-000000000002";
	static final String SSL = "uddi:8e000000-0000-4000-8000-000000000003";
	static final String ROUTING = "uddi:8e000000-0000-4000-8000-000000000021";
	static final String RESPONSE = "uddi:8e000000-0000-4000-8000-000000000022";
	static final String GLOBAL = "uddi:8e000000-0000-4000-8000-000000000023";
	static final String SUBJECT = "uddi:8e000000-0000-4000-8000-000000000037";
	static final String BEARER = "uddi:8e000000-0000-4000-8000-000000000041";
	static final String BEARER_SUBJECT = "uddi:8e000000-0000-4000-8000-000000000042";
	/**
	 * Indexed in step with the rows of the old table in seed; SUBJECT at index 6 is both an old
	 * parameter and the one GLOBAL's instance references.
	 */
	static final String[] OLD_PARAMETERS = { "uddi:8e000000-0000-4000-8000-000000000031", "uddi:8e000000-0000-4000-8000-000000000032",
			"uddi:8e000000-0000-4000-8000-000000000033", "uddi:8e000000-0000-4000-8000-000000000034", "uddi:8e000000-0000-4000-8000-000000000035",
			"uddi:8e000000-0000-4000-8000-000000000036", SUBJECT, "uddi:8e000000-0000-4000-8000-000000000038" };

	@TempDir
	static Path dir;

	/**
	 * inner is inserted verbatim before the closing tag, so "" gives a flat classification and a
	 * "<classifications>..." string nests further ones.
	 */
	static String classification(String key, String concept, String inner) {
		return "<classification><key>" + key + "</key><concept>" + concept + "</concept>" + inner + "</classification>";
	}

	@BeforeAll
	static void seed() throws Exception {
		SampleRegistry.seed(dir, 53307);
		Map<String, String> objects = new LinkedHashMap<String, String>();
		// The model is a classification scheme tied to TYPE by a RELATED_OBJECTS association; its
		// two states are concepts that name it as parent.
		objects.put(MODEL, object("classificationScheme", MODEL, "Asset Lifecycle", "<classifications>"
				+ classification("uddi:6c000000-0000-4000-8000-000000000011", "uddi:62410da4-ef68-11dc-a886-d365d156c97a", "") + "</classifications>"
				+ "<associations>" + association("uddi:6c000000-0000-4000-8000-000000000016", SampleRegistry.RELATED_OBJECTS, SampleRegistry.TYPE)
				+ "</associations>"));
		// PROPOSED links to APPROVED; in the tests PROPOSED is the state a replaced or unmapped
		// asset gets, and APPROVED is kept only with -keeplcmstate.
		objects.put(PROPOSED, object("concept", PROPOSED, "Proposed", "<value>Proposed</value><parent>" + MODEL + "</parent><associations>"
				+ association("uddi:6c000000-0000-4000-8000-000000000012", SampleRegistry.RELATED_OBJECTS, APPROVED) + "</associations>"));
		objects.put(APPROVED, object("concept", APPROVED, "Approved", "<value>Approved</value><parent>" + MODEL + "</parent>"));
		// ORDERS gets one more classification, with concept APPROVED and its own nested
		// classification; the export turns this state into a .lcn entry.
		objects.put(ORDERS, SampleRegistry.service(ORDERS, "Orders", "uddi:6c000000-0000-4000-8000-000000000013", "")
				.replace("</classifications>", classification("uddi:6c000000-0000-4000-8000-000000000014", APPROVED, "<classifications>"
						+ classification("uddi:6c000000-0000-4000-8000-000000000015", "uddi:054b1e91-0160-11dd-a6f1-98ffe58bead2", "")
						+ "</classifications>") + "</classifications>"));
		String kinds = "uddi:7d000000-0000-4000-8000-000000000001";
		String virtualRest = "uddi:23df1bc6-5748-11df-8f93-97814ee36e05";
		objects.put(kinds, object("classificationScheme", kinds, "Service Kinds", ""));
		objects.put(REST, object("concept", REST, "REST Service", "<value>REST</value><parent>" + kinds + "</parent>"));
		objects.put(virtualRest, object("concept", virtualRest, "Virtual REST Service", "<value>Virtual REST</value><parent>" + kinds + "</parent>"));
		// The association's closing tag is replaced so that a slots element lands inside it.
		objects.put(VIRTUAL_SERVICE, object("service", VIRTUAL_SERVICE, "Orders Proxy", "<classifications>"
				+ classification("uddi:7d000000-0000-4000-8000-000000000015", virtualRest, "") + "</classifications><associations>"
				+ association("uddi:7d000000-0000-4000-8000-000000000016", "uddi:7dc955c0-0f80-11dd-9334-d5944079e387", GATEWAY).replace("</association>",
						"<slots><slot><name>{http://namespaces.SyneNia.com/Schema}attributeKey</name><values><value>"
								+ "uddi:41a21549-3ef8-11e4-8001-dbb0af392b20</value></values></slot></slots></association>") + "</associations>"));
		objects.put(GATEWAY, object("registryEntry", GATEWAY, "Gateway", ""));
		String processType = "uddi:a2031423-c261-11dd-a7a4-86e32315f487";
		objects.put(processType, object("concept", processType, "Process", "<value>Process</value><parent>" + SampleRegistry.OBJECT_TYPES + "</parent>"));
		// The ARISCopernicusURL slot is what the import later renames.
		objects.put(PROCESS, object("registryEntry", PROCESS, "Order Process", "<objectType>" + processType + "</objectType><slots><slot>"
				+ "<name>ARISCopernicusURL</name><values><value>http://aris/orders</value></values></slot></slots>"));
		objects.put(REST_TYPE, object("concept", REST_TYPE, "REST API", "<value>REST API</value><parent>" + SampleRegistry.OBJECT_TYPES
				+ "</parent><classifications>" + classification("uddi:7d000000-0000-4000-8000-000000000011", "uddi:0890ce6f-eab5-11dc-97f4-a62991caebeb", "")
				+ "</classifications>"));
		// This service has no EnhancedREST2.0Model slot and links to RESOURCE and, through
		// CONSUMES, to CONSUMER; REST20_SERVICE below already carries that slot.
		objects.put(REST_SERVICE, object("service", REST_SERVICE, "Orders API", "<objectType>" + REST_TYPE + "</objectType><classifications>"
				+ classification("uddi:7d000000-0000-4000-8000-000000000012", REST, "") + "</classifications><associations>"
				+ association("uddi:7d000000-0000-4000-8000-000000000013", SampleRegistry.RELATED_OBJECTS, RESOURCE)
				+ association("uddi:7d000000-0000-4000-8000-000000000014", CONSUMES, CONSUMER) + "</associations>"));
		objects.put(RESOURCE, object("registryEntry", RESOURCE, "orders", "<slots><slot><name>path</name><values><value>/orders</value></values></slot>"
				+ "<slot><name>methods</name><values><value>GET</value><value>POST</value></values></slot></slots>"));
		objects.put(CONSUMER, object("service", CONSUMER, "Mobile App", "<objectType>" + REST_TYPE + "</objectType>"));
		objects.put(REST20_SERVICE, object("service", REST20_SERVICE, "Billing API", "<classifications>" + classification("uddi:7d000000-0000-4000-8000-000000000017", REST, "")
				+ "</classifications><associations>" + association("uddi:7d000000-0000-4000-8000-000000000018", SampleRegistry.RELATED_OBJECTS, REST20_RESOURCE)
				+ "</associations><slots><slot><name>EnhancedREST2.0Model</name><values><value>true</value></values></slot></slots>"));
		// Copies RESOURCE under its own key with POST removed, so methods holds only GET; the key
		// replace rewrites every occurrence, the key element included.
		objects.put(REST20_RESOURCE, objects.get(RESOURCE).replace(RESOURCE, REST20_RESOURCE).replace("<value>POST</value>", ""));
		objects.put(POLICY, policy(POLICY, "Entry Protocol", 3, instance("uddi:84d71922-b69d-4ed8-ae25-812a35483482", HTTP, SSL)));
		objects.put(HTTP, parameter(HTTP, "HTTP", "true", "uddi:8ca47f08-9803-11e1-9f1f-b3a36cd82c6d"));
		objects.put(SSL, parameter(SSL, "SSL", "true", "uddi:1c5fe6c6-8958-11dd-978b-b279ff683d06"));
		// old HTTP authentication, pre-processing and SAML actions
		objects.put(ROUTING, policy(ROUTING, "Routing Protocols", 3, instance("uddi:6f17b939-2374-4ca5-a07b-71b41f237fb3", Arrays.copyOf(OLD_PARAMETERS, 5))));
		objects.put(RESPONSE, policy(RESPONSE, "Response Processing", 3, instance("uddi:61849291-3bad-4612-819b-5fe5a6b4e958", OLD_PARAMETERS[5], OLD_PARAMETERS[7])));
		objects.put(GLOBAL, policy(GLOBAL, "Global", 2, instance("uddi:3cd4b1a0-f413-4f50-ac6c-851961f99635", SUBJECT)));
		objects.put(BEARER, policy(BEARER, "Bearer", 2, instance("uddi:3cd4b1a0-f413-4f50-ac6c-851961f99635", BEARER_SUBJECT)));
		objects.put(BEARER_SUBJECT, parameter(BEARER_SUBJECT, "SAML Subject Confirmation", "Bearer", null));
		// Each row gives the name, the ParameterValue and the action-parameter key for the
		// OLD_PARAMETERS entry at the same index; a null third column leaves out the association.
		String[][] old = { { "HTTP Authentication", "Custom Credentials", "uddi:1e0f6b86-8958-11dd-978b-98adeaafd805" },
				{ "Authentication Scheme", "basicauth", "uddi:756edba2-7778-11e2-91d7-ff776bcb6320" }, { "Username", "joe", "uddi:1e1b7976-8958-11dd-978b-d20cd1d168f0" },
				{ "Password", "pw", "uddi:1e227e56-8958-11dd-978b-b71a1d8d89ab" }, { "Domain", "corp", "uddi:1e29aa46-8958-11dd-978b-a06e43028186" },
				{ "Pre-processing webMethods IS Service", "pkg:pre", null }, { "SAML Subject Confirmation", "Holder Of Key", null },
				{ "Failure Message", "Sorry", "uddi:c6815580-f3c1-11e4-ab70-c87b089eeaff" } };
		// old and OLD_PARAMETERS both have eight entries, so every row gets a key.
		for (int i = 0; i < old.length; i++) {
			objects.put(OLD_PARAMETERS[i], parameter(OLD_PARAMETERS[i], old[i][0], old[i][1], old[i][2]));
		}
		String wsdlScheme = "uddi:a1000000-0000-4000-8000-000000000001";
		String wsdlConcept = "uddi:a1000000-0000-4000-8000-000000000002";
		String wsdlLink = "uddi:a1000000-0000-4000-8000-000000000004";
		objects.put(wsdlScheme, object("classificationScheme", wsdlScheme, "original wsdlInterface", ""));
		objects.put(wsdlConcept, object("concept", wsdlConcept, "original wsdlInterface", "<value>original wsdlInterface</value><parent>" + wsdlScheme + "</parent>"));
		// The externalURI points into the webdav tree of port 53307, where the final seed call
		// puts orders.wsdl.
		objects.put(wsdlLink, object("externalLink", wsdlLink, "orders.wsdl", "<externalURI>http://localhost:53307/SyneNia/ino:dav/ino:dav/projects/wsdl/orders.wsdl"
				+ "</externalURI><classifications>" + classification("uddi:a1000000-0000-4000-8000-000000000011", wsdlConcept, "") + "</classifications>"));
		objects.put(WSDL_SERVICE, object("service", WSDL_SERVICE, "Orders", "<externalLinks><ref>" + wsdlLink + "</ref></externalLinks><serviceBindings>"
				+ "<serviceBinding><key>uddi:a1000000-0000-4000-8000-000000000012</key><accessURI>http://localhost:8080/ws/orders</accessURI>"
				+ "</serviceBinding></serviceBindings>"));
		// Adds these objects and the webdav file to the registry that SampleRegistry.seed filled;
		// the LinkedHashMap hands them over in insertion order.
		Programs.seed(dir, 53307, objects, Map.of("/projects/wsdl/orders.wsdl", "<definitions/>"));
	}

	/**
	 * Association type that links an action instance to each of its parameters; the tests find
	 * migrated parameters by a targetObject directly followed by this type.
	 */
	static final String PARAMETER = "uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87";

	/**
	 * Concept keys without the "uddi:" prefix, which policy adds back; policy uses the first
	 * concepts of them.
	 */
	static final String[] POLICY_CONCEPTS = { "95fed9f8-750b-11dd-b203-cafbd7b02d1a", "50573c17-6f6f-11dd-9440-82f677867411", "7613515f-77eb-11dd-bc9f-f62b6cf80b00" };

	/** A runtime policy, hidden with all three concepts, with an action instance; part keys are made from the policy's key. */
	static String policy(String key, String name, int concepts, String instance) {
		String classifications = "";
		for (int i = 0; i < concepts; i++) {
			// Replacing "8e000000" with "8e00000" plus 1, 2 or 3 gives distinct classification
			// keys. For example, POLICY ...-000000000001 yields 8e000001-..., 8e000002-... and
			// 8e000003-.... This works only for keys containing "8e000000", as every policy key
			// here does.
			classifications += classification(key.replace("8e000000", "8e00000" + (i + 1)), "uddi:" + POLICY_CONCEPTS[i], "");
		}
		return object("policy", key, name, "<classifications>" + classifications + "</classifications><associations>" + instance + "</associations>");
	}

	/**
	 * Needs at least one parameter, since the outer key comes from parameters[0]. Inner
	 * association keys swap in "8e000010" and the outer one "8e000020": HTTP ...0002 gives
	 * 8e000010-...-0002 and 8e000020-...-0002. GLOBAL and BEARER share a template but differ in
	 * their first parameter, so their outer keys stay distinct.
	 */
	static String instance(String template, String... parameters) {
		String associations = "";
		for (String parameter : parameters) {
			// Each parameter is linked from the instance by a PARAMETER-typed association whose
			// target is the parameter itself.
			associations += association(parameter.replace("8e000000", "8e000010"), PARAMETER, parameter);
		}
		return association(parameters[0].replace("8e000000", "8e000020"), SampleRegistry.RELATED_OBJECTS, template)
				.replace("</association>", "<associations>" + associations + "</associations></association>");
	}

	/**
	 * The value goes into a ParameterValue slot; with a null actionParameter no association is
	 * written, otherwise one is written keyed with "8e000030".
	 */
	static String parameter(String key, String name, String value, String actionParameter) {
		return object("policyParameter", key, name, "<slots><slot><name>ParameterValue</name><values><value>" + value + "</value></values></slot></slots>"
				+ (actionParameter == null ? "" : "<associations>" + association(key.replace("8e000000", "8e000030"), SampleRegistry.RELATED_OBJECTS, actionParameter) + "</associations>"));
	}

	static String association(String key, String type, String target) {
		return "<association><key>" + key + "</key><associationType>" + type + "</associationType><targetObject>" + target + "</targetObject></association>";
	}

	static Programs importArchive(int port, String archive, String... options) throws Exception {
		return Programs.importArchive(dir, port, archive, options);
	}

	/**
	 * With an empty key this yields ".../objects/.xml", whose parent is the objects directory that
	 * anyStored walks.
	 */
	static Path file(int port, String key) {
		return dir.resolve("registry/localhost_" + port + "/objects/" + key.replace(':', '_') + ".xml");
	}

	static String stored(int port, String key) throws Exception {
		return Programs.stored(dir, port, key);
	}

	@Test
	void lifecycleStatesGoAlongAsNodeURLsAndAreKeptOnlyWhenAsked() throws Exception {
		// The lifecycle state leaves the object XML and goes into OBJ_<key>.lcn as the node URL
		// /lcm/<model>/<state> on the source host.
		assertEquals(0, Programs.run(dir, ExportOperation.class, Programs.URL, "lc.zip", "ann", "secret", ORDERS, MODEL).exitCode);
		Map<String, String> entries = Programs.entries(dir.resolve("lc.zip"));
		String top = "OBJ_" + ORDERS.replace(':', '_');
		assertEquals("http://localhost:53307/lcm/" + MODEL + "/" + APPROVED + "\n", entries.get(top + ".lcn"));
		assertTrue(!entries.get(top + ".xml").contains(APPROVED), entries.get(top + ".xml"));

		// A plain import maps ORDERS to PROPOSED, and -keeplcmstate keeps APPROVED; the model is
		// now stored at 53421, which the BILLING imports below rely on.
		assertEquals(0, importArchive(53420, "lc.zip").exitCode);
		assertTrue(stored(53420, ORDERS).contains("<concept>" + PROPOSED + "</concept>"));
		assertEquals(0, importArchive(53421, "lc.zip", "-keeplcmstate").exitCode);
		assertTrue(stored(53421, ORDERS).contains("<concept>" + APPROVED + "</concept>"));

		// a state the registry does not have is left out, the object is imported all the same
		assertEquals(0, Programs.run(dir, ExportOperation.class, Programs.URL, "orders.zip", "ann", "secret", ORDERS).exitCode);
		// 53427 has no model, so the archived state cannot be kept, yet the run still exits 0.
		assertEquals(0, importArchive(53427, "orders.zip", "-keeplcmstate").exitCode);
		assertFalse(stored(53427, ORDERS).contains(APPROVED));

		// an asset without a state that replaces one enters the initial state of its type's model
		assertEquals(0, Programs.run(dir, ExportOperation.class, Programs.URL, "billing.zip", "ann", "secret", BILLING).exitCode);
		// A first plain import of BILLING gives it no state; only -setreplace over the existing
		// copy puts it in PROPOSED.
		assertEquals(0, importArchive(53421, "billing.zip").exitCode);
		assertFalse(stored(53421, BILLING).contains(PROPOSED));
		assertEquals(0, importArchive(53421, "billing.zip", "-setreplace").exitCode);
		assertTrue(stored(53421, BILLING).contains("<concept>" + PROPOSED + "</concept>"), stored(53421, BILLING));
	}

	@Test
	void anOrganizationTakesItsPoliciesAndLifecycleModelsAlongWhenAsked() throws Exception {
		String org = SampleRegistry.ORG.replace(':', '_');
		// The option comes before the URL; the same organization is exported once per option into
		// an archive named after that option.
		for (String option : new String[] { "-orgwithpolicyandlifecycle", "-orgnousers" }) {
			assertEquals(0, Programs.run(dir, ExportOperation.class, option, Programs.URL, option + ".zip", "ann", "secret", SampleRegistry.ORG).exitCode);
		}
		Map<String, String> entries = Programs.entries(dir.resolve("-orgwithpolicyandlifecycle.zip"));
		// Related objects sit at RELATED_ORG_<org>/OBJ_<key>.xml, with their parts in a folder of
		// the same name.
		String policy = "RELATED_ORG_" + org + "/OBJ_" + POLICY.replace(':', '_');
		String model = "RELATED_ORG_" + org + "/OBJ_" + MODEL.replace(':', '_');
		assertTrue(entries.containsKey(policy + ".xml") && entries.containsKey(policy + "/" + HTTP.replace(':', '_') + ".xml"), entries.keySet().toString());
		assertTrue(entries.containsKey(model + ".xml") && entries.containsKey(model + "/" + APPROVED.replace(':', '_') + ".xml"), entries.keySet().toString());
		assertFalse(Programs.entries(dir.resolve("-orgnousers.zip")).containsKey(policy + ".xml"));
	}

	@Test
	void theImportMigratesARESTServiceOfTheFirstModelAndItsConsumerRegistrations() throws Exception {
		// Exports both REST models together with their resources and the consumer.
		assertEquals(0, Programs.run(dir, ExportOperation.class, Programs.URL, "rest.zip", "ann", "secret", REST_SERVICE, RESOURCE, CONSUMER, REST20_SERVICE, REST20_RESOURCE).exitCode);
		Programs run = importArchive(53422, "rest.zip");
		assertEquals(0, run.exitCode, run.err);
		assertFalse(run.out.contains("WARN"), run.out);
		String service = stored(53422, REST_SERVICE);
		// After migration the service carries both model slots, no longer references RESOURCE or
		// CONSUMES, and RESOURCE itself is not stored.
		assertTrue(service.contains("<name>EnhancedREST2.0Model</name>") && service.contains("<name>EnhancedREST3.0Model</name>"), service);
		assertFalse(service.contains(RESOURCE) || service.contains(CONSUMES) || Files.exists(file(53422, RESOURCE)), service);
		// The greedy (?s).* pushes the capture to the last targetObject in the service, the key of
		// the resource that took RESOURCE's place.
		String resource = stored(53422, service.replaceAll("(?s).*<targetObject>([^<]*)</targetObject>.*", "$1"));
		assertTrue(resource.contains("<value>/orders</value>") && !resource.contains("methods"), resource);
		// split length minus one counts occurrences: 2 targetObject elements in the new resource.
		assertEquals(2, resource.split("<targetObject>").length - 1);
		String resource20 = stored(53422, REST20_RESOURCE);
		// The 2.0 resource keeps its key and loses methods; a split length of 2 means exactly one
		// targetObject.
		assertTrue(!resource20.contains("methods") && resource20.split("<targetObject>").length == 2, resource20);

		String type = stored(53422, REST_TYPE);
		// The reluctant .*? captures the first key directly followed by a targetObject of
		// OBJECT_TYPES in the type. The consumer's consumerRegistrationKey slot must hold that
		// key.
		String registration = type.replaceAll("(?s).*?<key>(uddi:[^<]*)</key>\\s*<targetObject>" + SampleRegistry.OBJECT_TYPES + ".*", "$1");
		assertTrue(type.contains("<targetObject>uddi:66719c77-ec2c-11dc-ae08-fff47bb18770</targetObject>"), type);
		String consumer = stored(53422, CONSUMER);
		// The consumer now holds a CONSUMES association pointing at REST_SERVICE, the reverse
		// direction of the seeded link.
		assertTrue(consumer.contains("<targetObject>" + REST_SERVICE + "</targetObject>\n<associationType>" + CONSUMES)
				&& consumer.contains("consumerRegistrationKey</name>\n<slotType>xs:string</slotType>\n<values>\n<value>" + registration), consumer);
	}

	@Test
	void theImportMigratesTheActionsOfAnOldRuntimePolicy() throws Exception {
		assertEquals(0, Programs.run(dir, ExportOperation.class, Programs.URL, "policy.zip", "ann", "secret", POLICY, HTTP, SSL).exitCode);
		Programs run = importArchive(53423, "policy.zip");
		assertEquals(0, run.exitCode, run.err);
		String policy = stored(53423, POLICY);
		// The instance's template key is swapped for another one.
		assertTrue(policy.contains("<targetObject>uddi:d4fc6a81-4ba3-11e3-8ade-bb647d452e30</targetObject>")
				&& !policy.contains("uddi:84d71922-b69d-4ed8-ae25-812a35483482"), policy);
		// Captures the targetObject directly followed by a PARAMETER type; the greedy prefix takes
		// the last such parameter.
		String protocol = stored(53423, policy.replaceAll("(?s).*<targetObject>([^<]*)</targetObject>\\s*<associationType>" + PARAMETER + ".*", "$1"));
		assertTrue(protocol.contains("<value>HTTP</value>\n<value>HTTPS</value>"), protocol);
	}

	/** Whether a stored object of the registry holds all the texts. */
	static boolean anyStored(int port, String... texts) throws Exception {
		// Returns true on the first object file containing every text; with no texts, allMatch is
		// true and any first file matches.
		for (Path object : Files.newDirectoryStream(file(port, "").getParent())) {
			if (Arrays.stream(texts).allMatch(Files.readString(object)::contains)) {
				return true;
			}
		}
		return false;
	}

	@Test
	void theImportMigratesOldAuthenticationProcessingAndSAMLActions() throws Exception {
		// Arguments are URL, archive, user, password and keys; the eight old parameters are
		// appended so they are exported too.
		List<String> args = new ArrayList<String>(List.of(Programs.URL, "actions.zip", "ann", "secret", ROUTING, RESPONSE, GLOBAL));
		args.addAll(List.of(OLD_PARAMETERS));
		assertEquals(0, Programs.run(dir, ExportOperation.class, args.toArray(new String[0])).exitCode);
		Programs run = importArchive(53428, "actions.zip");
		assertEquals(0, run.exitCode, run.err);
		String routing = stored(53428, ROUTING);
		// ROUTING's instance template is replaced by another key.
		assertTrue(routing.contains("uddi:e4cf886b-5e4b-11e3-98c4-c049f8dfb273") && !routing.contains("uddi:6f17b939-2374-4ca5-a07b-71b41f237fb3"), routing);
		// The old username, pre-processing and failure-message values each reappear in some stored
		// parameter together with a new action-parameter key.
		assertTrue(anyStored(53428, ">Username<", "<value>joe</value>", "uddi:e52b15eb-5e4b-11e3-98c4-f9494343860e"));
		assertTrue(anyStored(53428, "<value>pkg:pre</value>", "uddi:5bfae6e0-c7a8-11e4-ad04-8210ba2353d4"));
		assertTrue(anyStored(53428, "<value>Sorry</value>", "uddi:c681cab0-f3c1-11e4-ab70-990258019a90"));
		// RESPONSE no longer references the pre-processing parameter.
		assertFalse(stored(53428, RESPONSE).contains(OLD_PARAMETERS[5]));
		// SUBJECT keeps its key but its value is rewritten.
		assertTrue(stored(53428, SUBJECT).contains("<value>Holder of Key (Asymmetric)</value>"));
		// A further parameter holding Strict is stored.
		assertTrue(anyStored(53428, "<value>Strict</value>", "uddi:52f5f9b2-0abf-11e6-a8db-8e0495de0071"));
	}

	@Test
	void aBearerSAMLActionGetsItsWSTrustVersionOnce() throws Exception {
		assertEquals(0, Programs.run(dir, ExportOperation.class, Programs.URL, "bearer.zip", "ann", "secret", BEARER, BEARER_SUBJECT).exitCode);
		// Counting the PARAMETER associations after a second round trip shows that re-importing a
		// policy that already got its trust parameter does not add another one.
		assertEquals(0, importArchive(53429, "bearer.zip").exitCode);
		// migrated once more, with the parameter it got
		String trust = stored(53429, BEARER).replaceAll("(?s).*<targetObject>([^<]*)</targetObject>\\s*<associationType>" + PARAMETER + ".*", "$1");
		// This URL addresses the registry just imported at 53429, and the captured trust parameter
		// key is exported along with the policy.
		assertEquals(0, Programs.run(dir, ExportOperation.class, "http://localhost:53429/SyneNia/SyneNia", "again.zip", "ann", "secret", BEARER,
				BEARER_SUBJECT, trust).exitCode);
		Programs run = importArchive(53430, "again.zip");
		assertEquals(0, run.exitCode, run.err);
		String policy = stored(53430, BEARER);
		// Two PARAMETER associations remain: the subject and one trust parameter.
		assertEquals(2, policy.split("<associationType>" + PARAMETER).length - 1, policy);
	}

	@Test
	void afterTheImportAVirtualServiceThatLostItsGatewayIsAServiceAgainAndAnARISURLMoves() throws Exception {
		// Exports the virtual service together with its gateway and the ARIS process.
		assertEquals(0, Programs.run(dir, ExportOperation.class, Programs.URL, "virtual.zip", "ann", "secret", VIRTUAL_SERVICE, GATEWAY, PROCESS).exitCode);
		Programs run = importArchive(53424, "virtual.zip");
		assertEquals(0, run.exitCode, run.err);
		String service = stored(53424, VIRTUAL_SERVICE);
		// The service is classified with REST instead of the virtual concept and no longer
		// mentions GATEWAY, and the gateway object itself is not stored.
		assertTrue(service.contains("<concept>" + REST + "</concept>") && !service.contains(GATEWAY), service);
		assertFalse(Files.exists(file(53424, GATEWAY)));
		String process = stored(53424, PROCESS);
		// The slot is renamed to the namespaced ARISConnectURL with slotType anyURI, and its value
		// is kept.
		assertTrue(process.contains("<name>{http://namespaces.softwareag.com/webMethods/metadata}ARISConnectURL</name>\n<slotType>anyURI</slotType>\n"
				+ "<values>\n<value>http://aris/orders</value>") && !process.contains("ARISCopernicusURL"), process);
	}

	@Test
	void theWSDLPolicyWritesTheWSDLOfAServiceOnlyWhenAsked() throws Exception {
		assertEquals(0, Programs.run(dir, ExportOperation.class, Programs.URL, "wsdl.zip", "ann", "secret", WSDL_SERVICE).exitCode);
		for (int port : new int[] { 53425, 53426 }) {
			// 53425 imports plainly and 53426 with -executewsdlpolicy, so only the second rewrites
			// the WSDL.
			assertEquals(0, (port == 53425 ? importArchive(port, "wsdl.zip") : importArchive(port, "wsdl.zip", "-executewsdlpolicy")).exitCode);
		}
		// A plain import keeps the archived WSDL text; with the option, the WSDL gets a service
		// element named after the service and a port whose address is the binding's accessURI.
		assertEquals("<definitions/>", Files.readString(dir.resolve("registry/localhost_53425/webdav/projects/wsdl/orders.wsdl")));
		String wsdl = Files.readString(dir.resolve("registry/localhost_53426/webdav/projects/wsdl/orders.wsdl"));
		assertTrue(wsdl.contains("<service name=\"Orders\">\n<port name=\"OrdersPort1\"><soap:address location=\"http://localhost:8080/ws/orders\"/>"), wsdl);
	}
}
