/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.util;

/** TLS helpers. */
public class SSLUtils {
	public static boolean isHttpsURL(String url) {
		return url.regionMatches(true, 0, "https:", 0, 6);
	}
}
