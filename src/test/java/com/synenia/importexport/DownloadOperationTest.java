/*
 * Builds registry objects and WebDAV files for four services and seeds them on port 53307. It then
 * writes the first Java block of README.md to a source file, runs it as a program with the service
 * keys, and inspects the zip it produces. object() stores each object's XML in OBJECTS by key, and
 * link() does so for an externalLink and returns its key so the call can nest inside links().
 * seed() runs the unchanged example once and keeps the result in readme for two tests; the third
 * test runs edited copies under other names.
 */
package com.synenia.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * download.DownloadOperation zips the files of services, run as the README's example: two WSDL
 * services whose files share names, a REST service and an OData service.
 */
class DownloadOperationTest {
	@TempDir
	static Path dir;

	/**
	 * The prefix lacks its last two digits; appending "01", "02" and so on gives complete keys.
	 */
	private static final String K = "uddi:d0000000-0000-4000-8000-0000000000";
	private static final String ORDERS = K + "01";
	private static final String BILLING = K + "02";
	private static final String PETS = K + "03";
	private static final String CATALOG = K + "07";
	/**
	 * Filled by object() during seed(); insertion order follows call order, and a repeated key
	 * replaces the earlier object.
	 */
	private static final Map<String, String> OBJECTS = new LinkedHashMap<String, String>();

	private static void object(String kind, String key, String name, String more) {
		OBJECTS.put(key, "<" + kind + "><key>" + key + "</key><name><localString xml:lang=\"en\">" + name + "</localString></name>" + more + "</" + kind + ">");
	}

	private static String links(String... keys) {
		return "<externalLinks><ref>" + String.join("</ref><ref>", keys) + "</ref></externalLinks>";
	}

	private static String link(String key, String path, String more) {
		// As an argument, link() runs before the enclosing object() call, so each link object
		// enters OBJECTS before the object that refers to it.
		object("externalLink", key, path, "<externalURI>" + path + "</externalURI>" + more);
		return key;
	}

	private static String classified(String key, String concept) {
		return "<classifications><classification><key>" + key + "</key><concept>" + concept + "</concept></classification></classifications>";
	}

	private static String associated(String key, String target) {
		// Every association built here uses the same association type key and differs only in its
		// own key and target.
		return "<association><key>" + key + "</key><associationType>uddi:c3558cb9-574b-352b-77ca-de4390edd2e8</associationType><targetObject>"
				+ target + "</targetObject></association>";
	}

	private static String slot(String name, String value) {
		return "<slots><slot><name>" + name + "</name><values><value>" + value + "</value></values></slot></slots>";
	}

	private static Programs readme;

