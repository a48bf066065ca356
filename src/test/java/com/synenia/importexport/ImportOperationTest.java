/*
 * Exercises ImportOperation end to end. A sample registry is seeded once under port 53307, and
 * ExportOperation writes two archives from it: both.zip with ORDERS and BILLING, and orders.zip
 * with ORDERS alone. Each test imports those archives into its own registry directory, named by a
 * distinct port, then reads back the stored object XML and the program output. The temp directory
 * is static and shared by every test, so the distinct ports are what keep their registries apart.
 * A port is reused only within one test, where a later import builds on an earlier one.
 */
package com.synenia.importexport;

import static com.synenia.importexport.SampleRegistry.BILLING;
import static com.synenia.importexport.SampleRegistry.EUROPE;
import static com.synenia.importexport.SampleRegistry.GUIDE;
import static com.synenia.importexport.SampleRegistry.ORDERS;
import static com.synenia.importexport.SampleRegistry.ORG;
import static com.synenia.importexport.SampleRegistry.TAXONOMY;
import static com.synenia.importexport.SampleRegistry.TYPE;
import static com.synenia.importexport.SampleRegistry.USER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ImportOperation imports an archive written by ExportOperation into another registry. */
class ImportOperationTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void export() throws Exception {
		// Seeds the source registry that stored(53307, ...) reads from in later tests.
		SampleRegistry.seed(dir, 53307);
		// ORDERS references BILLING as a targetObject, so both.zip carries the reference's target
		// while orders.zip leaves it out, which yields the missing-reference case tested below.
		assertEquals(0, Programs.run(dir, ExportOperation.class, Programs.URL, "both.zip", "ann", "secret", ORDERS, BILLING).exitCode);
		assertEquals(0, Programs.run(dir, ExportOperation.class, Programs.URL, "orders.zip", "ann", "secret", ORDERS).exitCode);
	}

	private static Programs importArchive(int port, String archive, String... options) throws Exception {
		return Programs.importArchive(dir, port, archive, options);
	}

	private static String stored(int port, String key) throws Exception {
		return Programs.stored(dir, port, key);
	}

	private static void store(int port, String key, String xml) throws Exception {
		// Writes the object file directly, without any import, in the layout that stored reads
		// back: registry/localhost_<port>/objects/<key with ':' turned into '_'>.xml.
		Files.writeString(dir.resolve("registry/localhost_" + port + "/objects/" + key.replace(':', '_') + ".xml"), xml);
	}

	@Test
	void roundTripCreatesTheObjectsThenLeavesThemAsTheyAre() throws Exception {
		Programs run = importArchive(53410, "both.zip");
		assertEquals(0, run.exitCode, run.out + run.err);
		// Besides the two exported services, the archive also brings GUIDE, TAXONOMY, EUROPE and
		// TYPE, each stored under its own key.
		for (String key : new String[] { ORDERS, BILLING, GUIDE, TAXONOMY, EUROPE, TYPE }) {
			assertTrue(run.out.contains("INMIEI0012"), run.out);
			assertTrue(stored(53410, key).contains("<key>" + key + "</key>"), key);
		}
		assertTrue(stored(53410, ORDERS).contains("<targetObject>" + BILLING + "</targetObject>"));
		// GUIDE's webdav document travels inside the archive and lands in the target's webdav
		// tree.
		assertEquals("read me", Files.readString(dir.resolve("registry/localhost_53410/webdav/projects/docs/guide.txt")));

		// Importing the same archive into the same registry again must report INMIEI0010 and no
		// INMIEI0012.
		Programs again = importArchive(53410, "both.zip");
		assertEquals(0, again.exitCode, again.err);
		assertTrue(again.out.contains("INMIEI0010") && !again.out.contains("INMIEI0012"), again.out);
	}

	@Test
	void replaceRestoresTheArchiveCopyUnlessTheStoredOneIsNewer() throws Exception {
		assertEquals(0, importArchive(53411, "both.zip").exitCode);
		// Renaming the stored copy makes it differ from the archived one, so -setreplace reports
		// INMIEI0011 and writes the archived name back.
		store(53411, BILLING, stored(53411, BILLING).replace("Billing", "Changed"));
		Programs replaced = importArchive(53411, "both.zip", "-setreplace");
		assertEquals(0, replaced.exitCode, replaced.err);
		assertTrue(replaced.out.contains("INMIEI0011"), replaced.out);
		assertTrue(stored(53411, BILLING).contains(">Billing</localString>"));

		// Moving the stored timestamp past the archived one makes the stored copy newer, so
		// -setreplace now exits 1 with INMIEE0006 and leaves the stored text alone.
		store(53411, BILLING, stored(53411, BILLING).replace("Billing", "Newer").replace("2026-01-01T00:00:00Z", "2099-01-01T00:00:00Z"));
		Programs conflict = importArchive(53411, "both.zip", "-setreplace");
		assertEquals(1, conflict.exitCode, conflict.err);
		assertTrue(conflict.out.contains("INMIEE0006"), conflict.out);
		assertTrue(stored(53411, BILLING).contains(">Newer</localString>"));
	}

	@Test
	void simulateStoresNothing() throws Exception {
		// -simulate exits 0 and reports INMIEW0056 but writes neither objects nor webdav files;
		// stored returns null for an absent object.
		Programs run = importArchive(53412, "both.zip", "-simulate");
		assertEquals(0, run.exitCode, run.err);
		assertTrue(run.out.contains("INMIEW0056"), run.out);
		assertEquals(null, stored(53412, ORDERS));
		assertFalse(Files.exists(dir.resolve("registry/localhost_53412/webdav/projects/docs/guide.txt")));
	}

	@Test
	void aMissingReferenceRejectsTheObjectUnlessItIsRemoved() throws Exception {
		// BILLING is in neither the archive nor the target, so ORDERS is rejected with exit 1; the
		// message gives name, type, key, the referencing element and the missing key.
		Programs rejected = importArchive(53413, "orders.zip");
		assertEquals(1, rejected.exitCode, rejected.err);
		assertTrue(rejected.out.contains("INMIEE0005 Orders Web Service " + ORDERS + " targetObject " + BILLING), rejected.out);
		assertEquals(null, stored(53413, ORDERS));

		// -removemissingreferences drops the dangling association with a warning naming it, and
		// ORDERS is stored with no associations element at all.
		Programs removed = importArchive(53413, "orders.zip", "-removemissingreferences");
		assertEquals(0, removed.exitCode, removed.err);
		assertTrue(removed.out.contains("INMIEW0053 Related Objects " + BILLING), removed.out);
		assertFalse(stored(53413, ORDERS).contains("<associations>"));

		// a policy parameter's association whose type is missing goes
		String parameter = "uddi:5a000000-0000-4000-8000-000000000040";
		// A hand-built archive holding one policy parameter whose association type key exists
		// nowhere. The TreeMap fixes the entry order to sorted, MANIFEST.TXT before the OBJ_
		// entry, where Map.of's order is unspecified.
		Programs.archive(dir.resolve("parameter.zip"), new TreeMap<String, String>(Map.of("MANIFEST.TXT", Programs.MANIFEST, "OBJ_"
				+ parameter.replace(':', '_') + ".xml", "<policyParameter><key>" + parameter + "</key><classifications><classification><key>"
				+ "uddi:5a000000-0000-4000-8000-000000000041</key><concept>uddi:2a75b387-6f7b-11dd-9440-b42f99d4f7fb</concept></classification>"
				+ "</classifications><associations><association><key>uddi:5a000000-0000-4000-8000-000000000042</key><associationType>"
				+ "uddi:5a000000-0000-4000-8000-000000000043</associationType><targetObject>" + ORDERS + "</targetObject></association>"
				+ "</associations></policyParameter>")));
		// No option is given, yet unlike the ORDERS case the run exits 0 and drops the association
		// with a warning.
		Programs parameterRun = importArchive(53413, "parameter.zip");
		assertEquals(0, parameterRun.exitCode, parameterRun.err);
		assertTrue(parameterRun.out.contains("INMIEW0053"), parameterRun.out);
		assertFalse(stored(53413, parameter).contains("<associations>"));
	}

	@Test
	void anImportedConceptOfAStoredValueGivesWayToTheStoredOne() throws Exception {
		String sibling = "uddi:5a000000-0000-4000-8000-000000000044";
		// The target is seeded with TAXONOMY and a copy of EUROPE under the new key sibling; after
		// the import ORDERS points at sibling, and EUROPE itself is never stored.
		Programs.seed(dir, 53419, Map.of(TAXONOMY, stored(53307, TAXONOMY), sibling, stored(53307, EUROPE).replace(EUROPE, sibling)), Map.of());
		Programs run = importArchive(53419, "both.zip");
		assertEquals(0, run.exitCode, run.err);
		assertTrue(stored(53419, ORDERS).contains("<concept>" + sibling + "</concept>"), stored(53419, ORDERS));
		assertEquals(null, stored(53419, EUROPE));
	}

	@Test
	void ownerAndOrganizationOptions() throws Exception {
		Path objects = dir.resolve("registry/localhost_53414/objects");
		Files.createDirectories(objects);
		// ORG and USER are copied from the source registry so that the owner and organization
		// options have something to resolve in the target.
		for (String key : new String[] { ORG, USER }) {
			Files.copy(dir.resolve("registry/localhost_53307/objects/" + key.replace(':', '_') + ".xml"),
					objects.resolve(key.replace(':', '_') + ".xml"));
		}
		// An unknown owner ends with exit code 2; an unknown organization name is reported on
		// stderr as INMIEE0030 followed by the name.
		assertEquals(2, importArchive(53414, "both.zip", "-setowner", "nobody").exitCode);
		assertTrue(importArchive(53414, "both.zip", "-importorgname", "Nowhere").err.contains("INMIEE0030 Nowhere"));

		// Here "ann" resolves to USER and "Sales" to ORG, and these become the stored owner and
		// submittingOrganization of ORDERS.
		Programs run = importArchive(53414, "both.zip", "-setowner", "ann", "-importorgname", "Sales");
		assertEquals(0, run.exitCode, run.err);
		String orders = stored(53414, ORDERS);
		assertTrue(orders.contains("<owner>" + USER + "</owner>") && orders.contains("<submittingOrganization>" + ORG + "<"), orders);
	}

	@Test
	void sequentialImportImportsTheTopObjectsOneByOne() throws Exception {
		Programs run = importArchive(53417, "both.zip", "-sequential");
		assertEquals(0, run.exitCode, run.err);
		// Each top object gets its own numbered "Importing" line; TYPE is number 1, and service
		// lines also show the version.
		assertTrue(run.out.contains("\n1. Importing \"Web Service\" type=Category, key=" + TYPE + "\n"), run.out);
		assertTrue(run.out.contains(". Importing \"Orders\" type=Service, key=" + ORDERS + ", version=0.0\n"), run.out);
		assertTrue(stored(53417, ORDERS) != null && stored(53417, BILLING) != null);
	}

	@Test
	void badArgumentsPrintTheUsage() throws Exception {
		// A missing password, -listonly and -skip with a value all fail the argument check, with
		// exit code 255 and the usage text at the start of stderr.
		for (Programs run : new Programs[] { Programs.run(dir, ImportOperation.class, Programs.URL, "both.zip", "bob"),
				importArchive(53418, "both.zip", "-listonly"), importArchive(53418, "both.zip", "-skip", "x") }) {
			assertEquals(255, run.exitCode);
			assertTrue(run.err.startsWith("ImportOperation [options] <SyneNia URL> < archive filename> <username> <password>"), run.err);
		}
	}

	@Test
	void keyOptionsSelectAndKeepOwners() throws Exception {
		// -importkeys limits the import to the listed key, so ORDERS from the same archive is left
		// out.
		Programs selected = importArchive(53415, "both.zip", "-importkeys", BILLING);
		assertEquals(0, selected.exitCode, selected.err);
		assertTrue(stored(53415, BILLING) != null && stored(53415, ORDERS) == null);

		// -keepowner keeps the archived owner USER, which the fresh registry at 53416 does not
		// resolve, so ORDERS is rejected like a missing reference and the run exits 1.
		Programs kept = importArchive(53416, "both.zip", "-keepowner");
		assertEquals(1, kept.exitCode, kept.err);
		assertTrue(kept.out.contains("INMIEE0005 Orders Web Service " + ORDERS + " owner " + USER), kept.out);
	}
}
