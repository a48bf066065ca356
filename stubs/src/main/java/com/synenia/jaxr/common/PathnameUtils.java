/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.common;

import java.net.URI;

/** Path name helpers. */
public class PathnameUtils {
	/** The relative path resolved against the folder of the base path. */
	public static String combineRelative(String basePath, String relativePath) {
		return URI.create(basePath).resolve(relativePath).normalize().toString();
	}

	/** The extension of the last path segment with its dot, "" when there is none. */
	public static String getExtension(String name) {
		String last = name.substring(name.lastIndexOf('/') + 1);
		int dot = last.lastIndexOf('.');
		return dot < 0 ? "" : last.substring(dot);
	}

	/** Every run of slashes collapsed to one. */
	public static String verifySingleSlashes(String path) {
		return path.replaceAll("/{2,}", "/");
	}
}
