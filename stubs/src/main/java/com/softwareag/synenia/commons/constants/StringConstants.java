/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.commons.constants;

public class StringConstants {
	public static final String CHARSET_UTF8 = "UTF-8";
}
