/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.webservice;

import java.io.InputStream;

public class WebServiceFileUtils {
	/** The last segment of a path: its file name. */
	public static String getLocalFilename(String name) {
		return name.substring(name.lastIndexOf('/') + 1);
	}

	public static StringBuffer getContentFromStream(InputStream inputStream) {
		throw new UnsupportedOperationException("WebServiceFileUtils.getContentFromStream");
	}
}
