/*
 * Adds an asset type Invoice with a schema file, plus two instances with repository files and an
 * association to Billing, onto the sample registry. Before any test runs, it exports by type name
 * and by taxonomy key, each with and without a limiting option. Two tests read those archives with
 * Programs.entries. The others import type.zip, or archives rebuilt from its entries with
 * Programs.archive, as bob into registries on other ports and once back into the source registry.
 * They check the object files, the webdav files and the program's output. Within one test the
 * imports of rebuilt archives build on each other's stored state, so their order matters.
 */
package com.synenia.importexport;

import static com.synenia.importexport.SampleRegistry.BILLING;
import static com.synenia.importexport.SampleRegistry.DEFAULT_ORG;
import static com.synenia.importexport.SampleRegistry.EUROPE;
import static com.synenia.importexport.SampleRegistry.OBJECT_TYPES;
import static com.synenia.importexport.SampleRegistry.ORDERS;
import static com.synenia.importexport.SampleRegistry.ORG;
import static com.synenia.importexport.SampleRegistry.RELATED_OBJECTS;
import static com.synenia.importexport.SampleRegistry.TAXONOMY;
import static com.synenia.importexport.SampleRegistry.TYPE;
import static com.synenia.importexport.SampleRegistry.object;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An asset type exported by its name with its schema, instances and their repository files, a
 * taxonomy with the objects it classifies, and their import into other registries.
 */
class TypeExportImportTest {
	/**
	 * Keys added to the sample registry; the 7b prefix keeps them apart from SampleRegistry's.
	 */
	static final String INVOICE = "uddi:7b000000-0000-4000-8000-000000000001";
	static final String SCHEMA = "uddi:7b000000-0000-4000-8000-000000000002";
	static final String FIRST = "uddi:7b000000-0000-4000-8000-000000000003";
	static final String SECOND = "uddi:7b000000-0000-4000-8000-000000000004";
	/** the classification of a relationship attribute whose targets an export takes along */
	static final String REQUIRED = "uddi:3dd38fad-4a6a-11e2-85ca-a7d27f2af999";
	/**
	 * Repository paths of the schema and of FIRST's file; LIBRARY_PATH holds ORG's key, which the
	 * import swaps for DEFAULT_ORG.
	 */
	static final String SCHEMA_PATH = "/projects/SyneNia/XMLSchemas/Invoice.xsd";
	static final String LIBRARY_PATH = "/projects/SupportingDocumentsLibrary/" + ORG + "/first.txt";
	/**
	 * The WebDAV part of a repository URI, after host and port.
	 */
	static final String DAV = "/SyneNia/SyneNia/ino:dav/ino:dav";
	/**
	 * The schema carries a copy of the Invoice concept in its appinfo, with the same key, name,
	 * value and parent as the seeded concept.
	 */
	static final String XSD = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:annotation><xs:appinfo><concept><key>" + INVOICE
			+ "</key><name><localString xml:lang=\"en\">Invoice</localString></name><value>Invoice</value><parent>" + OBJECT_TYPES
			+ "</parent></concept></xs:appinfo></xs:annotation><xs:element name=\"amount\"/></xs:schema>";

	@TempDir
	static Path dir;

	/**
	 * The classification key is the concept's key with a c after uddi:, e.g. EUROPE gives
	 * uddi:c5a000000-0000-4000-8000-000000000005, so each concept yields its own key.
	 */
	static String classified(String concept) {
		return "<lastModified>2026-01-01T00:00:00Z</lastModified><classifications><classification><key>" + concept.replace("uddi:", "uddi:c")
				+ "</key><concept>" + concept + "</concept></classification></classifications>";
	}

	/**
	 * more goes inside the association after its target, which lets an association carry a nested
	 * association or classifications.
	 */
	static String association(String key, String type, String target, String more) {
		return "<associations><association><key>" + key + "</key><associationType>" + type + "</associationType><targetObject>" + target
				+ "</targetObject>" + more + "</association></associations>";
	}

	/**
	 * The link's name is its path, and its URI points at that path in the WebDAV of the registry
	 * on port 53307.
	 */
	static String link(String key, String path) {
		return object("externalLink", key, path, "<externalURI>http://localhost:53307" + DAV + path + "</externalURI>");
	}

