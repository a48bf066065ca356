/*
 * Seeds a sample registry on port 53307 once, then runs ExportOperation as a separate program with
 * URL, archive, user, password and keys, and reads the archive it writes. Tests check what an
 * export of the Orders service takes along, how unknown keys and write failures end, the usage
 * text, and the two display modes that print instead of writing. Tests that need other data seed
 * their own port (443, 53309), so the shared registry stays as seeded.
 */
package com.synenia.importexport;

import static com.synenia.importexport.SampleRegistry.AUDIT;
import static com.synenia.importexport.SampleRegistry.BILLING;
import static com.synenia.importexport.SampleRegistry.EUROPE;
import static com.synenia.importexport.SampleRegistry.GUIDE;
import static com.synenia.importexport.SampleRegistry.ORDERS;
import static com.synenia.importexport.SampleRegistry.TAXONOMY;
import static com.synenia.importexport.SampleRegistry.TYPE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ExportOperation exports objects by key from a registry, or shows what it would export. */
class ExportOperationTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void seed() throws Exception {
		SampleRegistry.seed(dir, 53307);
	}

	/**
	 * Archive entries and stored object files name a key with ':' replaced by '_'.
	 */
	private static String name(String key) {
		return key.replace(':', '_');
	}

	@Test
	void exportsAServiceWithWhatItTakesAlong() throws Exception {
		Programs run = Programs.run(dir, ExportOperation.class, Programs.URL, "orders.zip", "ann", "secret", ORDERS);
		assertEquals(0, run.exitCode, run.err);
		Map<String, String> entries = Programs.entries(dir.resolve("orders.zip"));
		String top = "OBJ_" + name(ORDERS);
		// The manifest opens with the compatibility level that ImportOperation later checks.
		assertTrue(entries.get("MANIFEST.TXT").startsWith("Compatibility-Level: 2\nSyneNia Version: stand-in\nClusteredLayout: yes\n"));
		String service = entries.get(top + ".xml");
		// The service keeps its association to Billing even though Billing itself is not exported.
		assertTrue(service.startsWith("<service>\n<key>" + ORDERS + "</key>") && service.contains("<targetObject>" + BILLING), service);
		assertTrue(entries.get(top + "/" + name(GUIDE) + ".xml").contains("/projects/docs/guide.txt</externalURI>"));
		// A linked WebDAV file is stored under its top object's folder, at webDAV/ followed by its
		// path.
		assertEquals("read me", entries.get(top + "/webDAV/projects/docs/guide.txt"));
		assertTrue(entries.get(top + "/" + name(AUDIT) + ".xml").startsWith("<auditableEvent>"));
		// the taxonomy of its classification and its asset type come along, the associated service does not
		assertTrue(entries.containsKey("TAX_" + name(TAXONOMY) + ".xml") && entries.containsKey("TAX_" + name(TAXONOMY) + "/" + name(EUROPE) + ".xml"));
		assertTrue(entries.containsKey("TYPE_" + name(TYPE) + ".xml"));
		assertFalse(entries.keySet().stream().anyMatch(entry -> entry.contains(name(BILLING))));
		// The associated service that was left out is named in warnings.txt.
		assertTrue(entries.get("warnings.txt").contains("\"Billing\" (" + BILLING + ")"));
		assertTrue(entries.get("Logs.html").contains("<td>Orders</td><td>Web Service</td><td>OK: </td>"));
	}

	@Test
	void anUnknownKeyEndsWithAnError() throws Exception {
		Programs run = Programs.run(dir, ExportOperation.class, Programs.URL, "none.zip", "ann", "secret", "uddi:missing");
		assertEquals(2, run.exitCode);
		assertTrue(run.err.contains("key uddi:missing could not be created"), run.err);
	}

	@Test
	void aFailureToWriteOrFinishTheArchiveIsReported() throws Exception {
		// Writing to /dev/full fails with "No space left on device"; the program reports it and
		// exits with 2.
		Programs full = Programs.run(dir, ExportOperation.class, Programs.URL, "/dev/full", "ann", "secret", ORDERS);
		assertEquals(2, full.exitCode);
		assertTrue(full.err.contains("error in ExportOperation: No space left on device"), full.err);

		// Set in this JVM before ExportOperation is built, pointing at the seeded registry folder.
		System.setProperty("synenia.registry.dir", dir.resolve("registry").toString());
		// Writes succeed but close() fails, so the archive cannot be finished; execute must pass
		// that IOException on rather than return normally.
		OutputStream unfinishable = new ByteArrayOutputStream() {
			@Override
			public void close() throws IOException {
				throw new IOException("disk gone");
			}
		};
		ExportOperation export = new ExportOperation(Programs.URL, "ann", "secret", unfinishable);
		export.addExportKey(export.getKey(ORDERS));
		assertEquals("disk gone", assertThrows(IOException.class, export::execute).getMessage());
	}

	@Test
	void aRepositoryOfASecureURLWithoutAPortIsReadAtTheSchemesDefaultPort() throws Exception {
		// The https URL names no port, so it is read at 443, which is why the registry is seeded
		// again at that port.
		SampleRegistry.seed(dir, 443);
		Programs run = Programs.run(dir, ExportOperation.class, "https://localhost/SyneNia/SyneNia", "secure.zip", "ann", "secret", ORDERS);
		assertEquals(0, run.exitCode, run.err);
		assertEquals("read me", Programs.entries(dir.resolve("secure.zip")).get("OBJ_" + name(ORDERS) + "/webDAV/projects/docs/guide.txt"));
	}

	@Test
	void badArgumentsPrintTheUsage() throws Exception {
		// An unknown option and a missing password both exit with 255 and print the usage to err.
		for (Programs run : new Programs[] { Programs.run(dir, ExportOperation.class, "-bogus", Programs.URL, "x.zip", "ann", "secret"),
				Programs.run(dir, ExportOperation.class, Programs.URL, "x.zip", "ann") }) {
			assertEquals(255, run.exitCode);
			assertTrue(run.err.startsWith("ExportOperation [options] <SyneNia-URL> <archive-filename> <username> <password>"), run.err);
		}
	}

	@Test
	void displaysTheMainObjects() throws Exception {
		// -displaymainobjects prints 3 main objects and 6 in total; the final check shows that no
		// archive is written.
		Programs run = Programs.run(dir, ExportOperation.class, "-displaymainobjects", Programs.URL, "x.zip", "ann", "secret", ORDERS);
		assertEquals(0, run.exitCode, run.err);
		assertTrue(run.out.startsWith("Number of main objects to export: 3\n- Web Service \"Orders\" (" + ORDERS + ")\n"), run.out);
		assertTrue(run.out.endsWith("\nTotal number of objects to export: 6\n"), run.out);
		// -full adds indented lines for what each main object takes along, such as its taxonomy.
		String full = Programs.run(dir, ExportOperation.class, "-displaymainobjects", "-full", Programs.URL, "x.zip", "ann", "secret", ORDERS).out;
		assertTrue(full.contains("     - ClassificationScheme \"Regions\" (" + TAXONOMY + ")\n"), full);
		assertFalse(dir.resolve("x.zip").toFile().exists());
	}

	@Test
	void displaysTheCollectorResultPerCycle() throws Exception {
		// The collector works in cycles: cycle 1 handles the service and lists its objects to
		// export, and cycle 2 handles the taxonomy that the first cycle brought in.
		Programs run = Programs.run(dir, ExportOperation.class, "-displaycollectorresult", "-full", Programs.URL, "x.zip", "ann", "secret", ORDERS);
		assertEquals(0, run.exitCode, run.err);
		assertTrue(run.out.startsWith("\nObject Collector cycle 1\n- Web Service \"Orders\" (" + ORDERS + ")\n  Objects to export:\n"), run.out);
		assertTrue(run.out.contains("  - ExternalLink \"Guide\" (" + GUIDE + ")\n"), run.out);
		assertTrue(run.out.contains("\nObject Collector cycle 2\n- ClassificationScheme \"Regions\" (" + TAXONOMY + ")\n"), run.out);
	}

	@Test
	void contentDisplayChecksWhichObjectsExist() throws Exception {
		// The archive from 53307 is checked against a fresh copy on 53309 that lacks Europe's
		// object. The present service is marked "." and the deleted concept "+".
		Programs.run(dir, ExportOperation.class, Programs.URL, "check.zip", "ann", "secret", ORDERS);
		SampleRegistry.seed(dir, 53309);
		Files.delete(dir.resolve("registry/localhost_53309/objects/" + name(EUROPE) + ".xml"));
		Programs run = Programs.run(dir, ContentDisplay.class, "-checkexist", "-user", "ann", "-password", "secret", "-url",
				"http://localhost:53309/SyneNia/SyneNia", "-withorg", "-file", "check.zip");
		assertTrue(run.out.contains("service                " + ORDERS + " .    Sales "), run.out);
		assertTrue(run.out.contains("concept                " + EUROPE + " +    Sales "), run.out);
	}
}