	@BeforeAll
	static void seed() throws Exception {
		// Orders links its WSDL by an absolute dav URL on the registry's port, a
		// supporting-documents guide and an unrelated readme. The default zip takes the WSDL and
		// what it imports but neither text file.
		object("service", ORDERS, "Orders", links(link(K + "11", "http://localhost:53307/SyneNia/ino:dav/ino:dav/projects/WSDL/orders/service.wsdl", ""),
				link(K + "12", "/projects/SupportingDocumentsLibrary/orders/guide.txt", ""), link(K + "13", "/projects/docs/readme.txt", "")));
		// Billing's WSDL sits in its own folder but shares the names service.wsdl and common.xsd
		// with Orders' files, which forces the numbered folders seen in the first test.
		object("service", BILLING, "Billing", links(link(K + "14", "/projects/WSDL/billing/service.wsdl", "")));
		// Pets has no links. Its REST description comes through association chains: to entry 04,
		// which holds the /pets path, then on to 05 (method GET) and 06 (the pet.xsd link).
		object("service", PETS, "Pets", classified(K + "30", "uddi:4bfe8ff6-5748-11df-8f93-e10301966579") + "<associations>" + associated(K + "31", K + "04") + "</associations>");
		object("registryEntry", K + "04", "Pets", slot("path", "/pets") + "<associations>" + associated(K + "32", K + "05") + associated(K + "33", K + "06") + "</associations>");
		object("registryEntry", K + "05", "List pets", slot("httpMethod", "GET"));
		object("registryEntry", K + "06", "Pet schema", links(link(K + "15", "/projects/WSDL/pets/pet.xsd", "")));
		// Catalog's metadata.xml link carries its own classification and is downloaded; notes.txt
		// is not among the default entries.
		object("service", CATALOG, "Catalog", classified(K + "70", "uddi:996f3d47-f328-11e4-80ed-a99250974dda") + links(link(K + "16",
				"/projects/WSDL/catalog/metadata.xml", classified(K + "71", "uddi:9778fa05-fd64-11e4-9418-a0d0e33e47af")), link(K + "17", "/projects/WSDL/catalog/notes.txt", "")));
		Map<String, String> files = new LinkedHashMap<String, String>();
		// The Orders WSDL imports types/orders.xsd and common.xsd by relative location, while its
		// service address is an absolute URL that the download leaves untouched.
		files.put("/projects/WSDL/orders/service.wsdl", "<definitions><types><schema><import schemaLocation=\"types/orders.xsd\"/><import schemaLocation=\"common.xsd\"/>"
				+ "</schema></types><service><port><address location=\"http://localhost:8080/orders\"/></port></service></definitions>");
		files.put("/projects/WSDL/orders/types/orders.xsd", "<schema><include schemaLocation=\"../common.xsd\"/></schema>");
		files.put("/projects/WSDL/orders/common.xsd", "<schema>orders</schema>");
		files.put("/projects/WSDL/billing/service.wsdl", "<definitions><import location=\"common.xsd\"/></definitions>");
		files.put("/projects/WSDL/billing/common.xsd", "<schema>billing</schema>");
		files.put("/projects/WSDL/pets/pet.xsd", "<schema>pets</schema>");
		files.put("/projects/WSDL/catalog/metadata.xml", "<edmx/>");
		files.put("/projects/WSDL/catalog/notes.txt", "notes");
		files.put("/projects/SupportingDocumentsLibrary/orders/guide.txt", "guide");
		files.put("/projects/docs/readme.txt", "read me");
		Programs.seed(dir, 53307, OBJECTS, files);
		// With settings null the README code runs unchanged, including its
		// setCreateSwaggerElink(true) call.
		readme = download("DownloadExample", null, ORDERS, BILLING, PETS, CATALOG);
	}

	/** Runs the README's example on the keys; settings (not null) in place of its setCreateSwaggerElink(true). */
	private static Programs download(String name, String settings, String... keys) throws Exception {
		// DOTALL lets the pattern span lines, and the lazy group stops at the first closing fence;
		// README.md is resolved against the working directory.
		Matcher code = Pattern.compile("```java\n(.*?)```", Pattern.DOTALL).matcher(Files.readString(Path.of("README.md")));
		assertTrue(code.find());
		String example = code.group(1);
		if (settings != null) {
			// Renaming the class and the zip gives each edited run its own source file and
			// archive. The settings line replaces the Swagger-link call, so edited runs attach
			// nothing to the registry.
			example = example.replace("download.setCreateSwaggerElink(true);", settings).replace("DownloadExample", name).replace("services.zip", name + ".zip");
		}
		Files.writeString(dir.resolve(name + ".java"), example);
		return Programs.run(dir, name + ".java", keys);
	}

