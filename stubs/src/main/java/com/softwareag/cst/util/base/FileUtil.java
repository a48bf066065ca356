/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.cst.util.base;

/** File name helpers. */
public class FileUtil {
	/** The two paths joined by exactly one '/'. */
	public static String combinePaths(String path1, String path2) {
		return path1.replaceFirst("/+$", "") + "/" + path2.replaceFirst("^/+", "");
	}
}
