/*
 * Seeds the sample registry on 53307 and adds a recently modified service, audit events for ORDERS
 * and GUIDE, a service with a different classification, a favorites package and a saved search of
 * the sample user. A second registry on 53308 gets another link to guide.txt. Each test runs
 * ExportOperation with one option through export() and checks the archive by entry names.
 * entries() drops the bookkeeping files and objects() keeps only top-level OBJ_ entries. Tests
 * that delete objects use 53308, so the 53307 data stays as seeded.
 */
package com.synenia.importexport;

import static com.synenia.importexport.SampleRegistry.AUDIT;
import static com.synenia.importexport.SampleRegistry.BILLING;
import static com.synenia.importexport.SampleRegistry.EUROPE;
import static com.synenia.importexport.SampleRegistry.GUIDE;
import static com.synenia.importexport.SampleRegistry.ORDERS;
import static com.synenia.importexport.SampleRegistry.USER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ExportOperation's options that pick or add objects, and the minimized audit trail. */
class ExportOptionsTest {
	/**
	 * The added keys differ only in their last two digits, which the audit paths in the minimize
	 * test rely on.
	 */
	static final String NEWER = "uddi:5a000000-0000-4000-8000-000000000020";
	static final String MEDIATOR = "uddi:5a000000-0000-4000-8000-000000000022";
	static final String FAVORITE = "uddi:5a000000-0000-4000-8000-000000000023";
	static final String COPY = "uddi:5a000000-0000-4000-8000-000000000024";
	static final String FOLDER = "uddi:5a000000-0000-4000-8000-000000000028";

	@TempDir
	static Path dir;

	@BeforeAll
	static void seed() throws Exception {
		SampleRegistry.seed(dir, 53307);
		Map<String, String> objects = new LinkedHashMap<String, String>();
		// A copy of a sample service whose fixed timestamp is replaced by the current instant, so
		// a modified-since filter picks it up.
		objects.put(NEWER, SampleRegistry.service(NEWER, "Newer", "uddi:5a000000-0000-4000-8000-000000000021", "")
				.replace("2026-01-01T00:00:00Z", Instant.now().toString()));
		// Each row holds a key suffix, an event type, a day and the object the event refers to:
		// three events for ORDERS and three for GUIDE.
		String[][] events = { { "30", "5", "2026-02-01", ORDERS }, { "31", "5", "2026-03-01", ORDERS }, { "32", "100", "2026-04-01", ORDERS },
				{ "33", "0", "2026-01-01", GUIDE }, { "34", "5", "2026-02-01", GUIDE }, { "35", "5", "2026-03-01", GUIDE } };
		for (String[] event : events) {
			String key = "uddi:5a000000-0000-4000-8000-0000000000" + event[0];
			objects.put(key, "<auditableEvent><key>" + key + "</key><eventType>" + event[1] + "</eventType><timestamp>" + event[2]
					+ "T00:00:00Z</timestamp><user>" + USER + "</user><registryObjects><ref>" + event[3] + "</ref></registryObjects></auditableEvent>");
		}
		// Swapping Europe's classification for another concept gives a service that -target can
		// find by its name.
		objects.put(MEDIATOR, SampleRegistry.service(MEDIATOR, "Mediator", "uddi:5a000000-0000-4000-8000-000000000025", "")
				.replace(EUROPE, "uddi:ce7fd6f0-e021-11e3-87ab-c8cddcdeca56"));
		// A registry package that lists ORDERS and carries one classification; -withfavorites
		// exports it with ORDERS.
		objects.put(FAVORITE, SampleRegistry.object("registryPackage", FAVORITE, "Favorite", "<registryObjects><ref>" + ORDERS
				+ "</ref></registryObjects><classifications><classification><key>uddi:5a000000-0000-4000-8000-000000000026</key>"
				+ "<concept>uddi:dceb2e08-4bb8-11df-ae4b-8dd8da660c6e</concept></classification></classifications>"));
		// A saved search owned by the sample user; its query in CDATA looks for Web Services named
		// like "Bill%".
		objects.put("uddi:5a000000-0000-4000-8000-000000000027", "<savedSearch><key>uddi:5a000000-0000-4000-8000-000000000027</key>"
				+ "<name><localString xml:lang=\"en\">billing</localString></name><owner>" + USER + "</owner><query><![CDATA[<search>"
				+ "<objectType>Web Service</objectType><name>Bill%</name></search>]]></query></savedSearch>");
		Programs.seed(dir, 53307, objects, Map.of());
		// "%er%" matches Orders and Newer but neither Billing nor Mediator.
		Files.writeString(dir.resolve("search.xml"), "<search><objectType>Web Service</objectType><name>%er%</name></search>");
		SampleRegistry.seed(dir, 53308);
		// The copy link points at the same guide.txt as GUIDE, so deleting GUIDE alone keeps the
		// file.
		Programs.seed(dir, 53308, Map.of(COPY, SampleRegistry.object("externalLink", COPY, "Copy",
				"<externalURI>http://localhost:53308/SyneNia/ino:dav/ino:dav/projects/docs/guide.txt</externalURI>")), Map.of());
	}

