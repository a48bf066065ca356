/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.webservice;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class WebServiceFileUtils {
	/** The last segment of a path: its file name. */
	public static String getLocalFilename(String name) {
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/** The whole text of the stream, read as UTF-8. */
	public static StringBuffer getContentFromStream(InputStream inputStream) throws IOException {
		return new StringBuffer(new String(inputStream.readAllBytes(), StandardCharsets.UTF_8));
	}
}
