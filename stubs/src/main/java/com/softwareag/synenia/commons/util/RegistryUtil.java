/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.commons.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/** Null-safe helpers over strings, collections and maps. */
public class RegistryUtil {
	/** A new one-element collection. */
	public static <T> Collection<T> getAsCollection(T object) {
		return new ArrayList<T>(Collections.singletonList(object));
	}

	/** The first element, null for an empty or null collection. */
	public static Object getFromCollection(Collection<?> collection) {
		return isEmpty(collection) ? null : collection.iterator().next();
	}

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> c) {
		return !isEmpty(c);
	}

	public static boolean isNotEmpty(Map<?, ?> m) {
		return m != null && !m.isEmpty();
	}
}
