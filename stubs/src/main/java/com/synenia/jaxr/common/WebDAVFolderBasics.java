/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.common;

public class WebDAVFolderBasics {
	public static String getRelativeWebDAVName(String absoluteName) {
		throw new UnsupportedOperationException("WebDAVFolderBasics.getRelativeWebDAVName");
	}

	public static boolean isWebDAVAddress(String uri) {
		throw new UnsupportedOperationException("WebDAVFolderBasics.isWebDAVAddress");
	}
}
