/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.dynloader;

import java.util.Properties;
import java.util.Set;

/** Loads a class of a server module; the stand-in's modules are all on the class path. */
public class DynamicJarHandler {
	public static Class obtainClass(String className, String module, String queryManagerURL, Set credentials, Properties sslProperties)
			throws ClassNotFoundException {
		return Class.forName(className);
	}
}
