/*
 * Writes one archive holding a manifest, top objects, a related user, children of a service and a
 * webDAV file. It then runs ContentDisplay, and ImportOperation with -displaycontent, as programs
 * against that archive and matches their printed listing. The archive is written once before all
 * tests, so every test only reads it; tests that need another layout write their own archive in
 * the same folder. display() puts the given options first and "-file" with the archive path last.
 */
package com.synenia.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ContentDisplay and ImportOperation -displaycontent list an archive without a registry. */
class ContentDisplayTest {
	@TempDir
	static Path dir;
	static Path zip;

	@BeforeAll
	static void writeArchive() throws Exception {
		// LinkedHashMap keeps insertion order, so the manifest is the first entry handed to
		// Programs.archive.
		Map<String, String> entries = new LinkedHashMap<String, String>();
		entries.put("MANIFEST.TXT", Programs.MANIFEST);
		entries.put("ORG_uddi_o1.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<organization><key>uddi:o1</key>"
				+ "<name><localString xml:lang=\"en\">Sales</localString></name><submittingOrganization>uddi:o1</submittingOrganization>"
				+ "<owner>uddi:u1</owner><parent>uddi:207ff1cc-25c5-544c-415c-5d98ea91060c</parent></organization>");
		entries.put("RELATED_ORG_uddi_o1/USER_uddi_u1.xml", "<user><key>uddi:u1</key><name><localString>Ann</localString></name>"
				+ "<submittingOrganization>uddi:o1</submittingOrganization><owner>uddi:u1</owner></user>");
		entries.put("TAX_uddi_c1.xml", "<concept><key>uddi:c1</key><name><localString>Gold</localString></name>"
				+ "<submittingOrganization>uddi:o1</submittingOrganization><owner>uddi:u1</owner></concept>");
		// The name holds an empty localString before the real one and an escaped ampersand; the
		// expected row shows "Orders & Co", so the listing takes the non-empty string and
		// unescapes it.
		entries.put("OBJ_uddi_s1.xml", "<service><key>uddi:s1</key><name><localString/><localString>Orders &amp; Co</localString></name>"
				+ "<submittingOrganization>uddi:o1</submittingOrganization><owner>uddi:u1</owner><majorVersion>2</majorVersion></service>");
		entries.put("OBJ_uddi_s1/uddi_l1.xml", "<externalLink><key>uddi:l1</key><externalURI>/projects/docs/a.txt</externalURI>"
				+ "<submittingOrganization>uddi:o1</submittingOrganization><owner>uddi:u1</owner></externalLink>");
		entries.put("OBJ_uddi_s1/uddi_a1.xml", "<auditableEvent><key>uddi:a1</key>"
				+ "<submittingOrganization>uddi:o1</submittingOrganization><owner>uddi:u1</owner></auditableEvent>");
		entries.put("OBJ_uddi_s1/webDAV/projects/docs/a.txt", "hello");
		// The literal "%d" in the file name means the path has to be printed as text rather than
		// used as a format pattern; the first test finds it unchanged in the header.
		zip = Programs.archive(dir.resolve("content-100%d.zip"), entries);
	}

	private static Programs display(String... options) throws Exception {
		// Two extra slots take "-file" and the archive path after all the options.
		String[] args = new String[options.length + 2];
		System.arraycopy(options, 0, args, 0, options.length);
		args[options.length] = "-file";
		args[options.length + 1] = zip.toString();
		return Programs.run(dir, ContentDisplay.class, args);
	}

	@Test
	void listsEveryObjectWithOrganizationOwnerAuditsAndWebdav() throws Exception {
		Programs run = display("-withorg", "-withowner", "-withaudit", "-withwebdav");
		assertTrue(run.out.startsWith("Content of archive: " + zip + " (10.1)\n\nTYPE "), run.out);
		// Row layout: type padded or cut to 20 characters, then key, organization and owner at 45
		// each, then the name.
		assertTrue(run.out.contains(String.format("%-20.20s   %-45.45s  %-45.45s %-45.45s %s%n", "service", "uddi:s1", "uddi:o1",
				"uddi:u1", "Orders & Co")), run.out);
		for (String row : new String[] { "organization           uddi:o1", "user                   uddi:u1",
				"concept                uddi:c1", "auditableEvent         uddi:a1" }) {
			assertTrue(run.out.contains(row), row);
		}
		// The external link has no name element, so its URI fills the name column after the owner.
		assertTrue(run.out.contains("uddi:u1                                       /projects/docs/a.txt\n"), run.out);
		// Six records: organization, user, concept, service, external link and the audit shown by
		// -withaudit; the webDAV files follow the total.
		assertTrue(run.out.endsWith("Total of 6 records\n\nWebdav files:\n/projects/docs/a.txt\n"), run.out);
	}

