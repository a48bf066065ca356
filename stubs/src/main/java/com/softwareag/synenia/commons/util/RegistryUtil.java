/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.commons.util;

import java.util.Collection;
import java.util.Map;

public class RegistryUtil {
	public static <T> Collection<T> getAsCollection(T object) {
		throw new UnsupportedOperationException("RegistryUtil.getAsCollection");
	}

	public static Object getFromCollection(Collection<?> collection) {
		throw new UnsupportedOperationException("RegistryUtil.getFromCollection");
	}

	public static boolean isEmpty(String s) {
		throw new UnsupportedOperationException("RegistryUtil.isEmpty");
	}

	public static boolean isEmpty(Collection<?> c) {
		throw new UnsupportedOperationException("RegistryUtil.isEmpty");
	}

	public static boolean isNotEmpty(Collection<?> c) {
		throw new UnsupportedOperationException("RegistryUtil.isNotEmpty");
	}

	public static boolean isNotEmpty(Map<?, ?> m) {
		throw new UnsupportedOperationException("RegistryUtil.isNotEmpty");
	}
}