	@BeforeAll
	static void export() throws Exception {
		// Seeds the base registry first; the objects below refer to its OBJECT_TYPES, TYPE, EUROPE
		// and BILLING.
		SampleRegistry.seed(dir, 53307);
		Map<String, String> objects = new LinkedHashMap<String, String>();
		// Invoice is an asset type under OBJECT_TYPES with a schema link and a repairVersion slot
		// of 2, which the version test changes. It also has an association to OBJECT_TYPES whose
		// nested part associates TYPE and is classified with REQUIRED.
		objects.put(INVOICE, object("concept", INVOICE, "Invoice", "<value>Invoice</value><parent>" + OBJECT_TYPES + "</parent>"
				+ classified("uddi:088e847f-eab5-11dc-97f4-96c01b5c2b9e") + "<externalLinks><ref>" + SCHEMA + "</ref></externalLinks>"
				+ "<slots><slot><name>repairVersion</name><values><value>2</value></values></slot></slots>" + association("uddi:7b000000-0000-4000-8000-000000000007",
						"uddi:081fbd1d-fcd2-11dc-94c6-8922dde1f463", OBJECT_TYPES, association("uddi:7b000000-0000-4000-8000-000000000008", RELATED_OBJECTS, TYPE, "")
								+ "<classifications><classification><key>uddi:7b000000-0000-4000-8000-000000000009</key><concept>" + REQUIRED
								+ "</concept></classification></classifications>")));
		// link builds no classifications, so the schema link gets its classification inserted
		// right after the URI.
		objects.put(SCHEMA, link(SCHEMA, SCHEMA_PATH).replace("</externalURI>", "</externalURI>" + classified("uddi:93fb3002-8140-6182-0d1d-b249f51958cd")));
		// FIRST is an Invoice instance classified by EUROPE and associated with Billing; its file
		// lies in ORG's library folder.
		objects.put(FIRST, object("registryEntry", FIRST, "First", "<objectType>" + INVOICE + "</objectType>" + classified(EUROPE)
				+ association("uddi:7b000000-0000-4000-8000-000000000010", RELATED_OBJECTS, BILLING, "")
				+ "<externalLinks><ref>uddi:7b000000-0000-4000-8000-000000000005</ref></externalLinks>"));
		// SECOND has no classification, so the taxonomy export leaves it out, and its file lies
		// outside any organization's folder.
		objects.put(SECOND, object("registryEntry", SECOND, "Second", "<objectType>" + INVOICE + "</objectType>"
				+ "<externalLinks><ref>uddi:7b000000-0000-4000-8000-000000000006</ref></externalLinks>"));
		// The links' keys match the refs in FIRST and SECOND.
		objects.put("uddi:7b000000-0000-4000-8000-000000000005", link("uddi:7b000000-0000-4000-8000-000000000005", LIBRARY_PATH));
		objects.put("uddi:7b000000-0000-4000-8000-000000000006", link("uddi:7b000000-0000-4000-8000-000000000006", "/projects/docs/second.txt"));
		// The three WebDAV files behind the schema and the two instance links.
		Programs.seed(dir, 53307, objects, Map.of(SCHEMA_PATH, XSD, LIBRARY_PATH, "first file", "/projects/docs/second.txt", "second file"));
		// The type goes by name, the taxonomy by key; -noinstances and -ignoretypes each give a
		// second archive.
		exportArchive("type.zip", "Invoice");
		exportArchive("typeonly.zip", "Invoice", "-noinstances");
		exportArchive("taxonomy.zip", TAXONOMY);
		exportArchive("notypes.zip", TAXONOMY, "-ignoretypes");
	}

	/**
	 * Options come before the URL and the item to export comes last; on a failing exit code the
	 * assertion message shows the program's output.
	 */
	private static void exportArchive(String archive, String what, String... options) throws Exception {
		List<String> args = new ArrayList<String>(List.of(options));
		args.addAll(List.of(Programs.URL, archive, "ann", "secret", what));
		Programs run = Programs.run(dir, ExportOperation.class, args.toArray(new String[0]));
		assertEquals(0, run.exitCode, run.out + run.err);
	}

	private static String name(String key) {
		return key.replace(':', '_');
	}