	@Test
	void hidesAuditsAndSortsByTheGivenColumn() throws Exception {
		// Without -withaudit the audit is hidden. Sorting by name puts the link's URI first
		// because '/' sorts before letters, then Ann, Gold, Orders and Sales.
		String out = display("-sort", "name").out;
		assertFalse(out.contains("auditableEvent"), out);
		assertTrue(out.indexOf("/projects/docs/a.txt") < out.indexOf("Ann") && out.indexOf("Ann") < out.indexOf("Gold")
				&& out.indexOf("Gold") < out.indexOf("Orders & Co") && out.indexOf("Orders") < out.indexOf("Sales"), out);
		// Without -withorg and -withowner those two columns are dropped, so the name follows the
		// key column directly.
		assertTrue(out.contains("service                uddi:s1                                          Orders & Co\n"), out);
	}

	@Test
	void onlyTopAndRelatedInfoListTopObjects() throws Exception {
		// -onlytop keeps the three top-level entries (ORG_, TAX_ and OBJ_); the user in the
		// RELATED_ORG folder and the service's child link and audit are left out.
		String top = display("-onlytop").out;
		assertFalse(top.contains("externalLink") || top.contains("auditableEvent"), top);
		assertTrue(top.contains("Total of 3 records"), top);
		String related = display("-relatedinfo").out;
		// -relatedinfo adds a line indented 23 characters under a top object; service s1 has one
		// child link, one audit and one webDAV file under its folder.
		assertTrue(related.contains("Orders & Co\n" + " ".repeat(23) + "Related objects: 1, audits: 1, webdav: 1\n"), related);
	}

	@Test
	void relatedInfoReadsAKeyUpToTheSlashAfterIt() throws Exception {
		// The webDAV file lies outside the service's folder, and its path contains "uddi_".
		// Counting it as the service's would give webdav: 1 instead of the expected 0.
		Map<String, String> entries = new LinkedHashMap<String, String>();
		entries.put("MANIFEST.TXT", Programs.MANIFEST);
		entries.put("OBJ_uddi_s1.xml", "<service><key>uddi:s1</key><name><localString>Orders</localString></name></service>");
		entries.put("OBJ_uddi_s1/uddi_l1.xml", "<externalLink><key>uddi:l1</key><externalURI>/projects/docs/a.txt</externalURI></externalLink>");
		entries.put("webDAV/projects/SyneNia/XMLSchemas/uddi_x.xsd", "<xs:schema/>");
		Path schemas = Programs.archive(dir.resolve("schemas.zip"), entries);
		Programs run = Programs.run(dir, ContentDisplay.class, "-relatedinfo", "-file", schemas.toString());
		assertTrue(run.out.contains("Orders\n" + " ".repeat(23) + "Related objects: 1, audits: 0, webdav: 0\n"), run.out + run.err);
	}

	@Test
	void badArgumentsPrintTheUsage() throws Exception {
		// An unknown option, -sort with no column and no file, and -checkexist alone each print
		// the usage to err and nothing to out.
		for (Programs run : new Programs[] { display("-bogus"), Programs.run(dir, ContentDisplay.class, "-sort"),
				display("-checkexist") }) {
			assertEquals("", run.out);
			assertTrue(run.err.startsWith("ContentDisplay [options] -file < archive filename>"), run.err);
		}
	}

	@Test
	void importOperationDisplaysContentWithoutRegistry() throws Exception {
		// With -displaycontent the registry URL on port 1 is never used; 5 records is the first
		// listing's 6 less the audit, which is hidden by default.
		Programs run = Programs.run(dir, ImportOperation.class, "-displaycontent", "http://localhost:1/none", zip.toString(),
				"nobody", "secret");
		assertEquals(0, run.exitCode, run.err);
		assertTrue(run.out.contains(String.format("%-20.20s   %-45.45s  %-45.45s %-45.45s %s%n", "TYPE", "KEY", "ORG", "OWNER",
				"NAME")), run.out);
		assertTrue(run.out.contains("Total of 5 records"), run.out);
	}

	@Test
	void displayContentRejectsAnUnsupportedArchive() throws Exception {
		// A manifest whose compatibility level is 3 is refused with exit code 2 and message
		// INMIEE0028.
		Path old = Programs.archive(dir.resolve("level3.zip"), Map.of("MANIFEST.TXT", "Compatibility-Level: 3\n"));
		Programs run = Programs.run(dir, ImportOperation.class, "-displaycontent", "http://localhost:1/none", old.toString(),
				"nobody", "secret");
		assertEquals(2, run.exitCode);
		assertTrue(run.err.contains("INMIEE0028 2"), run.err);
	}
}
