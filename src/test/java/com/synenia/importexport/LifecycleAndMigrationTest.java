package com.synenia.importexport;

import static com.synenia.importexport.SampleRegistry.ORDERS;
import static com.synenia.importexport.SampleRegistry.object;
import static org.junit.jupiter.api.Assertions.assertEquals;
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

/** Lifecycle states and policies through export and import, and what the import does to objects as it saves them. */
class LifecycleAndMigrationTest {
	static final String MODEL = "uddi:6c000000-0000-4000-8000-000000000001";
	static final String PROPOSED = "uddi:6c000000-0000-4000-8000-000000000002";
	static final String APPROVED = "uddi:6c000000-0000-4000-8000-000000000003";

	@TempDir
	static Path dir;

	static String classification(String key, String concept, String inner) {
		return "<classification><key>" + key + "</key><concept>" + concept + "</concept>" + inner + "</classification>";
	}

	@BeforeAll
	static void seed() throws Exception {
		SampleRegistry.seed(dir, 53307);
		Map<String, String> objects = new LinkedHashMap<String, String>();
		objects.put(MODEL, object("classificationScheme", MODEL, "Asset Lifecycle", "<classifications>"
				+ classification("uddi:6c000000-0000-4000-8000-000000000011", "uddi:62410da4-ef68-11dc-a886-d365d156c97a", "") + "</classifications>"));
		objects.put(PROPOSED, object("concept", PROPOSED, "Proposed", "<value>Proposed</value><parent>" + MODEL + "</parent><associations>"
				+ "<association><key>uddi:6c000000-0000-4000-8000-000000000012</key><associationType>" + SampleRegistry.RELATED_OBJECTS
				+ "</associationType><targetObject>" + APPROVED + "</targetObject></association></associations>"));
		objects.put(APPROVED, object("concept", APPROVED, "Approved", "<value>Approved</value><parent>" + MODEL + "</parent>"));
		objects.put(ORDERS, SampleRegistry.service(ORDERS, "Orders", "uddi:6c000000-0000-4000-8000-000000000013", "")
				.replace("</classifications>", classification("uddi:6c000000-0000-4000-8000-000000000014", APPROVED, "<classifications>"
						+ classification("uddi:6c000000-0000-4000-8000-000000000015", "uddi:054b1e91-0160-11dd-a6f1-98ffe58bead2", "")
						+ "</classifications>") + "</classifications>"));
		Programs.seed(dir, 53307, objects, Map.of());
	}

	static Programs importArchive(int port, String archive, String... options) throws Exception {
		List<String> args = new ArrayList<String>(List.of(options));
		args.addAll(List.of("http://localhost:" + port + "/SyneNia/SyneNia", archive, "bob", "secret"));
		return Programs.run(dir, ImportOperation.class, args.toArray(new String[0]));
	}

	static String stored(int port, String key) throws Exception {
		return Files.readString(dir.resolve("registry/localhost_" + port + "/objects/" + key.replace(':', '_') + ".xml"));
	}

	@Test
	void lifecycleStatesGoAlongAsNodeURLsAndAreKeptOnlyWhenAsked() throws Exception {
		assertEquals(0, Programs.run(dir, ExportOperation.class, Programs.URL, "lc.zip", "ann", "secret", ORDERS, MODEL).exitCode);
		Map<String, String> entries = Programs.entries(dir.resolve("lc.zip"));
		String top = "OBJ_" + ORDERS.replace(':', '_');
		assertEquals("http://localhost:53307/lcm/" + MODEL + "/" + APPROVED + "\n", entries.get(top + ".lcn"));
		assertTrue(!entries.get(top + ".xml").contains(APPROVED), entries.get(top + ".xml"));

		assertEquals(0, importArchive(53420, "lc.zip").exitCode);
		assertTrue(stored(53420, ORDERS).contains("<concept>" + PROPOSED + "</concept>"));
		assertEquals(0, importArchive(53421, "lc.zip", "-keeplcmstate").exitCode);
		assertTrue(stored(53421, ORDERS).contains("<concept>" + APPROVED + "</concept>"));
	}
}