	/**
	 * Imports as bob, whereas Programs.importArchive imports as carl.
	 */
	private static Programs importArchive(int port, String archive, String... options) throws Exception {
		List<String> args = new ArrayList<String>(List.of(options));
		args.addAll(List.of("http://localhost:" + port + "/SyneNia/SyneNia", archive, "bob", "secret"));
		return Programs.run(dir, ImportOperation.class, args.toArray(new String[0]));
	}

	/**
	 * path must start with '/', since it is joined without a separator.
	 */
	private static Path registry(int port, String path) {
		return dir.resolve("registry/localhost_" + port + path);
	}

	@Test
	void exportsATypeByNameWithItsSchemaAndInstances() throws Exception {
		// Each object lies in an entry named after its kind and key, and an object's file lies
		// under that entry's folder, then webDAV, then the repository path.
		Map<String, String> entries = Programs.entries(dir.resolve("type.zip"));
		String type = "TYPE_" + name(INVOICE);
		assertTrue(entries.get(type + ".xml").contains("<key>" + INVOICE + "</key>"));
		assertTrue(entries.containsKey(type + "/" + name(SCHEMA) + ".xml"));
		assertEquals(XSD, entries.get(type + "/webDAV" + SCHEMA_PATH));
		assertEquals("first file", entries.get("OBJ_" + name(FIRST) + "/webDAV" + LIBRARY_PATH));
		assertEquals("second file", entries.get("OBJ_" + name(SECOND) + "/webDAV/projects/docs/second.txt"));
		// the type requires the related service of its relationship attribute
		assertTrue(entries.containsKey("OBJ_" + name(BILLING) + ".xml"), entries.keySet().toString());

		// -noinstances keeps the schema file but writes no OBJ_ entry, so Billing stays out as
		// well.
		Map<String, String> typeOnly = Programs.entries(dir.resolve("typeonly.zip"));
		assertTrue(typeOnly.containsKey(type + "/webDAV" + SCHEMA_PATH));
		assertFalse(typeOnly.keySet().stream().anyMatch(entry -> entry.startsWith("OBJ_")), typeOnly.keySet().toString());
	}

	@Test
	void exportsATaxonomyWithTheObjectsItClassifiesAndTheirTypesUnlessTypesAreIgnored() throws Exception {
		// FIRST comes in through its EUROPE classification and Orders through the sample
		// registry's; SECOND has none.
		Map<String, String> entries = Programs.entries(dir.resolve("taxonomy.zip"));
		assertTrue(entries.containsKey("TAX_" + name(TAXONOMY) + ".xml"));
		assertTrue(entries.containsKey("OBJ_" + name(FIRST) + ".xml") && entries.containsKey("OBJ_" + name(ORDERS) + ".xml"));
		assertFalse(entries.containsKey("OBJ_" + name(SECOND) + ".xml"));
		// FIRST's type comes along with its schema file.
		assertEquals(XSD, entries.get("TYPE_" + name(INVOICE) + "/webDAV" + SCHEMA_PATH));

		// With -ignoretypes the classified objects stay but no TYPE_ entry is written.
		Map<String, String> noTypes = Programs.entries(dir.resolve("notypes.zip"));
		assertTrue(noTypes.containsKey("OBJ_" + name(FIRST) + ".xml"));
		assertFalse(noTypes.keySet().stream().anyMatch(entry -> entry.startsWith("TYPE_")), noTypes.keySet().toString());
	}

	@Test
	void importsTheTypeWithItsSchemaAndTheInstancesWithTheirFilesIntoAnEmptyRegistry() throws Exception {
		// Nothing is seeded on port 53420 in this class's folder.
		Programs run = importArchive(53420, "type.zip");
		assertEquals(0, run.exitCode, run.out + run.err);
		String type = Files.readString(registry(53420, "/objects/" + name(INVOICE) + ".xml"));
		// The stored type keeps its schema link and repairVersion 2.
		assertTrue(type.contains("<ref>" + SCHEMA + "</ref>") && type.contains("<value>2</value>"), type);
		assertEquals(XSD, Files.readString(registry(53420, "/webdav" + SCHEMA_PATH)));
		assertTrue(Files.exists(registry(53420, "/objects/" + name(FIRST) + ".xml")) && Files.exists(registry(53420, "/objects/" + name(SECOND) + ".xml")));
		assertEquals("second file", Files.readString(registry(53420, "/webdav/projects/docs/second.txt")));
		// The output reports the file's URI with the importing registry's port.
		assertTrue(run.out.contains("uri: http://localhost:53420" + DAV + "/projects/docs/second.txt"), run.out);
		// the supporting documents of another organization move to the importing one's
		String library = LIBRARY_PATH.replace(ORG, DEFAULT_ORG);
		assertEquals("first file", Files.readString(registry(53420, "/webdav" + library)));
		assertTrue(run.out.contains("uri: http://localhost:53420" + DAV + library), run.out);
	}