	@Test
	void downloadsTheFilesOfServicesUnderUniqueNamesWithRewrittenImports() throws Exception {
		assertEquals(0, readme.exitCode, readme.err);
		Map<String, String> entries = Programs.entries(dir.resolve("services.zip"));
		// Names that clash, common.xsd and service.wsdl, go into folders 1 and 2; unique names
		// stay at the root.
		assertEquals(List.of("1/common.xsd", "1/service.wsdl", "2/common.xsd", "2/service.wsdl", "OpenAPI-Pets.json", "Pets.json", "metadata.xml",
				"orders.xsd", "pet.xsd"), List.copyOf(entries.keySet()));
		// Stripping the tags leaves "orders", showing that folder 1 holds the Orders copy of
		// common.xsd.
		assertEquals("orders", entries.get("1/common.xsd").replaceAll("<[^>]*>", ""));
		// a unique name, a name in two folders; an absolute location stays
		assertTrue(entries.get("1/service.wsdl").startsWith("<definitions><types><schema><import schemaLocation=\"../orders.xsd\"/>"
				+ "<import schemaLocation=\"../1/common.xsd\"/></schema></types><service><port><address location=\"http://localhost:8080/orders\"/>"));
		// orders.xsd moved from types/ to the root, so its "../common.xsd" now points at
		// 1/common.xsd.
		assertEquals("<schema><include schemaLocation=\"1/common.xsd\"/></schema>", entries.get("orders.xsd"));
		// The WSDL sits in folder 2, so its import climbs one level: "../2/common.xsd".
		assertEquals("<definitions><import location=\"../2/common.xsd\"/></definitions>", entries.get("2/service.wsdl"));
		// The Swagger document comes from the associated entries: the /pets path slot, GET written
		// as "get", and the entry name as summary and in the response description.
		assertEquals("{\"swagger\":\"2.0\",\"info\":{\"title\":\"Pets\",\"version\":\"0.0\"},\"paths\":{\"/pets\":{\"get\":{\"summary\":\"List pets\","
				+ "\"responses\":{\"default\":{\"description\":\"response of List pets\"}}}}}}", entries.get("Pets.json"));
		assertTrue(entries.get("OpenAPI-Pets.json").startsWith("{\"openapi\":\"3.0.0\",\"info\":{\"title\":\"Pets\""));
	}

	@Test
	void attachesTheSwaggerDocumentToTheRestService() throws Exception {
		assertEquals(0, readme.exitCode, readme.err);
		// The registry is stored per host and port, with each object as objects/<key with ':' as
		// '_'>.xml and each file under webdav/ at its path.
		Path registry = dir.resolve("registry/localhost_53307");
		String service = Files.readString(registry.resolve("objects/" + PETS.replace(':', '_') + ".xml"));
		// After the README run, the first external link of Pets is the newly attached one.
		Matcher link = Pattern.compile("<externalLinks>\n<ref>(.*)</ref>").matcher(service);
		assertTrue(link.find(), service);
		String attached = Files.readString(registry.resolve("objects/" + link.group(1).replace(':', '_') + ".xml"));
		// The attached file lies in the supporting documents library under APIExport, a folder
		// named after the service key, and Pets.json.
		String path = "/projects/SupportingDocumentsLibrary/APIExport/" + PETS.replace(':', '_') + "/Pets.json";
		assertTrue(attached.contains("<externalURI>" + path + "</externalURI>") && attached.contains("<name>ExporterSpecCategory</name>"), attached);
		assertTrue(Files.readString(registry.resolve("webdav" + path)).startsWith("{\"swagger\":\"2.0\""));
	}

	@Test
	void supportingDocumentsAndAllFilesOnRequestButNotTheAttachedSwagger() throws Exception {
		// setIncludeSDL adds guide.txt from the supporting documents library, and setAllFiles also
		// adds readme.txt. Only one Pets.json appears and no numbered folders, so the link
		// attached earlier is not downloaded as a second file.
		Programs sdl = download("Sdl", "download.setIncludeSDL(true);", ORDERS, PETS);
		assertEquals(0, sdl.exitCode, sdl.err);
		assertEquals(List.of("OpenAPI-Pets.json", "Pets.json", "common.xsd", "guide.txt", "orders.xsd", "pet.xsd", "service.wsdl"),
				List.copyOf(Programs.entries(dir.resolve("Sdl.zip")).keySet()));
		Programs all = download("All", "download.setAllFiles(true);", ORDERS, PETS);
		assertEquals(0, all.exitCode, all.err);
		assertEquals(List.of("OpenAPI-Pets.json", "Pets.json", "common.xsd", "guide.txt", "orders.xsd", "pet.xsd", "readme.txt", "service.wsdl"),
				List.copyOf(Programs.entries(dir.resolve("All.zip")).keySet()));
	}
}
