/*
 * Seeds the sample registry plus a child organization, a second user, a group, a role with a
 * permission and an administrator role for each organization. A @BeforeAll method then exports the
 * parent organization plainly, once more under each of three options, and exports the second user
 * alone. Each test then either reads those archives through Programs.entries or imports one into a
 * registry on its own port through Programs.importArchive. It then inspects the object files the
 * import leaves under registry/localhost_<port>/objects. All tests share one temporary folder, so
 * the exports must run first, and no two tests write to the same port.
 */
package com.synenia.importexport;

import static com.synenia.importexport.SampleRegistry.ORDERS;
import static com.synenia.importexport.SampleRegistry.ORG;
import static com.synenia.importexport.SampleRegistry.RELATED_OBJECTS;
import static com.synenia.importexport.SampleRegistry.USER;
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
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An organization is exported with its child, users, groups, roles and permissions, and imported
 * with them and its policies; single users are imported with or without their groups.
 */
class OrganizationTest {
	/**
	 * Keys of the objects this class adds to the sample registry; they differ from
	 * SampleRegistry's keys in the 5b prefix, so both sets can sit in one objects folder.
	 */
	static final String CHILD = "uddi:5b000000-0000-4000-8000-000000000001";
	static final String BOB = "uddi:5b000000-0000-4000-8000-000000000002";
	static final String GROUP = "uddi:5b000000-0000-4000-8000-000000000003";
	static final String ROLE = "uddi:5b000000-0000-4000-8000-000000000004";
	static final String PERMISSION = "uddi:5b000000-0000-4000-8000-000000000005";
	static final String ADMIN = "uddi:5b000000-0000-4000-8000-000000000006";
	static final String CHILD_ADMIN = "uddi:5b000000-0000-4000-8000-000000000007";
	/**
	 * The key the -orgnousers export writes as the administrator role's target where the left-out
	 * user was, as exportOptionsLeaveOutUsersOrChildrenOrAddAssets checks.
	 */
	static final String PLACEHOLDER = "uddi:b9d23910-b426-11da-94dd-a86f2582ed05";

	@TempDir
	static Path dir;

	/** An association of a role or group to a target, with a key made from the target's. */
	private static String related(String target) {
		// The association key swaps the seven-zero run of the target: BOB,
		// uddi:5b000000-0000-4000-8000-000000000002, gives
		// uddi:5b000000-0000-4000-8000-100000000002. String.replace changes every match, but these
		// keys hold only one.
		return "<associations><association><key>" + target.replace("-0000000", "-1000000") + "</key><associationType>" + RELATED_OBJECTS
				+ "</associationType><targetObject>" + target + "</targetObject></association></associations>";
	}

	/** The administrator role of an organization, as the registry makes one for each. */
	private static String admin(String key, String organization) {
		// The classification key is derived the same way with 2 in place of 1, and the role is
		// associated with USER, the sample registry's user, whichever organization it belongs to.
		return object("role", key, "Administrators", "<organization>" + organization + "</organization><classifications><classification><key>"
				+ key.replace("-0000000", "-2000000") + "</key><concept>uddi:5f0d5db4-9767-11dd-bdda-ced35f7c7b75</concept></classification>"
				+ "</classifications>" + related(USER));
	}

	@BeforeAll
	static void export() throws Exception {
		// Writes the base objects first; the port is the one in Programs.URL, which the exports
		// below connect to.
		SampleRegistry.seed(dir, 53307);
		Map<String, String> objects = new LinkedHashMap<String, String>();
		// Each added object points at ORG as parent or organization, so an export of ORG reaches
		// it; CHILD_ADMIN points at CHILD instead.
		objects.put(CHILD, object("organization", CHILD, "Sales EU", "<parent>" + ORG + "</parent>"));
		objects.put(BOB, object("user", BOB, "INTERNAL\\bob", "<organization>" + ORG + "</organization>"));
		objects.put(GROUP, object("group", GROUP, "Reviewers", "<organization>" + ORG + "</organization>" + related(BOB)));
		objects.put(ROLE, object("role", ROLE, "Approvers", "<organization>" + ORG + "</organization><permissions><ref>" + PERMISSION
				+ "</ref></permissions>"));
		objects.put(PERMISSION, object("permission", PERMISSION, "Approve", "<organization>" + ORG + "</organization>"));
		objects.put(ADMIN, admin(ADMIN, ORG));
		objects.put(CHILD_ADMIN, admin(CHILD_ADMIN, CHILD));
		// Adds these objects to the same objects folder; the empty map adds no WebDAV files.
		Programs.seed(dir, 53307, objects, Map.of());
		// The plain export, run as ann, which most tests read.
		assertEquals(0, Programs.run(dir, ExportOperation.class, Programs.URL, "org.zip", "ann", "secret", ORG).exitCode);
		// Each option goes before the URL and also names its archive, e.g. -orgnousers.zip.
		for (String option : new String[] { "-orgnousers", "-orgnochildorganization", "-orgwithassets" }) {
			assertEquals(0, Programs.run(dir, ExportOperation.class, option, Programs.URL, option + ".zip", "ann", "secret", ORG).exitCode);
		}
		// An export of one user by its key, used by the -importgroup test.
		assertEquals(0, Programs.run(dir, ExportOperation.class, Programs.URL, "bob.zip", "ann", "secret", BOB).exitCode);
	}

