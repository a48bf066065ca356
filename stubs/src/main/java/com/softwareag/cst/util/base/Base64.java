/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.cst.util.base;

public class Base64 {
	public static String encodeString(String s, boolean wrapLines) {
		throw new UnsupportedOperationException("Base64.encodeString");
	}
}