	private static String name(String key) {
		return key.replace(':', '_');
	}

	/** Runs an export of the registry of port 53307 into the archive with the options, then the keys. */
	private static Programs export(String options, String zip, String... keys) throws Exception {
		// An empty string gives no options; otherwise they are split on spaces and placed before
		// URL, archive, user, password and keys.
		List<String> args = new ArrayList<String>(options.isEmpty() ? List.of() : List.of(options.split(" ")));
		args.addAll(List.of(Programs.URL, zip, "ann", "secret"));
		args.addAll(List.of(keys));
		return Programs.run(dir, ExportOperation.class, args.toArray(new String[0]));
	}

	/** The names of the archive's entries, without MANIFEST.TXT and Logs.html. */
	private static Set<String> entries(String zip) throws Exception {
		Set<String> entries = new TreeSet<String>(Programs.entries(dir.resolve(zip)).keySet());
		// warnings.txt is removed as well.
		entries.removeAll(Set.of("MANIFEST.TXT", "Logs.html", "warnings.txt"));
		return entries;
	}

	private static boolean stored(int port, String key) throws Exception {
		// Programs.stored gives null for a key the registry on that port does not hold.
		return Programs.stored(dir, port, key) != null;
	}

	/** The top objects of an archive. */
	private static Set<String> objects(String zip) throws Exception {
		Set<String> objects = new TreeSet<String>(entries(zip));
		// Keeps names starting with OBJ_ and without a '/', which are the top objects.
		objects.removeIf(entry -> !entry.startsWith("OBJ_") || entry.contains("/"));
		return objects;
	}

	@Test
	void modifiedSinceExportsOnlyWhatChangedLater() throws Exception {
		// P30D is an ISO duration of thirty days: NEWER, modified now, falls inside it and ORDERS
		// is left out. The manifest records the option as an absolute timestamp.
		Programs run = export("-modifiedsince P30D", "recent.zip", ORDERS, NEWER);
		assertEquals(0, run.exitCode, run.err);
		assertTrue(entries("recent.zip").stream().noneMatch(entry -> entry.contains(name(ORDERS))), entries("recent.zip").toString());
		assertTrue(entries("recent.zip").contains("OBJ_" + name(NEWER) + ".xml"));
		assertTrue(Programs.entries(dir.resolve("recent.zip")).get("MANIFEST.TXT").contains(" -modifiedsince 20"));
		// A value that is not a duration fails with DatatypeConfigurationException and exit code
		// 2.
		Programs bad = export("-modifiedsince yesterday", "bad.zip", ORDERS);
		assertEquals(2, bad.exitCode);
		assertTrue(bad.err.contains("DatatypeConfigurationException"), bad.err);
	}