	/**
	 * Imports as carl, the user Programs.importArchive passes.
	 */
	private static Programs importArchive(int port, String archive, String... options) throws Exception {
		return Programs.importArchive(dir, port, archive, options);
	}

	/**
	 * Null when the registry of that port holds no object with the key.
	 */
	private static String stored(int port, String key) throws Exception {
		return Programs.stored(dir, port, key);
	}

	/** The stored objects of a kind. */
	private static List<String> storedOfKind(int port, String kind) throws Exception {
		// Files.list keeps the folder open until the stream is closed, hence the try block; the
		// folder must exist or the listing throws.
		try (Stream<Path> files = Files.list(dir.resolve("registry/localhost_" + port + "/objects"))) {
			List<String> objects = new ArrayList<String>();
			for (Path file : files.toList()) {
				String xml = Files.readString(file);
				// An object's kind is its first element, as SampleRegistry.object writes it, and
				// the closing '>' keeps a longer tag name from matching.
				if (xml.startsWith("<" + kind + ">")) {
					objects.add(xml);
				}
			}
			return objects;
		}
	}

	private static String entry(String prefix, String key) {
		// Related objects sit in a folder named after ORG, and keys become file names with ':'
		// turned to '_'; entry("USER_", BOB) gives
		// RELATED_ORG_uddi_5a000000-0000-4000-8000-000000000001/USER_uddi_5b000000-0000-4000-8000-000000000002.xml.
		return "RELATED_ORG_" + ORG.replace(':', '_') + "/" + prefix + key.replace(':', '_') + ".xml";
	}

	@Test
	void exportWritesTheOrganizationWithItsRelatedObjectsAndChild() throws Exception {
		Map<String, String> entries = Programs.entries(dir.resolve("org.zip"));
		// Both organizations get top-level ORG_ entries, the related objects sit under ORG's
		// folder, and the sample registry's asset type comes along; each failure message lists all
		// entry names.
		for (String name : new String[] { "ORG_" + ORG.replace(':', '_') + ".xml", "ORG_" + CHILD.replace(':', '_') + ".xml",
				entry("USER_", USER), entry("USER_", BOB), entry("GROUP_", GROUP), entry("ROLE_", ROLE), entry("ROLE_", ADMIN),
				entry("PERM_", PERMISSION), "TYPE_" + SampleRegistry.TYPE.replace(':', '_') + ".xml" }) {
			assertTrue(entries.containsKey(name), name + " in " + entries.keySet());
		}
		// Without options the administrator role keeps its real user target.
		assertTrue(entries.get(entry("ROLE_", ADMIN)).contains("<targetObject>" + USER + "</targetObject>"));
	}

	@Test
	void exportOptionsLeaveOutUsersOrChildrenOrAddAssets() throws Exception {
		Map<String, String> noUsers = Programs.entries(dir.resolve("-orgnousers.zip"));
		// With -orgnousers neither user is written, and the administrator role's target turns into
		// PLACEHOLDER.
		assertFalse(noUsers.containsKey(entry("USER_", USER)) || noUsers.containsKey(entry("USER_", BOB)), noUsers.keySet().toString());
		assertTrue(noUsers.get(entry("ROLE_", ADMIN)).contains("<targetObject>" + PLACEHOLDER + "</targetObject>"));
		Map<String, String> noChild = Programs.entries(dir.resolve("-orgnochildorganization.zip"));
		// -orgnochildorganization drops the child; the users stay.
		assertFalse(noChild.containsKey("ORG_" + CHILD.replace(':', '_') + ".xml"), noChild.keySet().toString());
		assertTrue(noChild.containsKey(entry("USER_", BOB)));
		// The Orders service, submitted by ORG like every sample object, is written only with
		// -orgwithassets.
		assertFalse(Programs.entries(dir.resolve("org.zip")).containsKey("OBJ_" + ORDERS.replace(':', '_') + ".xml"));
		assertTrue(Programs.entries(dir.resolve("-orgwithassets.zip")).containsKey("OBJ_" + ORDERS.replace(':', '_') + ".xml"));
	}

