/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.common;

public class PathnameUtils {
	public static String combineRelative(String basePath, String relativePath) {
		throw new UnsupportedOperationException("PathnameUtils.combineRelative");
	}

	public static String getExtension(String name) {
		throw new UnsupportedOperationException("PathnameUtils.getExtension");
	}

	public static String verifySingleSlashes(String path) {
		throw new UnsupportedOperationException("PathnameUtils.verifySingleSlashes");
	}
}
