/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.webservice;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class WebServiceFileUtils {
	public static String getLocalFilename(String name) {
		throw new UnsupportedOperationException("WebServiceFileUtils.getLocalFilename");
	}

	/** The whole text of the stream, read as UTF-8. */
	public static StringBuffer getContentFromStream(InputStream inputStream) throws IOException {
		return new StringBuffer(new String(inputStream.readAllBytes(), StandardCharsets.UTF_8));
	}
}