	@Test
	void importCreatesTheOrganizationsWithTheirPoliciesThenLeavesThemAsTheyAre() throws Exception {
		// Nothing is seeded on port 53420, so every object comes from the archive.
		Programs run = importArchive(53420, "org.zip");
		assertEquals(0, run.exitCode, run.out + run.err);
		assertFalse(run.out.contains("INMIEE0041"), run.out);
		for (String key : new String[] { ORG, CHILD, USER, BOB, GROUP, ROLE, PERMISSION, ADMIN, CHILD_ADMIN }) {
			assertTrue(stored(53420, key) != null, key);
		}
		assertEquals(5, storedOfKind(53420, "policy").size()); // the organizations' four and the predefined initial-state policy
		assertTrue(stored(53420, ORG).contains("<value>uddi:f34f2305-0575-11e3-8c2e-ff8bb9cedf24</value>"), stored(53420, ORG));
		// Of the archived objects only ROLE and ADMIN are roles of ORG, so seven of these nine
		// roles are created by the import.
		assertEquals(9, storedOfKind(53420, "role").stream().filter(role -> role.contains("<organization>" + ORG + "<")).count());

		// A second import of the same archive must succeed without adding policies.
		Programs again = importArchive(53420, "org.zip");
		assertEquals(0, again.exitCode, again.out + again.err);
		assertTrue(again.out.contains("INMIEI0010") && !again.out.contains("INMIEI0012"), again.out);
		assertEquals(5, storedOfKind(53420, "policy").size());

		// With -setreplace the output names PERMISSION with INMIEE0041, which the first import
		// must not show at all, and BOB with INMIEE0025.
		Programs replaced = importArchive(53420, "org.zip", "-setreplace");
		assertTrue(replaced.out.contains("INMIEE0041 " + PERMISSION), replaced.out);
		assertTrue(replaced.out.contains("INMIEE0025 " + BOB), replaced.out);
	}

	@Test
	void theImportingUserTakesThePlaceOfAnOwnerWhoWasLeftOut() throws Exception {
		// Port 53424 is empty and this archive holds no users, so USER, the owner of every object,
		// is not in it.
		Programs run = importArchive(53424, "-orgnousers.zip");
		assertEquals(0, run.exitCode, run.out + run.err);
		// The import stores a user object for carl, the importing user; orElseThrow fails the test
		// if there is none.
		String carl = storedOfKind(53424, "user").stream().filter(user -> user.contains("INTERNAL\\carl")).findFirst().orElseThrow();
		// The key is the text between the first <key> and </key>, where 5 skips the five
		// characters of <key>; this relies on the key being the user's first element.
		String carlKey = carl.substring(carl.indexOf("<key>") + 5, carl.indexOf("</key>"));
		// Owner, primary contact and the administrator role's target all hold carl's key after the
		// import.
		assertTrue(stored(53424, ORG).contains("<owner>" + carlKey + "</owner>"), stored(53424, ORG));
		assertTrue(stored(53424, ORG).contains("<primaryContact>" + carlKey + "</primaryContact>"), stored(53424, ORG));
		assertTrue(stored(53424, ADMIN).contains("<targetObject>" + carlKey + "</targetObject>"), stored(53424, ADMIN));
	}

	@Test
	void aUserWhoseNameIsTakenIsNotImported() throws Exception {
		// A second user with BOB's name INTERNAL\bob but another key.
		String other = "uddi:5b000000-0000-4000-8000-000000000099";
		// Port 53421 holds only that user before the import.
		Programs.seed(dir, 53421, Map.of(other, object("user", other, "INTERNAL\\bob", "")), Map.of());
		Programs run = importArchive(53421, "org.zip");
		// The import reports the clash with the stored user's key, stores no BOB, and leaves BOB
		// out of the group.
		assertTrue(run.out.contains("INMIEE0025 " + other), run.out);
		assertEquals(null, stored(53421, BOB));
		assertFalse(stored(53421, GROUP).contains(BOB), stored(53421, GROUP));
	}

	@Test
	void aSingleUserComesWithItsGroupsOnlyWithImportgroup() throws Exception {
		// bob.zip holds BOB alone; without options the import stores BOB with an association of
		// the shown type but not the group that refers to BOB.
		assertEquals(0, importArchive(53422, "bob.zip").exitCode);
		assertTrue(stored(53422, BOB).contains("<associationType>uddi:b221c749-84a3-f4d8-a679-a2fadf6c45ff</associationType>"));
		assertEquals(null, stored(53422, GROUP));
		// A second empty port, so the first import's result cannot hide a missing group.
		assertEquals(0, importArchive(53423, "bob.zip", "-importgroup").exitCode);
		assertTrue(stored(53423, BOB) != null && stored(53423, GROUP) != null);
	}
}