	@Test
	void savedSearchExportsWhatTheSearchOfItsUserFinds() throws Exception {
		// The search runs as its owner and finds Billing alone.
		assertEquals(0, export("-savedsearch billing", "saved.zip").exitCode);
		assertEquals(Set.of("OBJ_" + name(BILLING) + ".xml"), objects("saved.zip"));
		// another user has no such search unless it names the user whose search it is
		Programs other = Programs.run(dir, ExportOperation.class, "-savedsearch", "billing", Programs.URL, "bob.zip", "bob", "secret");
		assertEquals(2, other.exitCode);
		// A saved search is looked up under the running user, here INTERNAL\bob.
		assertTrue(other.err.contains("no saved search billing of INTERNAL\\bob"), other.err);
		assertEquals(0, Programs.run(dir, ExportOperation.class, "-savedsearch", "billing", "-savedsearchuser", "ann", Programs.URL, "bob.zip",
				"bob", "secret").exitCode);
		assertEquals(Set.of("OBJ_" + name(BILLING) + ".xml"), objects("bob.zip"));
	}

	@Test
	void searchFileExportsWhatItsSearchFinds() throws Exception {
		assertEquals(0, export("-searchfile search.xml", "search.zip").exitCode);
		assertEquals(Set.of("OBJ_" + name(ORDERS) + ".xml", "OBJ_" + name(NEWER) + ".xml"), objects("search.zip"));
	}

	@Test
	void targetExportsTheTargetOfThatNameWithoutInstances() throws Exception {
		// The manifest shows that -target adds -noinstances.
		assertEquals(0, export("-target Mediator", "target.zip").exitCode);
		assertEquals(Set.of("OBJ_" + name(MEDIATOR) + ".xml"), objects("target.zip"));
		assertTrue(Programs.entries(dir.resolve("target.zip")).get("MANIFEST.TXT").contains("Parameters: -noinstances "));
	}

	@Test
	void ignoreLeavesOutASelectedObject() throws Exception {
		// An ignored key is dropped even when it is also given as a key to export.
		assertEquals(0, export("-ignore " + ORDERS, "ignore.zip", ORDERS, BILLING).exitCode);
		assertEquals(Set.of("OBJ_" + name(BILLING) + ".xml"), objects("ignore.zip"));
	}

	@Test
	void withReferencedAssetsAddsTheAssociatedService() throws Exception {
		// The service that ORDERS is associated with becomes a second top object.
		assertEquals(0, export("-withreferencedassets", "referenced.zip", ORDERS).exitCode);
		assertEquals(Set.of("OBJ_" + name(ORDERS) + ".xml", "OBJ_" + name(BILLING) + ".xml"), objects("referenced.zip"));
	}

	@Test
	void withFavoritesAddsTheFavoritesOfAnAsset() throws Exception {
		assertEquals(0, export("-withfavorites", "favorites.zip", ORDERS).exitCode);
		// The favorites package is stored under the folder of the asset it lists.
		assertTrue(entries("favorites.zip").contains("OBJ_" + name(ORDERS) + "/" + name(FAVORITE) + ".xml"), entries("favorites.zip").toString());
	}

