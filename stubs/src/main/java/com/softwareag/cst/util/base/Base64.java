/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.cst.util.base;

import java.nio.charset.StandardCharsets;

public class Base64 {
	/** The UTF-8 bytes of the text in Base64, in lines of 76 characters when wrapped. */
	public static String encodeString(String s, boolean wrapLines) {
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		return (wrapLines ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder()).encodeToString(bytes);
	}
}
