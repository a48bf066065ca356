/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.common;

/** Names of the registry's WebDAV: an absolute URL contains the repository root /ino:dav/ino:dav. */
public class WebDAVFolderBasics {
	private static final String ROOT = "/ino:dav/ino:dav";

	/** The repository path of an absolute WebDAV name ("/projects/..."), other names as given. */
	public static String getRelativeWebDAVName(String absoluteName) {
		int root = absoluteName.indexOf(ROOT);
		return root < 0 ? absoluteName : absoluteName.substring(root + ROOT.length());
	}

	public static boolean isWebDAVAddress(String uri) {
		return uri.contains(ROOT);
	}
}