	@Test
	void deleteAfterExportDeletesTheObjectsAndTheLastLinkedFile() throws Exception {
		String url = "http://localhost:53308/SyneNia/SyneNia";
		Path guide = dir.resolve("registry/localhost_53308/webdav/projects/docs/guide.txt");
		// an asset type among the selected objects keeps all of them
		Programs refused = Programs.run(dir, ExportOperation.class, "-deleteafterexport", url, "refused.zip", "ann", "secret", ORDERS, "Web Service");
		assertEquals(0, refused.exitCode, refused.err);
		assertTrue(refused.out.contains("INMIEW0042 Concept \"Web Service\""), refused.out);
		assertTrue(stored(53308, ORDERS));

		// Exporting ORDERS and GUIDE deletes both objects, while the associated BILLING stays.
		assertEquals(0, Programs.run(dir, ExportOperation.class, "-deleteafterexport", url, "deleted.zip", "ann", "secret", ORDERS, GUIDE).exitCode);
		assertTrue(Programs.entries(dir.resolve("deleted.zip")).containsKey("OBJ_" + name(ORDERS) + ".xml"));
		assertTrue(!stored(53308, ORDERS) && !stored(53308, GUIDE) && stored(53308, BILLING));
		// another link still names the file
		assertTrue(Files.exists(guide));
		// Once COPY, the last link naming the file, is exported, the file is deleted but its
		// folder stays.
		assertEquals(0, Programs.run(dir, ExportOperation.class, "-deleteafterexport", url, "copy.zip", "ann", "secret", COPY).exitCode);
		assertTrue(!Files.exists(guide) && Files.isDirectory(guide.getParent()));
		// a link to a folder
		Path folder = Files.createDirectories(guide.resolveSibling("old"));
		Programs.seed(dir, 53308, Map.of(FOLDER, SampleRegistry.object("externalLink", FOLDER, "Old",
				"<externalURI>http://localhost:53308/SyneNia/ino:dav/ino:dav/projects/docs/old/</externalURI>")), Map.of());
		Programs run = Programs.run(dir, ExportOperation.class, "-deleteafterexport", url, "folder.zip", "ann", "secret", FOLDER);
		// A link to a folder deletes the folder and prints INMIEI0033.
		assertTrue(run.out.contains("INMIEI0033") && !Files.exists(folder), run.out);
	}

	@Test
	void minimizeAuditsKeepsTheEarliestAndLatestUpdate() throws Exception {
		assertEquals(0, export("-minimizeaudits", "min.zip", ORDERS).exitCode);
		String orders = "OBJ_" + name(ORDERS) + "/uddi_5a000000-0000-4000-8000-0000000000";
		// Of ORDERS's audits, the sample's own 09 and event 31 stay, while 30 and 32 are dropped.
		assertTrue(entries("min.zip").containsAll(List.of(orders + "09.xml", orders + "31.xml")), entries("min.zip").toString());
		assertTrue(!entries("min.zip").contains(orders + "30.xml") && !entries("min.zip").contains(orders + "32.xml"));
		// an external link of its own takes another path
		assertEquals(0, export("-minimizeaudits", "link.zip", GUIDE).exitCode);
		String link = "OBJ_" + name(GUIDE) + "/uddi_5a000000-0000-4000-8000-00000000003";
		// GUIDE's events 33, 34 and 35 share the prefix; only 33 and 35, first and last by
		// timestamp, remain.
		assertEquals(List.of(link + "3.xml", link + "5.xml"), entries("link.zip").stream().filter(entry -> entry.startsWith(link)).toList());
	}

	@Test
	void sequentialImportWithMinimizedAuditsStoresTheFirstAndLastOfEach() throws Exception {
		assertEquals(0, export("", "both.zip", ORDERS, BILLING).exitCode);
		// The exported archive is imported sequentially with minimized audits into the empty
		// registry on 53420.
		Programs run = Programs.run(dir, ImportOperation.class, "-sequential", "-minimizeaudits", "http://localhost:53420/SyneNia/SyneNia",
				"both.zip", "bob", "secret");
		assertEquals(0, run.exitCode, run.err);
		List<String> audits = new ArrayList<String>();
		try (Stream<Path> files = Files.list(dir.resolve("registry/localhost_53420/objects"))) {
			for (Path file : files.toList()) {
				// Any stored object naming ORDERS in a ref counts here, and only audits do that.
				if (Files.readString(file).contains("<ref>" + ORDERS + "</ref>")) {
					audits.add(file.getFileName().toString());
				}
			}
		}
		// A null comparator sorts by natural order, so the list matches the expected order
		// whatever order Files.list returns.
		audits.sort(null);
		assertEquals(List.of(name(AUDIT) + ".xml", "uddi_5a000000-0000-4000-8000-000000000032.xml"), audits);
	}
}
