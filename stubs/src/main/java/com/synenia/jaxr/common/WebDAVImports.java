/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.common;

import com.synenia.jaxr.Registry;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The imports of WSDL, XML schema and BPEL files of the repository: their location and
 * schemaLocation attributes. A relative location names a file relative to the importing one.
 */
public final class WebDAVImports {
	/** An import location: group 2 is its value. */
	public static final Pattern LOCATION = Pattern.compile("(\\b(?:schemaL|l)ocation\\s*=\\s*[\"'])([^\"']*)");
	private static final Pattern IMPORTING = Pattern.compile(".*\\.(wsdl|xsd|bpel|xml)", Pattern.CASE_INSENSITIVE);

	private WebDAVImports() {
	}

	/** A location without a scheme that does not start at the root. */
	public static boolean isRelative(String location) {
		return !location.isEmpty() && !location.startsWith("/") && !location.matches("[A-Za-z][A-Za-z0-9+.-]*:.*");
	}

	/**
	 * The repository paths that the file of a path imports by relative locations, and those that
	 * they import in turn, each once, without the file itself.
	 */
	public static List<String> importedFiles(Registry registry, String path) {
		List<String> files = new ArrayList<String>();
		List<String> todo = new ArrayList<String>(List.of(path));
		while (!todo.isEmpty()) {
			String importing = todo.remove(0);
			Path file = registry.getWebdavFile(importing);
			if (!IMPORTING.matcher(importing).matches() || !Files.isRegularFile(file)) {
				continue;
			}
			try {
				for (Matcher location = LOCATION.matcher(Files.readString(file, StandardCharsets.UTF_8)); location.find();) {
					String imported = isRelative(location.group(2)) ? PathnameUtils.combineRelative(importing, location.group(2)) : null;
					if (imported != null && !imported.equals(path) && !files.contains(imported)) {
						files.add(imported);
						todo.add(imported);
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return files;
	}
}