	@Test
	void aChangedSchemaReplacesTheTypeAnOlderTypeVersionIsRejectedAndNewerOrEqualFilesAreKept() throws Exception {
		// The first import fills 53421; each later import here builds on what the earlier ones
		// stored.
		assertEquals(0, importArchive(53421, "type.zip").exitCode);
		Path second = registry(53421, "/webdav/projects/docs/second.txt");
		// The registry's copy of second.txt changes and is dated one hour (3,600,000 ms) ahead, so
		// it is newer than the archive's copy.
		Files.writeString(second, "changed here");
		second.toFile().setLastModified(System.currentTimeMillis() + 3600000);
		Map<String, String> entries = Programs.entries(dir.resolve("type.zip"));
		// entries is a TreeMap, so each rebuilt archive writes its entries in name order.
		String schemaEntry = "TYPE_" + name(INVOICE) + "/webDAV" + SCHEMA_PATH;
		// associations after the concept's value stay as they are
		String changedXsd = XSD.replace("amount", "total").replace("</parent>", "</parent>" + association("uddi:7b000000-0000-4000-8000-000000000020",
				"uddi:081fbd1d-fcd2-11dc-94c6-8922dde1f463", OBJECT_TYPES, ""));
		// String.replace changes every match; the schema has one amount and one </parent>.
		entries.put(schemaEntry, changedXsd);
		Programs.archive(dir.resolve("changed.zip"), entries);
		// Dating the stored schema at the epoch makes the archive's changed schema the newer one.
		registry(53421, "/webdav" + SCHEMA_PATH).toFile().setLastModified(0);
		Programs changed = importArchive(53421, "changed.zip");
		assertEquals(0, changed.exitCode, changed.out + changed.err);
		assertEquals(changedXsd, Files.readString(registry(53421, "/webdav" + SCHEMA_PATH)));
		// The output names the replaced concept on the line after INMIEI0011.
		assertTrue(changed.out.contains("INMIEI0011\nConcept \"Invoice\""), changed.out);
		// The registry's newer second.txt survives the import.
		assertEquals("changed here", Files.readString(second));
		// the registry's own copy, exported with its date, is left as it is
		assertTrue(importArchive(53307, "type.zip").out.contains("/projects/docs/second.txt INMIEI0024"));

		String typeEntry = "TYPE_" + name(INVOICE) + ".xml";
		// Only the slot's version value changes; the type's own <value>Invoice</value> does not
		// match.
		entries.put(typeEntry, entries.get(typeEntry).replace("<value>2</value>", "<value>1</value>"));
		Programs.archive(dir.resolve("older.zip"), entries);
		Programs older = importArchive(53421, "older.zip");
		// The stored version 2 and the archive's 1 follow the message code, and the type stays at
		// 2.
		assertTrue(older.out.contains("INMIEE0072 2 1"), older.out);
		assertTrue(Files.readString(registry(53421, "/objects/" + name(INVOICE) + ".xml")).contains("<value>2</value>"));
		// version 10 is newer than 2
		entries.put(typeEntry, entries.get(typeEntry).replace("<value>1</value>", "<value>10</value>"));
		// A text comparison would rank 10 below 2 and reject this archive.
		Programs.archive(dir.resolve("newer.zip"), entries);
		Programs newer = importArchive(53421, "newer.zip");
		assertFalse(newer.out.contains("INMIEE0072"), newer.out);
		assertTrue(Files.readString(registry(53421, "/objects/" + name(INVOICE) + ".xml")).contains("<value>10</value>"));
		// The stored type is now at 10; with -ignoretypeversion the version-1 archive goes through
		// with INMIEW0073 in place of INMIEE0072.
		Programs ignored = importArchive(53421, "older.zip", "-ignoretypeversion");
		assertTrue(ignored.out.contains("INMIEW0073") && !ignored.out.contains("INMIEE0072"), ignored.out);
	}
}
