/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.cst.util.base;

public class FileUtil {
	public static String combinePaths(String path1, String path2) {
		throw new UnsupportedOperationException("FileUtil.combinePaths");
	}
}
